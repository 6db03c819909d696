/*
 * Mounts an InkWheel through the app's view manager in a 400×400 activity. Its open and reveal
 * amounts and its picked colour are bound to registry names, and the test checks drawn pixels and
 * tap picks as those values change. A pick must show up both as a topColorPick event and as a JSON
 * string under the colorOut data name.
 */
package inv.futuresolutions.ink

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.MotionEvent
import android.view.ViewGroup.LayoutParams
import com.facebook.react.JsSide
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InkWheelTest {

  private fun tap(v: android.view.View, x: Float, y: Float) {
    // A down and an up at the same point and the same zero time.
    for (a in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) v.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, x, y, 0))
  }

  private fun picks() = JsSide.sent.filter { it.name == "topColorPick" }.map { (it.payload as ReadableMap).getString("color") }

  @Test
  fun mountedWheelDrawsRevealsAndPicksTheTappedColour() {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val host = (activity.application as ReactApplication).reactHost
    val ctx = host.start()
    val manager = host.getViewManager("InkWheel") as InkWheelManager
    val wheel = manager.createView(7, ThemedReactContext(ctx, activity, 1))
    manager.updateProperties(wheel, mapOf(
      "colors" to """["#FF0000","#00FF00","#0000FF","#FFFF00"]""", "colorOut" to "test:wheelColor",
      "wheelSize" to 200.0, "revealBind" to "test:wheelReveal", "openBind" to "test:wheelOpen"))
    InkValueRegistry.set("test:wheelOpen", 1f)
    // With the wheel half revealed, the blue quarter is undrawn.
    InkValueRegistry.set("test:wheelReveal", 0.5f)
    activity.setContentView(wheel, LayoutParams(400, 400))
    shadowOf(Looper.getMainLooper()).idle()

    // Centre (200, 200), radii 50..100 px: red top-right, green bottom-right, blue bottom-left.
    fun pixels() = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).also { wheel.draw(Canvas(it)) }
    var bmp = pixels()
    // (265, 135) lies 65 px right of and 65 px above the centre, about 92 px out, which is inside
    // the 50..100 ring.
    assertEquals(Color.RED, bmp.getPixel(265, 135))
    assertEquals(Color.GREEN, bmp.getPixel(265, 265))
    assertEquals(0, bmp.getPixel(135, 265)) // past the reveal
    assertEquals(0, bmp.getPixel(200, 200)) // the hole

    JsSide.sent.clear()
    tap(wheel, 135f, 265f) // unrevealed
    tap(wheel, 200f, 200f) // the hole
    tap(wheel, 265f, 265f)
    // Only the tap on the revealed ring picks; the unrevealed and hole taps send nothing.
    assertEquals(listOf("#00FF00"), picks())
    // The data registry holds JSON, so the colour comes back as a quoted string and is parsed.
    assertEquals("#00FF00", JSONTokener(InkDataRegistry.current("test:wheelColor")).nextValue())

    InkValueRegistry.set("test:wheelReveal", 1f)
    manager.updateProperties(wheel, mapOf("tapHit" to "disc"))
    // With tapHit set to disc, a point about 14 px from the centre picks by angle alone, giving
    // blue.
    tap(wheel, 190f, 210f) // in the hole, blue's angle
    assertEquals(listOf("#00FF00", "#0000FF"), picks())
    assertEquals(Color.BLUE, pixels().getPixel(135, 265))

    InkValueRegistry.set("test:wheelOpen", 0f)
    bmp = pixels()
    // Every fourth pixel is sampled along rows 50 px above and below the centre, both of which
    // cross the ring, and all must be transparent.
    assertTrue((0 until 400 step 4).all { bmp.getPixel(it, 150) == 0 && bmp.getPixel(it, 250) == 0 })
    tap(wheel, 265f, 265f)
    // While the wheel is closed, a tap on green adds no pick.
    assertEquals(2, picks().size)
  }
}
