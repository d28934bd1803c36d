/*
 * Serves reads from buf and refills it from the wrapped stream only when it runs dry. While a mark
 * is live the buffer keeps the marked bytes, growing as needed, so reset can go back to them.
 * read(byte[]) goes through the single-byte read, so both share this logic.
 */
package decode;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/** Buffers the wrapped stream; after mark, reset works until markLimit bytes past the mark are read. */
public final class BufferedStream extends FilterInputStream {
    public byte[] buf;
    public int markLimit;
    private int count, pos, markPos = -1;

    public BufferedStream(InputStream in, int size) {
        super(in);
        buf = new byte[size];
    }

    @Override
    public synchronized int read() throws IOException {
        if (pos == count) {
            // With no mark, or with markLimit bytes read past it, the mark is dropped and the
            // buffer refills from index 0.
            if (markPos < 0 || pos - markPos >= markLimit) {
                markPos = -1;
                pos = count = 0;
            } else if (count == buf.length) {
                // A live mark with a full buffer doubles it, e.g. size 2 with mark(4) at 0 grows
                // to 4 after two reads and keeps the marked bytes.
                buf = Arrays.copyOf(buf, count * 2);
            }
            int n = in.read(buf, count, buf.length - count);
            // A 0 or -1 from the wrapped stream ends the read.
            if (n <= 0) return -1;
            count += n;
        }
        return buf[pos++] & 0xff;
    }

    @Override
    public synchronized int read(byte[] b, int off, int len) throws IOException {
        int n = 0;
        for (int c; n < len && (c = read()) != -1; n++) b[off + n] = (byte) c;
        // Gives -1 only when nothing was read for a nonzero request; len 0 gives 0.
        return n == 0 && len > 0 ? -1 : n;
    }

    @Override
    public synchronized void mark(int readLimit) {
        // markLimit never shrinks, so a later, smaller readLimit keeps the larger limit.
        markLimit = Math.max(markLimit, readLimit);
        markPos = pos;
    }

    @Override
    public synchronized void reset() throws IOException {
        // Reset fails once a refill has dropped the mark.
        if (markPos < 0) throw new IOException("Mark has been invalidated");
        pos = markPos;
    }

    @Override
    public boolean markSupported() {
        return true;
    }
}
