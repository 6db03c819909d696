/*
 * Keeps a list of AnimatableDrawable objects, ticks each once per Choreographer frame, then
 * invalidates the TextView so they redraw. Adding a drawable posts the frame callback, which
 * reposts itself while drawables remain. Removals made during a tick are deferred, and stop()
 * clears everything.
 */
package app.text.effects

import android.view.Choreographer
import android.widget.TextView
import java.lang.ref.WeakReference

/** Drives per-frame updates of animated drawables drawn inside a TextView. */
class TextDrawableAnimator(textView: TextView) {
  private var running = false
  private var lastFrameTimeMs: Long = 0
  private var dispatching = false

  private val viewRef = WeakReference(textView)
  private val drawables = mutableListOf<AnimatableDrawable>()
  private val pendingRemovals = mutableListOf<AnimatableDrawable>()

  private val frameCallback =
      object : Choreographer.FrameCallback {
        override fun doFrame(frameTimeNanos: Long) {
          if (!running) return
          val view = viewRef.get()
          // A collected TextView ends the animation and drops all drawables.
          if (view == null) {
            stop()
            return
          }

          // The first frame after a start uses a fixed 16 ms step; later steps are clamped to 1–64
          // ms, so a 200 ms stall advances animations by only 0.064 s.
          val now = frameTimeNanos / 1000000L
          val dt =
              if (lastFrameTimeMs == 0L) {
                0.016f
              } else {
                (now - lastFrameTimeMs).coerceIn(1L, 64L).toFloat() / 1000f
              }
          lastFrameTimeMs = now

          // The flag makes removeDrawable queue removals instead of changing the list while
          // forEach iterates it.
          dispatching = true
          drawables.forEach { it.tick(dt, now) }
          dispatching = false
          removePendingDrawables()

          view.invalidate()

          if (drawables.isNotEmpty()) {
            Choreographer.getInstance().postFrameCallback(this)
          } else {
            // With no drawables left the loop ends without reposting; addDrawable starts it again.
            running = false
          }
        }
      }

  private fun removePendingDrawables() {
    if (pendingRemovals.isEmpty()) return
    drawables.removeAll(pendingRemovals.toSet())
    pendingRemovals.clear()
  }

  fun startAnimation() {
    if (running || drawables.isEmpty()) return
    running = true
    lastFrameTimeMs = 0
    Choreographer.getInstance().postFrameCallback(frameCallback)
  }

  fun addDrawable(drawable: AnimatableDrawable) {
    if (drawable !in drawables) drawables.add(drawable)
    startAnimation()
  }

  fun removeDrawable(drawable: AnimatableDrawable) {
    // Removals requested while drawables are being ticked are applied after the loop.
    if (dispatching) {
      pendingRemovals.add(drawable)
      return
    }
    drawables.remove(drawable)
    if (drawables.isEmpty()) stop()
  }

  fun stop() {
    running = false
    Choreographer.getInstance().removeFrameCallback(frameCallback)
    drawables.clear()
    pendingRemovals.clear()
  }
}
