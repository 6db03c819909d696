/*
 * Animates size and position changes of each child of a React view group. When a child's layout
 * changes, it draws the child back at its old frame and eases it into the new one along the chosen
 * axis. onViewAdded registers per-child state and a layout listener, and the listener skips the
 * first layout. After that, onChildFrameY or onChildFrameX offsets the child with a translation
 * and moves its bottom or right edge on each frame. A child's running animator is cancelled before
 * a new one starts, with silenced set so the old end listener leaves the frame alone. Removing a
 * child or detaching the group cancels animators and clears translations.
 */
package inv.futuresolutions.ink

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.views.view.ReactViewGroup
import kotlin.math.absoluteValue
import kotlin.math.roundToInt

class InkAccordion(context: ThemedReactContext) : ReactViewGroup(context) {
    /**
     * Animation length in milliseconds; setDurationMs falls back to 220 when given zero or less.
     */
    private var durationMs: Long = 220L
    /**
     * False animates height with translationY, true animates width with translationX.
     */
    private var horizontal: Boolean = false

    internal class ChildState {
        var animator: ValueAnimator? = null
        var seenFirstLayout: Boolean = false
        // Set while an animator is cancelled, so its end listener leaves the child alone.
        var silenced: Boolean = false
    }

    /**
     * Keyed by child view; onChildFrame ignores any child not in this map.
     */
    private val states = HashMap<View, ChildState>()

    init {
        // Lets children draw outside the group while translated or mid-resize.
        clipChildren = false
    }

    /**
     * Moves the child's bottom edge to top plus h, with h clamped at zero, without a layout pass.
     * It does nothing when the edge already matches.
     */
    internal fun applyHeight(child: View, h: Int) {
        val hh = if (h < 0) 0 else h
        val new = child.top + hh
        if (child.bottom == new) return
        child.bottom = new
        child.invalidate()
        invalidate()
    }

    internal fun applyWidth(child: View, w: Int) {
        val ww = if (w < 0) 0 else w
        val new = child.left + ww
        if (child.right == new) return
        child.right = new
        child.invalidate()
        invalidate()
    }

    private fun onChildFrame(
        child: View,
        newLeft: Int,
        newTop: Int,
        newRight: Int,
        newBottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Only children registered in onViewAdded are animated.
        val state = states[child] ?: return
        // The first layout has no previous frame to animate from.
        if (!state.seenFirstLayout) {
            state.seenFirstLayout = true
            return
        }

        if (horizontal) {
            onChildFrameX(child, state, newLeft, newTop, newRight, newBottom, oldLeft, oldTop, oldRight, oldBottom)
        } else {
            onChildFrameY(child, state, newLeft, newTop, newRight, newBottom, oldLeft, oldTop, oldRight, oldBottom)
        }
    }

    private fun onChildFrameY(
        child: View,
        state: ChildState,
        newLeft: Int,
        newTop: Int,
        newRight: Int,
        newBottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // A width change is applied at once: any running animator is cancelled silently and the
        // offset cleared.
        if (newRight - newLeft != oldRight - oldLeft) {
            state.silenced = true
            state.animator?.cancel()
            state.animator = null
            child.translationY = 0f
            return
        }

        val startH = oldBottom - oldTop
        val endH = newBottom - newTop
        val oldTranslationY = child.translationY
        // Measured from where the child currently appears, including offset left by an interrupted
        // animation. For example, old top 100, translationY 10 and new top 40 give delta 70, so
        // the child starts drawn at 110.
        val delta = (oldTop + oldTranslationY - newTop)

        // No animation when the child stays within half a pixel and its height is unchanged.
        if (delta.absoluteValue < 0.5f && startH == endH) return

        // silenced is true only around cancel, so the old animator's end listener returns early,
        // then cleared so the new animator's end listener runs.
        state.silenced = true
        state.animator?.cancel()
        state.silenced = false

        // Before the first frame, the child is put back at its visible position and old height.
        child.translationY = delta
        applyHeight(child, startH)

        val anim = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = durationMs
            interpolator = DecelerateInterpolator()
            addUpdateListener { a ->
                val t = a.animatedValue as Float
                child.translationY = delta * (1f - t)
                // For example, startH 100 and endH 300 at t 0.5 give height 200 and half of delta
                // as translation.
                applyHeight(child, (startH + (endH - startH) * t).roundToInt())
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(a: Animator) {}
                override fun onAnimationRepeat(a: Animator) {}
                override fun onAnimationCancel(a: Animator) {}
                // Settles the child on its new frame unless this animator was cancelled on
                // purpose.
                override fun onAnimationEnd(a: Animator) {
                    if (state.silenced) return
                    child.translationY = 0f
                    applyHeight(child, endH)
                    state.animator = null
                }
            })
        }

        state.animator = anim
        anim.start()
    }

    /**
     * Mirrors onChildFrameY on the x axis: a height change skips animation, and the left position
     * and width animate through translationX and the right edge.
     */
    private fun onChildFrameX(
        child: View,
        state: ChildState,
        newLeft: Int,
        newTop: Int,
        newRight: Int,
        newBottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        if (newBottom - newTop != oldBottom - oldTop) {
            state.silenced = true
            state.animator?.cancel()
            state.animator = null
            child.translationX = 0f
            return
        }

        val startW = oldRight - oldLeft
        val endW = newRight - newLeft
        val oldTranslationX = child.translationX
        val delta = (oldLeft + oldTranslationX - newLeft)

        if (delta.absoluteValue < 0.5f && startW == endW) return

        state.silenced = true
        state.animator?.cancel()
        state.silenced = false

        child.translationX = delta
        applyWidth(child, startW)

        val anim = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = durationMs
            interpolator = DecelerateInterpolator()
            addUpdateListener { a ->
                val t = a.animatedValue as Float
                child.translationX = delta * (1f - t)
                applyWidth(child, (startW + (endW - startW) * t).roundToInt())
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(a: Animator) {}
                override fun onAnimationRepeat(a: Animator) {}
                override fun onAnimationCancel(a: Animator) {}
                override fun onAnimationEnd(a: Animator) {
                    if (state.silenced) return
                    child.translationX = 0f
                    applyWidth(child, endW)
                    state.animator = null
                }
            })
        }

        state.animator = anim
        anim.start()
    }

    /**
     * One shared instance, so onViewRemoved can remove exactly the listener that was added.
     */
    private val childListener =
        View.OnLayoutChangeListener { v, l, t, r, b, ol, ot, or, ob -> onChildFrame(v, l, t, r, b, ol, ot, or, ob) }

    override fun onDetachedFromWindow() {
        // Leaves each child at whatever frame it last had, with no offset.
        states.forEach { (child, state) ->
            state.silenced = true
            state.animator?.cancel()
            state.animator = null
            child.translationY = 0f
            child.translationX = 0f
        }
        super.onDetachedFromWindow()
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        // Fresh state means the child's first layout after being added is not animated.
        states[child] = ChildState()
        child.addOnLayoutChangeListener(childListener)
    }

    override fun onViewRemoved(child: View) {
        super.onViewRemoved(child)
        child.removeOnLayoutChangeListener(childListener)
        // Cancelled silently so the end listener does not touch the removed child.
        states.remove(child)?.let { st ->
            st.silenced = true
            st.animator?.cancel()
        }
        child.translationY = 0f
        child.translationX = 0f
    }

    fun setAxis(value: String?) {
        // Any value other than "x", including null, selects vertical.
        horizontal = value == "x"
    }

    fun setDurationMs(value: Long) {
        durationMs = if (value > 0) value else 220L
    }
}
