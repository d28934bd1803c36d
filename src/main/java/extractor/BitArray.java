package extractor;

/** Reads bits, most significant first, from a 4-byte buffer. */
public final class BitArray {
    public final byte[] data = new byte[4];
    private int bitPosition;

    public void setPosition(int bitPosition) {
        this.bitPosition = bitPosition;
    }

    public int readBits(int count) {
        int value = 0;
        for (int i = 0; i < count; i++, bitPosition++) {
            value = value << 1 | (data[bitPosition >> 3] >> (7 - (bitPosition & 7))) & 1;
        }
        return value;
    }

    public void skipBits(int count) {
        bitPosition += count;
    }
}
