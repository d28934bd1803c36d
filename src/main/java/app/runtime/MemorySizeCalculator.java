/*
 * Reads device facts that later memory sizing depends on: the screen metrics and a multiplier that
 * reflects the Android version and whether the device reports low RAM.
 */
package app.runtime;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import display.ScreenDimensions;

public final class MemorySizeCalculator {
    /**
     * Before API 26 the multiplier is 4, from API 26 on it is 1; the constructor may still lower
     * it to 0.
     */
    public static final int memoryMultiplier = Build.VERSION.SDK_INT < 26 ? 4 : 1;
    public final Context context;
    public final ActivityManager activityManager;
    public final ScreenDimensions screenMetrics;
    public float multiplier;

    public MemorySizeCalculator(Context context) {
        this.multiplier = memoryMultiplier;
        this.context = context;
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        screenMetrics = new ScreenDimensions(metrics, 16);

        // The low-RAM check is guarded by the SDK test, so older devices keep the value 4 however
        // little memory they have.
        if (Build.VERSION.SDK_INT >= 26 && activityManager.isLowRamDevice()) {
            multiplier = 0;
        }
    }
}
