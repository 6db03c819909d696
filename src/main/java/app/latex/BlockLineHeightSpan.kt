package app.latex

import android.graphics.Paint
import android.text.style.LineHeightSpan

/**
 * Extends the last line of a block paragraph to create margin between blocks.
 *
 * Extra descent is added to the last line only when content follows the block.
 */
class BlockLineHeightSpan(val extraHeight: Float) : LineHeightSpan {

    /** Whether the text at [position] holds actual content (not empty trailing lines). */
    private fun hasContentAt(text: CharSequence, position: Int): Boolean {
        if (position >= text.length) return false
        // A newline counts as content only if a non-newline follows it, so stacked blank lines
        // count as empty.
        if (text[position] == '\n') {
            if (position + 1 >= text.length) return false
            return text[(position + 1)] != '\n'
        }
        return true
    }

    override fun chooseHeight(
        text: CharSequence,
        spanStart: Int,
        spanEnd: Int,
        spanTextStart: Int,
        spanTextEnd: Int,
        fm: Paint.FontMetricsInt,
    ) {
        // Only modify a line that ends with a newline
        if (spanEnd <= spanStart || text[(spanEnd - 1)] != '\n') return

        // Truncates toward zero, so 6.7 becomes 6 pixels.
        val extra = extraHeight.toInt()
        // A line that is only a newline gets its height set directly
        val isEmptyLine = spanEnd - spanStart == 1 && text[(spanStart)] == '\n'

        if (isEmptyLine) {
            // Only add spacing if there's actual content after this line
            if (hasContentAt(text, spanEnd)) {
                fm.top = 0; fm.ascent = 0; fm.descent = extra; fm.bottom = extra
            } else {
                // Collapses a trailing blank line to zero height so no gap is added.
                fm.top = 0; fm.ascent = 0; fm.descent = 0; fm.bottom = 0
            }
        } else {
            // Only add spacing if there's actual content after this block
            if (hasContentAt(text, spanEnd)) {
                // Adds to the font's own descent instead of replacing it, keeping the line's text
                // height.
                fm.descent += extra; fm.bottom += extra
            }
        }
    }
}
