/*
 * Runs on-device value tweens toward a target by writing interpolated values into
 * InkValueRegistry. start takes an id under a lock, then posts the setup, so active is only
 * touched inside posted work and ticker callbacks. Each tween starts from the registry's value
 * when the post runs and ends by returning false from its ticker. cancel flips running, and the
 * next tick removes the tween.
 */
package inv.futuresolutions.ink

import java.util.HashMap

/**
 * On-device explicit value tweens. JS sets only the TARGET value; the tween engine
 * on device (ticker) interpolates from the current value towards it and writes back
 * through [InkValueRegistry].
 */
internal object InkValueTween {
  private class Tween(
    val name: String,
    val from: Float,
    val target: Float,
    val durationS: Double,
    val easing: String,
  ) {
    var elapsed: Double = 0.0
    var running: Boolean = true
  }

  private val active = HashMap<Long, Tween>()
  private var nextId = 1L

  fun start(name: String, target: Float, durationMs: Int, easing: String): Long {
    val id: Long
    synchronized(this) { id = nextId++ }
    InkPrimitives.post {
      // Zero or negative durations become 1 ms, so durationS is never zero in the division below.
      val t = Tween(
        name,
        InkValueRegistry.current(name),
        target,
        (if (durationMs > 0) durationMs else 1) / 1000.0,
        easing,
      )
      active[id] = t
      InkPrimitives.tickerAdd { dt ->
        if (!t.running) {
          active.remove(id)
          return@tickerAdd false
        }
        t.elapsed += dt
        // Progress fraction: for example 150 ms elapsed of a 300 ms tween gives raw 0.5, which is
        // eased before blending from and target.
        val raw = t.elapsed / t.durationS
        // On completion the exact target is written, not an eased value, so the tween lands on the
        // target.
        if (raw >= 1.0) {
          t.running = false
          active.remove(id)
          InkValueRegistry.set(t.name, t.target)
          return@tickerAdd false
        }
        val v = t.from + (t.target - t.from) * InkPrimitives.easeByName(t.easing, raw.toFloat())
        InkValueRegistry.set(t.name, v)
        true
      }
    }
    return id
  }

  fun cancel(id: Long) {
    InkPrimitives.post {
      val t = active[id]
      if (t != null) t.running = false
    }
  }
}
