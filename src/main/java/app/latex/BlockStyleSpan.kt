package app.latex

import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import app.style.BlockStyle
import app.style.StyleCache

/**
 * Span that applies the block style's text size to a range of text.
 */
class BlockStyleSpan(
    val styleCache: StyleCache,
    private val blockStyle: BlockStyle,
) : MetricAffectingSpan() {

    /** Whether this span's formatting has been applied to the text */
    var isApplied = false
        private set

    /** Whether this span needs to be applied */
    var isPending = false
        private set

    fun apply() {
        isApplied = true
        // Applying clears pending; markPending leaves isApplied as is, so both can be true.
        isPending = false
    }

    fun markPending() {
        isPending = true
    }

    override fun updateDrawState(tp: TextPaint) {
        tp.textSize = blockStyle.textSize
    }

    /**
     * Matches updateDrawState so measured widths equal drawn widths.
     */
    override fun updateMeasureState(tp: TextPaint) {
        tp.textSize = blockStyle.textSize
    }
}
