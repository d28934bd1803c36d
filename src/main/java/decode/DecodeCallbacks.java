/*
 * Told when image bounds are obtained and when decoding ends with a bitmap and its pool.
 */
package decode;

import android.graphics.Bitmap;

import bitmap.BitmapPool;

public interface DecodeCallbacks {
    void onObtainBounds();

    void onDecodeComplete(Bitmap bitmap, BitmapPool pool);
}
