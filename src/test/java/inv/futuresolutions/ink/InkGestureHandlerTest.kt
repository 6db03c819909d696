/*
 * Mounts gesture-handler views through the shared view kit at xhdpi, where one dp is two pixels,
 * and feeds them touches, drags and a mouse wheel. The assertions read back topInkGesture events,
 * values published to InkValueRegistry, and the transforms of the handler or its child. The cases
 * cover a draggable view that snaps to a corner, linear, angular and pan tracks, and a rotary knob
 * that returns to rest when left idle.
 */
package inv.futuresolutions.ink

import android.view.InputDevice
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import android.view.MotionEvent.ACTION_UP
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class InkGestureHandlerTest {
  private val k = InkViewKit()
  private fun gestures(tag: Int) = k.events(tag, "topInkGesture").map { it.getInt("type") to it.getDouble("value") }

  @Test
  fun draggableViewTapsAndSnapsToTheNearestCorner() {
    val g = k.mount<InkGestureHandler>("InkGestureHandler", 11, mapOf("draggable" to true, "snapX" to 0.0, "snapY" to 0.0,
      "snapCorners" to """[{"x":0,"y":0},{"x":300,"y":0},{"x":0,"y":500}]"""), 100, 100)
    k.touch(g, ACTION_DOWN, 50f, 50f)
    k.touch(g, ACTION_UP, 52f, 50f)
    val tap = k.events(11, "topInkGesture").single()
    // At density 2, the lift point at 52 px is reported as 26 dp.
    assertEquals(2 to 26.0, tap.getInt("type") to tap.getDouble("x"))
    k.drag(g, 50f, 50f, 450f, 120f)
    val end = k.events(11, "topInkGesture").last()
    // The 400 × 70 px drag is 200 × 35 dp. Of the three corners, (300, 0) is nearest, so once the
    // animation has run, translationX is 300 dp = 600 px.
    assertEquals(Triple(11, 200.0, 35.0), Triple(end.getInt("type"), end.getDouble("x"), end.getDouble("y")))
    k.run(300)
    assertEquals(600f to 0f, g.translationX to g.translationY)
  }

  @Test
  fun tracksWriteValueOutAndSendBeginChangeEnd() {
    val g = k.mount<InkGestureHandler>("InkGestureHandler", 12, mapOf("track" to "linearX", "trackInset" to 10.0,
      "valueOut" to "gh:lin", "revealOut" to "gh:rev"), 220, 100)
    k.touch(g, ACTION_DOWN, 65f, 50f)
    k.run(200)
    assertEquals(1f, InkValueRegistry.current("gh:rev"))
    k.touch(g, ACTION_MOVE, 155f, 50f)
    k.touch(g, ACTION_UP, 219f, 50f)
    // The 10 dp inset takes 20 px off each end of the 220 px track, leaving 180 px. So 65 maps to
    // 45 / 180 = 0.25 and 155 maps to 0.75, while 219 lies past the end and clamps to 1; the types
    // come in the order begin, change, end.
    assertEquals(listOf(30 to 0.25, 31 to 0.75, 32 to 1.0), gestures(12))
    assertEquals(1f, InkValueRegistry.current("gh:lin"))
    k.run(200)
    assertEquals(0f, InkValueRegistry.current("gh:rev"))

    val a = k.mount<InkGestureHandler>("InkGestureHandler", 13, mapOf("track" to "angular", "valueOut" to "gh:ang",
      "trackArc" to """{"cx":100,"cy":100,"r":80,"start":0,"end":180,"tol":20,"fudge":10}"""), 400, 400)
    assertFalse(k.touch(a, ACTION_DOWN, 200f, 200f)) // the hole
    k.drag(a, 360f, 200f, 200f, 360f, 2)
    assertEquals(listOf(30 to 0.5, 31 to 0.75, 31 to 1.0, 32 to 1.0), gestures(13))

    val p = k.mount<InkGestureHandler>("InkGestureHandler", 14, mapOf("track" to "panY", "trackGain" to 0.5, "trackMin" to 0.0,
      "trackMax" to 100.0, "value" to 40.0, "valueOut" to "gh:pan"), 200, 400)
    k.drag(p, 100f, 300f, 100f, 0f, 3)
    // The 300 px upward drag is 150 dp, which at gain 0.5 is 75. Starting from 40, the value
    // passes 15 and then stops at trackMin 0, where the further moves leave it.
    assertEquals(listOf(30 to 40.0, 31 to 15.0, 31 to 0.0, 31 to 0.0, 32 to 0.0), gestures(14))
    assertEquals(0f, InkValueRegistry.current("gh:pan"))
  }

  @Test
  fun rotaryKnobTurnsByDragAndWheelAndResetsWhenIdle() {
    val g = k.mount<InkGestureHandler>("InkGestureHandler", 15, mapOf("rotary" to true, "rotaryIdleResetMs" to 500.0), 400, 400)
    val knob = View(k.activity).also { g.addView(it); k.frame(it, 0, 0, 400, 400) }
    k.drag(g, 300f, 200f, 200f, 300f)
    // Dragging from the right of the centre (200, 200) round to below it turns the knob a quarter,
    // to 90°.
    assertEquals(90f, knob.rotation, 0.01f)
    k.run(1000)
    assertEquals(0f, knob.rotation, 0.01f)
    val wheel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 1, arrayOf(MotionEvent.PointerProperties()),
      arrayOf(MotionEvent.PointerCoords().apply { x = 200f; y = 200f; setAxisValue(MotionEvent.AXIS_VSCROLL, -2f) }),
      0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_MOUSE, 0)
    g.dispatchGenericMotionEvent(wheel)
    // A wheel step of −2 turns the knob to −24°, which is 12° per unit.
    assertEquals(-24f, knob.rotation, 0.01f)
    k.run(1000)
    assertEquals(0f, knob.rotation, 0.01f)
  }
}
