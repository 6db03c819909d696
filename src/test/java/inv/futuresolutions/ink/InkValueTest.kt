/*
 * Exercises the named float and JSON-string channels of the InkValue module and InkValueRegistry:
 * which events JS subscriptions emit, how open streams hold back plain writes, the timed
 * sys:rotating flag after an orientation change, and tweens stepped by the main looper's clock.
 * Events are read back from JsSide.sent and filtered by name. Time moves only when the Robolectric
 * main looper is idled for a set number of milliseconds. Each test uses its own t:-prefixed names,
 * because the registries are objects shared by all tests.
 */
package inv.futuresolutions.ink

import android.content.res.Configuration
import android.os.Looper
import com.facebook.react.JsSide
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.ReadableMap
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InkValueTest {
  private val app = RuntimeEnvironment.getApplication()

  /**
   * Gives the payloads of every sent event with this name, in send order, as plain maps, so that a
   * whole list can be compared with assertEquals.
   */
  private fun events(name: String) = JsSide.sent.filter { it.name == name }.map { (it.payload as ReadableMap).toHashMap() }

  /**
   * Runs the main-looper tasks that fall due within the next ms milliseconds of the Robolectric
   * clock.
   */
  private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

  @Test
  fun valuesAndDataFromJs() {
    JsSide.sent.clear()
    val js = (app as ReactApplication).reactHost.start().getNativeModule("InkValue") as InkValueModule
    // The expected list below holds one 0.0 and one 2.5, so subscribing twice must still give a
    // single event per value.
    js.subscribe("t:v")
    js.subscribe("t:v")
    js.set("t:v", 2.5)
    assertEquals(2.5, js.get("t:v"), 0.0)
    // One unsubscribe must silence the name even after two subscribes: the 3.0 write is stored but
    // sends no event.
    js.unsubscribe("t:v")
    js.set("t:v", 3.0)
    assertEquals(3.0, js.get("t:v"), 0.0)
    assertEquals(listOf(mapOf("name" to "t:v", "value" to 0.0), mapOf("name" to "t:v", "value" to 2.5)), events("InkValueChanged"))

    js.subscribeData("t:d")
    js.setData("t:d", "{\"a\":1}")
    assertEquals("{\"a\":1}", js.getData("t:d"))
    js.unsubscribeData("t:d")
    js.setData("t:d", "[]")
    assertEquals("[]", js.getData("t:d"))
    // A data name that was never set reports an empty JSON string as its first event.
    assertEquals(listOf(mapOf("name" to "t:d", "json" to ""), mapOf("name" to "t:d", "json" to "{\"a\":1}")), events("InkDataChanged"))
  }

  @Test
  fun streamsHoldOffPlainWrites() {
    val seen = ArrayList<Pair<Float, Boolean>>()
    InkValueRegistry.subscribe("t:s", object : InkValueRegistry.Subscriber {
      override fun onInkValue(value: Float) {}
      // Only the two-argument overload records, so the list shows whether each delivery was marked
      // as streaming.
      override fun onInkValue(value: Float, streaming: Boolean) { seen.add(value to streaming) }
    })
    InkValueRegistry.beginStream("t:s")
    // Trace: after two begins, the plain 1f is dropped and the streamed 2f is delivered. After one
    // end a stream is still open, so 3f is dropped and current stays 2f.
    InkValueRegistry.beginStream("t:s")
    InkValueRegistry.set("t:s", 1f)
    InkValueRegistry.set("t:s", 2f, streaming = true)
    InkValueRegistry.endStream("t:s")
    InkValueRegistry.set("t:s", 3f)
    assertEquals(2f, InkValueRegistry.current("t:s"))
    InkValueRegistry.endStream("t:s")
    // This third end has no matching begin, yet the plain 4f must still pass afterwards; a single
    // new begin then holds back 5f.
    InkValueRegistry.endStream("t:s")
    InkValueRegistry.set("t:s", 4f)
    InkValueRegistry.beginStream("t:s")
    InkValueRegistry.set("t:s", 5f)
    assertEquals(listOf(2f to true, 4f to false), seen)
  }

  @Test
  fun orientationChangeRaisesSysRotatingForAWhile() {
    // Resets the private flag on the shared registry so that installRotationSignal takes effect in
    // this test.
    InkValueRegistry::class.java.getDeclaredField("rotationSignalInstalled").apply { isAccessible = true }.setBoolean(InkValueRegistry, false)
    InkValueRegistry.installRotationSignal(app)
    fun turn(orientation: Int) = app.onConfigurationChanged(Configuration(app.resources.configuration).apply { this.orientation = orientation })
    turn(app.resources.configuration.orientation)
    assertEquals(0f, InkValueRegistry.current("sys:rotating"))
    turn(Configuration.ORIENTATION_LANDSCAPE + Configuration.ORIENTATION_PORTRAIT - app.resources.configuration.orientation)
    assertEquals(1f, InkValueRegistry.current("sys:rotating"))
    idle(1400)
    assertEquals(1f, InkValueRegistry.current("sys:rotating"))
    // Together with the check above, this puts the flag's drop between 1400 and 1600 ms after the
    // turn.
    idle(200)
    assertEquals(0f, InkValueRegistry.current("sys:rotating"))
  }

  @Test
  fun tweenRunsToTargetAndStopsWhereCancelled() {
    val seen = ArrayList<Float>()
    var cancelAbove = Float.MAX_VALUE
    var id = 0L
    InkValueRegistry.set("t:tw", 0f)
    InkValueRegistry.subscribe("t:tw", object : InkValueRegistry.Subscriber {
      // Cancels the running tween from inside its own update. While cancelAbove is MAX_VALUE and
      // id is 0, it never fires.
      override fun onInkValue(value: Float) { seen.add(value); if (value > cancelAbove) InkValueTween.cancel(id) }
    })
    seen.clear()
    InkValueTween.start("t:tw", 10f, 300, "linear")
    idle(1000)
    // With linear easing over 300 ms, the first step is 1/18 of the way (about 16.7 ms of 300).
    // From 0 that is 10/18.
    assertEquals(10f / 18, seen.first(), 1e-4f)
    assertTrue(seen.zipWithNext().all { (a, b) -> b > a })
    assertEquals(10f, seen.last())

    seen.clear()
    cancelAbove = 15f
    id = InkValueTween.start("t:tw", 20f, 300, "easeIn")
    idle(1000)
    // easeIn squares progress: (1/18)² = 1/324 of the way from 10 to 20.
    assertEquals(10f + 10f / 324, seen.first(), 1e-4f)
    // Cancelling keeps the first value above 15 as the final one, and no later step arrives.
    assertEquals(seen.first { it > 15f }, seen.last())
    assertEquals(seen.last(), InkValueRegistry.current("t:tw"))

    // A zero duration must still land on the target once the looper runs.
    InkValueTween.start("t:tw", -1f, 0, "linear")
    idle(100)
    assertEquals(-1f, InkValueRegistry.current("t:tw"))
  }
}
