package util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads the wrapped stream; a failed read is recorded in exception and ends the stream. */
public final class ExceptionCatchingStream extends FilterInputStream {
    public IOException exception;

    public ExceptionCatchingStream(InputStream in) {
        super(in);
    }

    @Override
    public int read() {
        try {
            return in.read();
        } catch (IOException e) {
            exception = e;
            return -1;
        }
    }

    @Override
    public int read(byte[] b, int off, int len) {
        try {
            return in.read(b, off, len);
        } catch (IOException e) {
            exception = e;
            return -1;
        }
    }
}
