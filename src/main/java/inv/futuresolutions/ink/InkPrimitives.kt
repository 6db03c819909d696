/*
 * Shared helpers for the ink package: colour blending and parsing, easing curves that map progress
 * 0..1 to an eased value, a decaying fling curve, main-thread dispatch and a frame ticker driven
 * by Choreographer. The ticker keeps one list of callbacks that is changed only on the main
 * thread, because tickerAdd and tickerRemove make their changes through post. It keeps at most one
 * frame callback pending and posts the next one while any callback is registered. Each callback
 * receives the seconds since the previous frame and stays registered only while it returns true.
 */
package inv.futuresolutions.ink

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sin

object InkPrimitives {

    // ===== Pure math: color, easing, gesture fling =====

    fun lerpColor(from: Int, to: Int, t: Float): Int {
        // Blends each channel on its own and truncates the fraction, so alpha 0 to 255 at t = 0.5
        // gives 127. t is not clamped here; lerpColorStops clamps it before calling.
        val a = Color.alpha(from) + ((Color.alpha(to) - Color.alpha(from)) * t).toInt()
        val r = Color.red(from) + ((Color.red(to) - Color.red(from)) * t).toInt()
        val g = Color.green(from) + ((Color.green(to) - Color.green(from)) * t).toInt()
        val b = Color.blue(from) + ((Color.blue(to) - Color.blue(from)) * t).toInt()
        return Color.argb(a, r, g, b)
    }

    /** Multi-stop linear interpolation (equal spacing). */
    fun lerpColorStops(stops: IntArray, t0: Float): Int {
        // An empty array yields 0 and a single stop comes back as is, since neither case has a
        // pair to blend.
        if (stops.isEmpty()) return 0
        if (stops.size == 1) return stops[0]
        val t = when {
            t0 < 0f -> 0f; t0 > 1f -> 1f; else -> t0
        }
        // Spreads t over the gaps between stops: with 3 stops and t = 0.75, cf = 1.5, so i = 1 and
        // the result lies halfway between stops[1] and stops[2]. At t = 1, cf = 2 and i is capped
        // at 1, so the fraction is 1 and the last stop is returned exactly.
        val cf = t * (stops.size - 1)
        val i = cf.toInt().coerceIn(0, stops.size - 2)
        return lerpColor(stops[i], stops[i + 1], cf - i)
    }

    fun brightness(c: Int): Float {
        val r = Color.red(c)
        val g = Color.green(c)
        val b = Color.blue(c)
        // Weighted sum of the RGB channels on a 0..255 scale that ignores alpha: white gives 255
        // and pure red gives 76.245.
        return (r * 299 + g * 587 + b * 114) / 1000f
    }

    // ===== Easing curves (t = 0..1) =====

    fun linear(t: Float): Float = t

    fun easeInOut(t: Float): Float {
        if (t <= 0f) return 0f
        if (t >= 1f) return 1f
        // Half a cosine wave rising from 0 to 1, so t = 0.5 gives 0.5 + 0.5·cos(1.5π) = 0.5.
        return (0.5 + 0.5 * cos(PI * (1.0 + t))).toFloat()
    }

    fun easeOut(t: Float): Float {
        val inv = 1f - t
        // Quadratic curve: t = 0.5 gives 0.75.
        return 1f - inv * inv
    }

    fun easeIn(t: Float): Float = t * t

    fun backOut(t: Float): Float {
        val s = 2f
        val t2 = t - 1f
        // Starts at 0 and ends at 1 but overshoots in between, so t = 0.7 gives about 1.099.
        return t2 * t2 * ((s + 1f) * t2 + s) + 1f
    }

    fun springEase(t: Float): Float {
        // Both ends are pinned to exactly 0 and 1. Between them, a sine wave shrinking by 2^(-10t)
        // swings around 1.
        if (t <= 0f) return 0f
        if (t >= 1f) return 1f
        val p = 0.425
        return (2.0.pow(-10.0 * t) * sin((t - p) * 2.0 * PI / 1.7) + 1.0).toFloat()
    }

    fun accelDecelEase(t: Float): Float = easeInOut(t)

    /**
     * Any name not listed, including "linear", falls back to linear.
     */
    fun easeByName(name: String, t: Float): Float = when (name) {
        "easeOut" -> easeOut(t)
        "easeIn" -> easeIn(t)
        "backOut" -> backOut(t)
        "easeInOut" -> easeInOut(t)
        else -> linear(t)
    }

    /** Gesture momentum that decays exponentially from the initial velocity to a stop. */
    class InkFling(initialVelocity: Float) {
        /**
         * positionAtTime and velocityAtTime describe one fixed curve whose speed falls to zero.
         * timeAtVelocity inverts velocityAtTime, so a given speed maps to the point on that curve
         * where the fling starts.
         */
        companion object {
            private const val ALPHA = -5707.62
            private const val BETA = 172.0
            private const val GAMMA = 3.7

            private fun positionAtTime(t: Double): Double =
                ALPHA * exp(-GAMMA * t) - BETA * t - ALPHA

            private fun velocityAtTime(t: Double): Double =
                -GAMMA * ALPHA * exp(-GAMMA * t) - BETA

            private fun timeAtVelocity(v: Double): Double =
                -ln((v + BETA) / (-GAMMA * ALPHA)) / GAMMA
        }

        private var ratio = 0.0
        private var duration = 0.0
        private var timeOffset = 0.0
        private var positionOffset = 0.0
        var valid: Boolean = false
            private set

        init {
            // A zero velocity leaves valid false, so offsetAt returns null straight away.
            if (initialVelocity != 0f) {
                // duration is the curve time at which speed reaches 0. offsetAt stops there.
                duration = timeAtVelocity(0.0)
                val v = initialVelocity.toDouble()
                // Speeds above the curve's top speed at t = 0 are capped, and the excess goes into
                // ratio instead.
                val absVel = Math.min(abs(v), velocityAtTime(0.0))
                if (absVel > 0.0) {
                    // ratio is ±1 for speeds within range and grows beyond it: twice the top speed
                    // gives ratio 2, which doubles the distance travelled.
                    ratio = v / absVel
                    // Faster flings start earlier on the curve and so run longer. positionOffset
                    // makes the first offset exactly 0.
                    timeOffset = timeAtVelocity(absVel)
                    positionOffset = positionAtTime(timeOffset)
                    valid = true
                }
            }
        }

        /** Offset in ratio space at elapsed time `dt` (seconds). Null when animation has finished. */
        fun offsetAt(dt: Double): Float? {
            if (!valid) return null
            val t = timeOffset + dt
            if (t >= duration) return null
            // Distance travelled since the fling's start point, signed and scaled by ratio.
            return (ratio * (positionAtTime(t) - positionOffset)).toFloat()
        }
    }

    // ===== Main-thread dispatch =====

    fun post(fn: () -> Unit) {
        // On the main thread fn runs inline, so its effect is visible before post returns. From
        // any other thread it is queued on the main looper.
        if (onUiThread()) fn() else mainHandler.post(fn)
    }

    fun onUiThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    // ===== Values =====

    fun parseColor(hex: String): Int? {
        // Short #RGB form repeats each hex digit, so #f80 becomes 255, 136, 0. A bad digit returns
        // null without trying the full parser.
        if (hex.length == 4 && hex[0] == '#') {
            val r = Character.digit(hex[1], 16)
            val g = Character.digit(hex[2], 16)
            val b = Character.digit(hex[3], 16)
            if (r >= 0 && g >= 0 && b >= 0) return Color.rgb(r * 17, g * 17, b * 17)
            return null
        }
        // Every other string goes to Color.parseColor, and anything it rejects becomes null.
        return try { Color.parseColor(hex) } catch (e: Exception) { null }
    }

    // ===== Ticker: Choreographer frame callback at display rate =====

    private class Tick(val id: Long, val callback: (Double) -> Boolean)

    /**
     * nextTickId is guarded by the object lock because tickerAdd may be called on any thread.
     * ticks, frameScheduled and lastFrameNanos change only inside posted blocks or frame callbacks
     * on the main thread.
     */
    private var nextTickId: Long = 1
    private val ticks = ArrayList<Tick>()
    private var frameScheduled = false
    private var lastFrameNanos: Long = 0

    fun tickerAdd(cb: (Double) -> Boolean): Long {
        val id: Long
        synchronized(this) {
            // The id is returned at once, before the tick is registered, so the caller can pass it
            // to tickerRemove. Both methods go through post, so a removal made later on the same
            // thread runs after the add.
            id = nextTickId++
        }
        post {
            val wasEmpty = ticks.isEmpty()
            ticks.add(Tick(id, cb))
            // After an idle period, this makes the first frame use the default step rather than
            // the time since the last run.
            if (wasEmpty) lastFrameNanos = 0
            scheduleFrame()
        }
        return id
    }

    fun tickerRemove(id: Long) {
        post { ticks.removeAll { it.id == id } }
    }

    private fun scheduleFrame() {
        // At most one frame callback is pending at a time.
        if (frameScheduled) return
        frameScheduled = true
        Choreographer.getInstance().postFrameCallback(frameCallback)
    }

    private val frameCallback = Choreographer.FrameCallback { onFrame(it) }

    private fun onFrame(frameTimeNanos: Long) {
        // Cleared first so that the rescheduling below, or a callback that adds a tick, can post
        // the next frame.
        frameScheduled = false
        val dt = if (lastFrameNanos == 0L) {
            // The first frame after idle has no earlier timestamp, so it assumes 1/60 s. Later
            // frames use the real gap: 16,666,667 ns gives about 0.0167 s.
            1.0 / 60.0
        } else {
            (frameTimeNanos - lastFrameNanos) / 1_000_000_000.0
        }
        lastFrameNanos = frameTimeNanos

        // Snapshot so callbacks can add or remove ticks while iterating.
        val snapshot = ArrayList(ticks)
        for (tick in snapshot) {
            // Only run ticks that are still registered.
            if (ticks.isEmpty()) continue
            // Checking the live list skips any tick that an earlier callback removed in this same
            // frame. Ticks added during the frame wait for the next one. A callback that returns
            // false or throws is removed.
            for (t2 in ticks) if (t2.id == tick.id) {
                val keep = try { tick.callback(dt) } catch (e: Throwable) { false }
                if (!keep) ticks.removeAll { it.id == tick.id }
                break
            }
        }

        if (ticks.isNotEmpty()) {
            scheduleFrame()
        } else {
            // With nothing left, no further frame is posted, and the reset makes the next start
            // use the default step.
            lastFrameNanos = 0
        }
    }
}
