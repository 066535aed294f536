package util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Build
import java.io.File

/** Renders [drawable] at its size (1 px when it has none) and writes it to [file] as WEBP. */
@Suppress("DEPRECATION")
fun saveAsWebp(drawable: Drawable, file: File) {
  val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth.coerceAtLeast(1), drawable.intrinsicHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
  drawable.setBounds(0, 0, bitmap.width, bitmap.height)
  drawable.draw(Canvas(bitmap))
  file.outputStream().use { bitmap.compress(if (Build.VERSION.SDK_INT >= 30) Bitmap.CompressFormat.WEBP_LOSSY else Bitmap.CompressFormat.WEBP, 100, it) }
  bitmap.recycle()
}
