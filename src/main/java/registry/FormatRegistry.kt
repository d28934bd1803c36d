package registry

import android.graphics.Bitmap
import android.util.SparseArray
import format.FormatHandler

/** The compress handlers by format code: 0 JPEG, 1 PNG, 3 WEBP. */
object FormatRegistry {
  @JvmField
  val handlers = SparseArray<FormatHandler>().apply {
    put(0, FormatHandler(Bitmap.CompressFormat.JPEG))
    put(1, FormatHandler(Bitmap.CompressFormat.PNG))
    put(3, FormatHandler(Bitmap.CompressFormat.WEBP))
  }
}
