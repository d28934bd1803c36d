package engine;

import android.os.SystemClock;

/** The uptime clock; the caller's kind does not change it. */
public final class DefaultHandler {
    public DefaultHandler(int kind) {
    }

    public long getTime() {
        return SystemClock.elapsedRealtime();
    }
}
