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
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
class InkValueTest {
  private val app = RuntimeEnvironment.getApplication()

  private fun events(name: String) = JsSide.sent.filter { it.name == name }.map { (it.payload as ReadableMap).toHashMap() }

  private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

  @Test
  fun valuesAndDataFromJs() {
    JsSide.sent.clear()
    val js = (app as ReactApplication).reactHost.start().getNativeModule("InkValue") as InkValueModule
    js.subscribe("t:v")
    js.subscribe("t:v")
    js.set("t:v", 2.5)
    assertEquals(2.5, js.get("t:v"), 0.0)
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
    assertEquals(listOf(mapOf("name" to "t:d", "json" to ""), mapOf("name" to "t:d", "json" to "{\"a\":1}")), events("InkDataChanged"))
  }

  @Test
  fun streamsHoldOffPlainWrites() {
    val seen = ArrayList<Pair<Float, Boolean>>()
    InkValueRegistry.subscribe("t:s", object : InkValueRegistry.Subscriber {
      override fun onInkValue(value: Float) {}
      override fun onInkValue(value: Float, streaming: Boolean) { seen.add(value to streaming) }
    })
    InkValueRegistry.beginStream("t:s")
    InkValueRegistry.beginStream("t:s")
    InkValueRegistry.set("t:s", 1f)
    InkValueRegistry.set("t:s", 2f, streaming = true)
    InkValueRegistry.endStream("t:s")
    InkValueRegistry.set("t:s", 3f)
    assertEquals(2f, InkValueRegistry.current("t:s"))
    InkValueRegistry.endStream("t:s")
    InkValueRegistry.endStream("t:s")
    InkValueRegistry.set("t:s", 4f)
    InkValueRegistry.beginStream("t:s")
    InkValueRegistry.set("t:s", 5f)
    assertEquals(listOf(2f to true, 4f to false), seen)
  }

  @Test
  fun orientationChangeRaisesSysRotatingForAWhile() {
    InkValueRegistry::class.java.getDeclaredField("rotationSignalInstalled").apply { isAccessible = true }.setBoolean(InkValueRegistry, false)
    InkValueRegistry.installRotationSignal(app)
    fun turn(orientation: Int) = app.onConfigurationChanged(Configuration(app.resources.configuration).apply { this.orientation = orientation })
    turn(app.resources.configuration.orientation)
    assertEquals(0f, InkValueRegistry.current("sys:rotating"))
    turn(Configuration.ORIENTATION_LANDSCAPE + Configuration.ORIENTATION_PORTRAIT - app.resources.configuration.orientation)
    assertEquals(1f, InkValueRegistry.current("sys:rotating"))
    idle(1400)
    assertEquals(1f, InkValueRegistry.current("sys:rotating"))
    idle(200)
    assertEquals(0f, InkValueRegistry.current("sys:rotating"))
  }

  @Test
  fun tweenRunsToTargetAndStopsWhereCancelled() {
    ShadowChoreographer.setPaused(true)
    InkValueRegistry.set("t:tw", 0f)
    InkValueTween.start("t:tw", 10f, 300, "linear")
    idle(150)
    val mid = InkValueRegistry.current("t:tw")
    assertTrue("$mid", mid > 2f && mid < 8f)
    idle(300)
    assertEquals(10f, InkValueRegistry.current("t:tw"))

    val id = InkValueTween.start("t:tw", 20f, 1000, "easeIn")
    idle(500)
    InkValueTween.cancel(id)
    val stopped = InkValueRegistry.current("t:tw")
    assertTrue("$stopped", stopped > 11f && stopped < 13.5f)
    idle(1000)
    assertEquals(stopped, InkValueRegistry.current("t:tw"))

    InkValueTween.start("t:tw", -1f, 0, "linear")
    idle(20)
    assertEquals(-1f, InkValueRegistry.current("t:tw"))
  }
}
