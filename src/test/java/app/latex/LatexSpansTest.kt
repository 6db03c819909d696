/*
 * Lays text out with StaticLayout at 20px text size across 1000px and checks three spans: a block
 * style span that widens its line, a line-height span that adds to each line's bottom and adjusts
 * font metrics in chooseHeight, and a strike-through span.
 */
package app.latex

import android.graphics.Paint
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import app.style.BlockStyle
import app.style.StyleCache
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LatexSpansTest {
    private fun layout(text: CharSequence) =
        StaticLayout.Builder.obtain(text, 0, text.length, TextPaint().apply { textSize = 20f }, 1000).build()

    @Test
    fun spansAppliedToText() {
        val text = SpannableStringBuilder("Block\nnext")
        val plain = layout(text)
        val plainWidth = plain.getLineWidth(0)
        val block = BlockStyleSpan(StyleCache(), BlockStyle(40f))
        text.setSpan(block, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        assertEquals(2f, layout(text).getLineWidth(0) / plainWidth, 0.1f)
        text.removeSpan(block)
        text.setSpan(BlockLineHeightSpan(12.7f), 0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val spaced = layout(text)
        // A line height of 12.7 over both lines moves each line bottom down by 12, so the fraction
        // is dropped rather than rounded up.
        assertEquals(plain.getLineBottom(0) + 12, spaced.getLineBottom(0))
        assertEquals(plain.getLineBottom(1) + 12, spaced.getLineBottom(1))

        val span = BlockLineHeightSpan(5f)
        fun height(text: String, start: Int, end: Int) = Paint.FontMetricsInt().apply { descent = 4; bottom = 6 }
            .also { span.chooseHeight(text, start, end, 0, 0, it) }.let { it.top to it.bottom }
        // Metrics start at top 0, descent 4 and bottom 6. The range 2..3 of "a\n\nb" gets bottom 5
        // from the span. The same range of "a\n\n", where nothing follows, gets bottom 0. The
        // range 0..2 keeps bottom 6.
        assertEquals(0 to 5, height("a\n\nb", 2, 3))
        assertEquals(0 to 0, height("a\n\n", 2, 3))
        assertEquals(0 to 6, height("a\n\n\nb", 0, 2))

        val paint = TextPaint()
        // updateDrawState must turn on strike-through on the paint it is given.
        StrikeThroughSpan(0).updateDrawState(paint)
        assertTrue(paint.isStrikeThruText)
    }
}
