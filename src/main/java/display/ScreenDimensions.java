/*
 * Its constructor takes display metrics and flags but keeps neither.
 */
package display;

import android.util.DisplayMetrics;

public final class ScreenDimensions {
    public ScreenDimensions(DisplayMetrics metrics, int flags) {
    }
}
