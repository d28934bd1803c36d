package format

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import java.io.ByteArrayOutputStream
import java.io.OutputStream

/** Compresses an image into [format] through Bitmap.compress. */
class FormatHandler(private val format: Bitmap.CompressFormat) {

  /**
   * Decodes [data] at 1/[proportional] of its size, scales it down (never up) keeping the ratio so
   * that the shorter fit reaches [minWidth] x [minHeight], rotates it by [rotate] degrees and
   * writes it with [quality]. With [keepExif] a JPEG output keeps the source's EXIF segment.
   */
  fun compress(
    context: Context, data: ByteArray, out: OutputStream, minWidth: Int, minHeight: Int,
    quality: Int, rotate: Int, keepExif: Boolean, proportional: Int
  ) {
    val options = BitmapFactory.Options().apply { inSampleSize = proportional }
    val decoded = checkNotNull(BitmapFactory.decodeByteArray(data, 0, data.size, options)) { "Cannot decode the image" }
    val scale = maxOf(1f, minOf(decoded.width.toFloat() / minWidth, decoded.height.toFloat() / minHeight))
    var bitmap = Bitmap.createScaledBitmap(decoded, (decoded.width / scale).toInt(), (decoded.height / scale).toInt(), true)
    if (rotate % 360 != 0) {
      val matrix = Matrix().apply { setRotate(rotate.toFloat()) }
      bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
    val exif = if (keepExif && format == Bitmap.CompressFormat.JPEG) exifSegment(data) else null
    if (exif == null) {
      bitmap.compress(format, quality, out)
      return
    }
    val jpeg = ByteArrayOutputStream().also { bitmap.compress(format, quality, it) }.toByteArray()
    out.write(jpeg, 0, 2)
    out.write(exif)
    out.write(jpeg, 2, jpeg.size - 2)
  }

  /** The APP1 (EXIF) segment of a JPEG, marker included, or null when it has none. */
  private fun exifSegment(jpeg: ByteArray): ByteArray? {
    var i = 2
    while (i + 4 <= jpeg.size && jpeg[i] == 0xFF.toByte()) {
      val marker = jpeg[i + 1].toInt() and 0xFF
      val end = i + 2 + ((jpeg[i + 2].toInt() and 0xFF) shl 8 or (jpeg[i + 3].toInt() and 0xFF))
      if (marker == 0xE1) return jpeg.copyOfRange(i, end)
      if (marker == 0xDA) return null
      i = end
    }
    return null
  }
}
