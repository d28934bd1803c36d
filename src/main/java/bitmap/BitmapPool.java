package bitmap;

import android.graphics.Bitmap;

/** Keeps no bitmaps: one handed back is recycled. */
public class BitmapPool {
    public void put(Bitmap bitmap) {
        // The pixels are freed, so the bitmap must not be drawn or read afterwards.
        bitmap.recycle();
    }
}
