package util;

public final class Util {
    public static final char[] charTable = "0123456789abcdef".toCharArray();
}
