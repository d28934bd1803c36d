package strategy;

/** The wall clock and the middle-out stack trace trim; the callers' kind does not change either. */
public final class DefaultStrategy {
    public DefaultStrategy(int kind) {
    }

    public long getTime() {
        return System.currentTimeMillis();
    }

    /** Keeps the first 512 and the last 512 frames. */
    public StackTraceElement[] trimStackTrace(StackTraceElement[] elements) {
        StackTraceElement[] trimmed = new StackTraceElement[1024];
        System.arraycopy(elements, 0, trimmed, 0, 512);
        System.arraycopy(elements, elements.length - 512, trimmed, 512, 512);
        return trimmed;
    }
}
