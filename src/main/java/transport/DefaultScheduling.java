package transport;

public enum DefaultScheduling {
    INSTANCE
}
