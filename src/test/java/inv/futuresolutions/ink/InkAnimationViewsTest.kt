/*
 * Drives the animated views through InkViewKit: mount with props, update props, advance the clock
 * with run(ms), then read the view's transform, alpha or frame, or a value it publishes to
 * InkValueRegistry. Under the xhdpi qualifier one dp is two pixels, so a translateX of 50 lands at
 * 100 px. Each step starts from the pose the step before it left, so the order of the steps inside
 * a test matters.
 */
package inv.futuresolutions.ink

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class InkAnimationViewsTest {
  private val k = InkViewKit()
  private val av = "InkAnimatedView"
  /**
   * Builds a 200 ms config that animates translateX from 0 to 50 and opacity from 0.2 to 1; extra
   * is spliced in before props and must end with a comma, as in "loop":true, .
   */
  private fun config(extra: String) = """{"durationMs":200,$extra"props":[{"p":"translateX","from":0,"to":50},{"p":"opacity","from":0.2,"to":1}]}"""

  @Test
  fun animatedViewPoseFollowsProgressWithEasingLoopAndSpring() {
    // The pose is applied on mount at progress 0, so alpha already starts at the opacity from
    // value of 0.2.
    val v = k.mount<InkAnimatedView>(av, 21, mapOf("animConfig" to config(""), "valueOut" to "av:p"), 100, 100)
    assertEquals(0.2f, v.alpha, 1e-4f)
    k.update(av, v, mapOf("progress" to 1.0))
    // Halfway through the linear 200 ms tween translateX is about 25 dp, or 50 px, and valueOut
    // publishes the same progress as a fraction, 50 / 100 = 0.5.
    k.run(100)
    assertEquals(50f, v.translationX, 10f)
    assertEquals(v.translationX / 100f, InkValueRegistry.current("av:p"), 1e-4f)
    k.run(150)
    assertEquals(100f to 1f, v.translationX to v.alpha)
    // With easeIn and progress back at 0, after 100 ms the view has moved only 10 to 24 px away
    // from 100, where a linear tween would be at 50.
    k.update(av, v, mapOf("animConfig" to config(""""easing":"easeIn","""), "progress" to 0.0))
    k.run(100)
    assertTrue(v.translationX in 76f..90f)
    k.run(150)
    // Forty 50 ms samples cover 2 s, in which the spring must overshoot past 110 px and come to
    // rest exactly on 100.
    k.update(av, v, mapOf("animConfig" to config(""""spring":{"stiffness":300,"damping":12},"""), "progress" to 1.0))
    val spring = (1..40).map { k.run(50); v.translationX }
    assertTrue(spring.max() > 110f)
    assertEquals(100f, spring.last())
    // With loop on, 12 steps of 40 ms span 480 ms, more than two durations, so the published
    // progress falls back at least once while staying within 0..1.
    k.update(av, v, mapOf("animConfig" to config(""""loop":true,""")))
    val loop = (1..12).map { k.run(40); InkValueRegistry.current("av:p") }
    assertTrue(loop.zipWithNext().any { (a, b) -> b < a } && loop.all { it in 0f..1f })
  }

  @Test
  fun animatedViewFollowsItsBindAndTheBoundPointNearItsCentre() {
    // bindInMin 100 to bindInMax 300 maps a bound sample of 150 to progress 0.25, which puts
    // translateX at 25 px at once, with no tween.
    val v = k.mount<InkAnimatedView>(av, 22, mapOf("animConfig" to config(""), "progressBind" to "av:b",
      "bindInMin" to 100.0, "bindInMax" to 300.0, "bindReleaseMs" to 200.0), 100, 100)
    k.update(av, v, mapOf("progress" to 1.0))
    InkValueRegistry.set("av:b", 150f)
    assertEquals(25f, v.translationX, 1e-3f)
    // 250 gives 0.75, or 75 px, and the lower 200 that follows leaves the pose at 75.
    InkValueRegistry.set("av:b", 250f)
    InkValueRegistry.set("av:b", 200f)
    assertEquals(75f, v.translationX, 1e-3f)
    // After a drop to 0 the pose still holds 75 px at 150 ms, inside bindReleaseMs 200, and has
    // returned to 0 by 550 ms.
    InkValueRegistry.set("av:b", 0f)
    k.run(150)
    assertEquals(75f, v.translationX, 1e-3f)
    k.run(400)
    assertEquals(0f, v.translationX)
    // On a spring, a sample that comes back during the release holds against it.
    val s = k.mount<InkAnimatedView>(av, 24, mapOf("animConfig" to config(""""spring":{},"""), "progressBind" to "av:s", "bindReleaseMs" to 100.0), 100, 100)
    InkValueRegistry.set("av:s", 1f)
    InkValueRegistry.set("av:s", 0f)
    k.run(200)
    InkValueRegistry.set("av:s", 1f)
    k.run(300)
    assertEquals(100f, s.translationX)

    val p = k.mount<InkAnimatedView>(av, 23, mapOf("animConfig" to config(""), "progressBind" to "av:x", "progressBind2" to "av:y",
      "bindSelfCenter" to true, "bindRadius" to 30.0, "bindSnap" to true), 100, 100)
    val at = IntArray(2).also { p.getLocationOnScreen(it) }
    // The point sits 60 px right of and 70 px below the view's screen origin, which counts as
    // within bindRadius, and bindSnap takes progress to 1; moving the point 20 px lower puts it
    // outside the radius, and progress snaps to 0.
    InkValueRegistry.set("av:x", at[0] + 60f)
    InkValueRegistry.set("av:y", at[1] + 70f)
    k.run(300)
    assertEquals(100f, p.translationX)
    InkValueRegistry.set("av:y", at[1] + 90f)
    k.run(300)
    assertEquals(0f, p.translationX)
  }

  @Test
  fun timingTweensItsValueToTheTarget() {
    // The first target is published at once, with no tween from an earlier value.
    val t = k.mount<InkTiming>("InkTiming", 61, mapOf("value" to "tm:v", "target" to 10.0), 10, 10)
    assertEquals(10f, InkValueRegistry.current("tm:v"))
    k.update("InkTiming", t, mapOf("target" to 110.0, "durationMs" to 200.0, "easing" to "linear"))
    k.run(100)
    assertEquals(60f, InkValueRegistry.current("tm:v"), 10f)
    k.run(150)
    assertEquals(110f, InkValueRegistry.current("tm:v"))
    // durationMs stays at 200 from the last update; at half time easeIn has covered only about a
    // quarter of the drop of 100, hence 85.
    k.update("InkTiming", t, mapOf("target" to 10.0, "easing" to "easeIn"))
    k.run(100)
    assertEquals(85f, InkValueRegistry.current("tm:v"), 8f)
    k.run(150)
    assertEquals(10f, InkValueRegistry.current("tm:v"))
  }

  @Test
  fun layoutTransitionFadesChildrenInOverItsDuration() {
    // A child added after mount fades in over 400 ms: it is partly visible at 200 ms and fully
    // opaque by 500 ms.
    val lt = k.mount<InkLayoutTransition>("InkLayoutTransition", 71, mapOf("durationMs" to 400.0), 200, 200)
    val c = View(k.activity)
    lt.addView(c)
    k.run(200)
    assertTrue(c.alpha > 0.1f && c.alpha < 0.9f)
    k.run(300)
    assertEquals(1f, c.alpha)
  }

  @Test
  fun accordionAnimatesChildrenFromOldToNewFramesAlongItsAxis() {
    val acc = k.mount<InkAccordion>("InkAccordion", 41, mapOf("durationMs" to 200.0), 400, 600)
    val (a, b) = List(2) { View(k.activity).also { acc.addView(it) } }
    // The second layout pass moves a's bottom from 100 to 200 and b down by 100, and the accordion
    // starts each child at its old frame, so a keeps bottom 100 and b gets translationY -100
    // before any time passes.
    k.frame(a, 0, 0, 400, 100)
    k.frame(b, 0, 100, 400, 200)
    k.frame(a, 0, 0, 400, 200)
    k.frame(b, 0, 200, 400, 300)
    assertEquals(100 to -100f, a.bottom to b.translationY)
    k.run(100)
    assertTrue(a.bottom in 101..199 && b.translationY in -99f..-1f)
    k.run(200)
    assertEquals(200, a.bottom)
    assertEquals(0f, b.translationY, 0f)

    // On the x axis a narrows from 400 to 300 px; its right edge starts at the old 400 and moves
    // in over the 200 ms duration.
    k.update("InkAccordion", acc, mapOf("axis" to "x"))
    k.frame(a, 0, 0, 300, 200)
    assertEquals(400, a.right)
    k.run(100)
    assertTrue(a.right in 301..399)
    k.run(200)
    assertEquals(300, a.right)
  }
}
