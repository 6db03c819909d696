/*
 * Carries the layout, spanned text, block spans, drawing offsets and font metrics for one line,
 * plus a lookup of the background color behind a TextView.
 */
package app.text.effects

import android.graphics.Color
import android.graphics.Paint
import android.text.Layout
import android.text.Spanned
import android.view.View
import android.widget.TextView
import app.latex.BlockStyleSpan
import com.facebook.react.uimanager.BackgroundStyleApplicator

class SpanLayoutInfo(
    val textView: TextView,
    val layout: Layout,
    val text: Spanned,
    val spans: Array<BlockStyleSpan>,
    val offsetX: Float,
    val offsetY: Float,
    val fontMetrics: Paint.FontMetrics,
    val lineIndex: Int,
) {
  companion object {
    fun findBackgroundColor(textView: TextView): Int {
      var v: View? = textView
      while (v != null) {
        val bg = BackgroundStyleApplicator.getBackgroundColor(v)
        // Fully transparent colors are skipped so the walk keeps climbing; if no ancestor View has
        // a visible color, white is returned.
        if (bg != null && Color.alpha(bg) > 0) return bg
        val parent = v.parent
        v = if (parent is View) parent else null
      }
      return Color.WHITE
    }
  }
}
