package inv.futuresolutions.ink

import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper

/**
 * Native key-value bus: single current value per name, subscriber list,
 * last-write-wins. Writes and stream changes are applied on the UI thread.
 */
object InkValueRegistry {

  interface Subscriber {
    fun onInkValue(value: Float)
    /**
     * Delivery with the streaming flag of the write; defaults to [onInkValue]
     * without it.
     */
    fun onInkValue(value: Float, streaming: Boolean) = onInkValue(value)
  }

  private class Entry(var current: Float) {
    val subs = ArrayList<Subscriber>(2)
    /** Active streams into this value. */
    var streamers = 0
  }

  private val values = HashMap<String, Entry>()

  fun current(name: String): Float = values[name]?.current ?: 0f

  fun exists(name: String): Boolean = values.containsKey(name)

  fun set(name: String, value: Float, streaming: Boolean = false) {
    if (name == "chrome:SideBar:kbdbg")
      InkKbTrace.log("js decideLayout target*1000+settled=${value.toInt()}")
    // Off the UI thread the call re-posts itself and returns before the write lands.
    if (!InkPrimitives.onUiThread()) { InkPrimitives.post { set(name, value, streaming) }; return }
    // The first write creates the entry with its value, so the value is kept even with no
    // subscribers yet.
    val e = values.getOrPut(name) { Entry(value) }
    // While the value has active streamers, only streaming writes store and notify.
    if (e.streamers > 0 && !streaming) return
    e.current = value
    // Iterates over a copy so subscribers can unsubscribe during delivery.
    for (s in e.subs.toList()) s.onInkValue(value, streaming)
  }

  /** Marks [name] as streamed; non-streaming sets are ignored until [endStream]. */
  fun beginStream(name: String) {
    if (!InkPrimitives.onUiThread()) { InkPrimitives.post { beginStream(name) }; return }
    // Counts nest: two beginStream calls need two endStream calls before plain writes are accepted
    // again.
    values.getOrPut(name) { Entry(0f) }.streamers++
  }

  fun endStream(name: String) {
    if (!InkPrimitives.onUiThread()) { InkPrimitives.post { endStream(name) }; return }
    // Never goes below zero, so an extra endStream has no effect.
    values[name]?.let { if (it.streamers > 0) it.streamers-- }
  }

  fun subscribe(name: String, sub: Subscriber) {
    // Unlike set, this touches the map without the UI-thread hop. Subscribing creates the entry at
    // 0, so exists() then returns true.
    val e = values.getOrPut(name) { Entry(0f) }
    if (sub !in e.subs) e.subs.add(sub)
    sub.onInkValue(e.current)   // immediate current delivery on register
  }

  fun unsubscribe(name: String, sub: Subscriber) {
    values[name]?.subs?.remove(sub)
  }

  // flags orientation changes through "sys:rotating"
  private var rotationSignalInstalled = false
  fun installRotationSignal(context: Context) {
    // Installs once per process; later calls and other contexts are ignored.
    if (rotationSignalInstalled) return
    rotationSignalInstalled = true
    val applicationContext = context.applicationContext
    applicationContext.registerComponentCallbacks(object : ComponentCallbacks {
      private var lastOrientation =
        applicationContext.resources.configuration.orientation
      private val handler = Handler(Looper.getMainLooper())
      private val clear = Runnable { if (current("sys:rotating") >= 0.5f) set("sys:rotating", 0f) }
      override fun onConfigurationChanged(newConfig: Configuration) {
        val o = newConfig.orientation
        // Only real orientation changes raise the flag; other configuration changes are ignored.
        if (o == lastOrientation) return
        lastOrientation = o
        set("sys:rotating", 1f)
        // The flag is cleared only by this timeout, 1.5 s after the last change: a newer change
        // restarts it.
        handler.removeCallbacks(clear)
        handler.postDelayed(clear, 1500)
      }
      override fun onLowMemory() {}
    })
  }
}
