package inv.futuresolutions.ink

import android.os.SystemClock
import android.util.Log

/**
 * Debug trace, on only while the system property debug.ink.kbtrace is "1"
 * (read once). Each line is prefixed with a monotonic ms timestamp so
 * `adb logcat -s InkKbTrace` shows the timing of each step.
 */
object InkKbTrace {
  /**
   * Read once per process, so changing the property later has no effect until restart.
   */
  val on: Boolean by lazy {
    try {
      // SystemProperties is reached by reflection. Any failure leaves tracing off.
      val c = Class.forName("android.os.SystemProperties")
      (c.getMethod("get", String::class.java).invoke(null, "debug.ink.kbtrace") as? String) == "1"
    } catch (t: Throwable) {
      false
    }
  }

  fun log(msg: String) {
    if (on) Log.d("InkKbTrace", "${SystemClock.uptimeMillis()} $msg")
  }
}
