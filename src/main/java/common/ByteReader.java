/*
 * Reads unsigned bytes from an array, skips ahead and copies out, starting at position 0.
 */
package common;

/** Reads a byte array from a moving position. */
public final class ByteReader {
    private final byte[] data;
    private int position;

    public ByteReader(byte[] data) {
        this.data = data;
    }

    public int readUnsignedByte() {
        // Masks to 0..255, e.g. byte -1 reads as 255; reading past the end throws.
        return data[position++] & 0xFF;
    }

    public void skipBytes(int count) {
        position += count;
    }

    public int bytesLeft() {
        return data.length - position;
    }

    public void readBytes(byte[] buffer, int offset, int length) {
        System.arraycopy(data, position, buffer, offset, length);
        position += length;
    }
}
