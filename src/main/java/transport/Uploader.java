package transport;

public class Uploader {
}
