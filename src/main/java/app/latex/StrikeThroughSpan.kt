/*
 * Draws its text range struck through; as a CharacterStyle it changes only drawing, never
 * measurement or line height.
 */
package app.latex

import android.text.TextPaint
import android.text.style.CharacterStyle

/**
 * Span that draws strikethrough text.
 */
class StrikeThroughSpan(
    private val styleFlags: Int,
) : CharacterStyle() {
    override fun updateDrawState(tp: TextPaint) {
        tp.isStrikeThruText = true
    }
}
