/*
 * Scales a color's alpha and computes the rectangle a character range on one line covers, shifted
 * into drawing coordinates.
 */
package app.text.effects

import android.graphics.Color
import android.graphics.Paint
import android.text.Layout
import kotlin.math.max
import kotlin.math.min

object TextHighlightUtils {

  fun withAlpha(color: Int, alpha: Float): Int {
    // Multiplies the existing alpha, so 200 with alpha 0.5 gives 100; the result is clamped to
    // 0–255.
    val a = (Color.alpha(color) * alpha).toInt().coerceIn(0, 255)
    return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color))
  }

  fun computeHighlightRect(
      layout: Layout,
      lineIndex: Int,
      start: Int,
      end: Int,
      fontMetrics: Paint.FontMetrics,
      offsetX: Float,
      offsetY: Float,
  ): HighlightRect? {
    val left = layout.getPrimaryHorizontal(start)
    val right =
        if (end >= layout.getLineEnd(lineIndex)) {
          layout.getLineRight(lineIndex)
        } else {
          layout.getPrimaryHorizontal(end)
        }
    val baseline = layout.getLineBaseline(lineIndex).toFloat()
    val rx = min(left, right) + offsetX
    val rxEnd = max(left, right) + offsetX
    val ry = baseline + fontMetrics.ascent + offsetY
    val ryEnd = baseline + fontMetrics.descent + offsetY
    val width = rxEnd - rx
    val height = ryEnd - ry
    if (width > 0f && height > 0f) return HighlightRect(rx, ry, width, height)
    return null
  }
}
