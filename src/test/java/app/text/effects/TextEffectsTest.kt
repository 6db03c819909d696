/*
 * Robolectric tests for text effects: effect type lookup by name, an animator that ticks
 * registered drawables each frame, highlight colour and rectangle maths on a StaticLayout, and the
 * search up the view tree for a background colour. Frames in the animator test come from idling
 * the main looper's shadow, so ticks arrive without real time passing.
 */
package app.text.effects

import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import android.text.StaticLayout
import android.text.TextPaint
import android.widget.FrameLayout
import android.widget.TextView
import com.facebook.react.uimanager.BackgroundStyleApplicator
import java.time.Duration
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TextEffectsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun effectTypeFromName() {
        assertEquals(TextEffectType.SOLID, TextEffectType.fromName("solid"))
        // The lookup is case-sensitive: "Solid" and null both fall back to PARTICLES.
        assertEquals(TextEffectType.PARTICLES, TextEffectType.fromName("Solid"))
        assertEquals(TextEffectType.PARTICLES, TextEffectType.fromName(null))
    }

    @Test
    fun animatorTicksItsDrawablesEachFrame() {
        val view = TextView(context)
        val animator = TextDrawableAnimator(view)
        val ticks = mutableListOf<Float>()
        val once = mutableListOf<Float>()
        val drawable = object : AnimatableDrawable {
            override fun tick(dtSec: Float, nowMs: Long) {
                ticks += dtSec
                // Removing itself during its second tick must stop any further ticks, even though
                // the animator is mid-frame.
                if (ticks.size == 2) animator.removeDrawable(this)
            }
        }
        animator.addDrawable(drawable)
        animator.addDrawable(object : AnimatableDrawable {
            override fun tick(dtSec: Float, nowMs: Long) {
                once += dtSec
                animator.removeDrawable(this)
            }
        })
        // 500ms of looper time would allow many frames, so the counts below hold only because both
        // drawables remove themselves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(2, ticks.size)
        // The first tick gets a fixed 0.016s, and the next one a measured gap that must fall
        // within 1 to 64 ms.
        assertEquals(0.016f, ticks[0])
        assertTrue(ticks[1] in 0.001f..0.064f)
        // The second drawable removes itself during its first tick, so it is ticked exactly once.
        assertEquals(listOf(0.016f), once)
        java.lang.ref.Reference.reachabilityFence(view) // the animator holds the view weakly
    }

    @Test
    fun highlightRectsAndColours() {
        // withAlpha scales the colour's own alpha: 200 × 0.5 = 100 with the RGB kept, and a factor
        // of 2 is capped at 255.
        assertEquals(Color.argb(100, 1, 2, 3), TextHighlightUtils.withAlpha(Color.argb(200, 1, 2, 3), 0.5f))
        assertEquals(255, Color.alpha(TextHighlightUtils.withAlpha(Color.RED, 2f)))
        val layout = StaticLayout.Builder.obtain("hello world", 0, 11, TextPaint().apply { textSize = 20f }, 1000).build()
        val fm = Paint.FontMetrics().apply { ascent = -30f; descent = 8f }
        // Expected top is baseline plus ascent (−30) plus the 20 passed as the last argument.
        // Height is descent minus ascent, 8 − (−30) = 38.
        val y = layout.getLineBaseline(0) - 30f + 20f
        val x5 = layout.getPrimaryHorizontal(5)
        // Characters 0..5 start at x 0 and are shifted right by the 10 passed in. The width is the
        // caret position at index 5.
        assertEquals(HighlightRect(10f, y, x5, 38f), TextHighlightUtils.computeHighlightRect(layout, 0, 0, 5, fm, 10f, 20f))
        // An end of 99 runs past the line, so the rectangle stops at the line's right edge.
        assertEquals(HighlightRect(x5, y, layout.getLineRight(0) - x5, 38f),
            TextHighlightUtils.computeHighlightRect(layout, 0, 5, 99, fm, 0f, 20f))
        // An empty range, where start equals end, gives no rectangle.
        assertNull(TextHighlightUtils.computeHighlightRect(layout, 0, 3, 3, fm, 0f, 0f))
    }

    @Test
    fun backgroundColourOfNearestOpaqueAncestor() {
        val outer = FrameLayout(context)
        val inner = FrameLayout(context)
        val text = TextView(context)
        outer.addView(inner)
        inner.addView(text)
        // With no colour set anywhere up the tree, the result is white.
        assertEquals(Color.WHITE, SpanLayoutInfo.findBackgroundColor(text))
        BackgroundStyleApplicator.setBackgroundColor(outer, Color.BLUE)
        // A transparent ancestor is skipped, so the search reaches the blue one. Once the nearer
        // view is red, red wins.
        BackgroundStyleApplicator.setBackgroundColor(inner, Color.TRANSPARENT)
        assertEquals(Color.BLUE, SpanLayoutInfo.findBackgroundColor(text))
        BackgroundStyleApplicator.setBackgroundColor(inner, Color.RED)
        assertEquals(Color.RED, SpanLayoutInfo.findBackgroundColor(text))
    }
}
