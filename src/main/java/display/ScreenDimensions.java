package display;

import android.util.DisplayMetrics;

public final class ScreenDimensions {
    public final DisplayMetrics metrics;

    public ScreenDimensions(DisplayMetrics metrics, int flags) {
        this.metrics = metrics;
    }
}
