/*
 * Checks InkBind, which applies each entry of its bindings JSON to itself, or to the descendant
 * whose native id tag equals the entry's target, whenever the bound InkValueRegistry value is set.
 * The asserts read most results right after set, with no time run; an entry with tweenMs eases
 * towards a new sample unless that sample is marked streaming. Lengths are in dp, so under xhdpi a
 * width of 60 becomes 120 px.
 */
package inv.futuresolutions.ink

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.react.R
import com.horcrux.svg.PathView
import com.horcrux.svg.SvgView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class InkBindTest {
  private val k = InkViewKit()
  /**
   * Tags the view with the native id that a binding's target names, then adds it under parent.
   */
  private fun <V : View> V.tagged(id: String, parent: ViewGroup) = apply { setTag(R.id.view_tag_native_id, id); parent.addView(this) }

  @Test
  fun mapsValuesOntoItsOwnAndTaggedDescendantsTransformsSizeOpacityAndColourWithTweens() {
    val b = k.mount<InkBind>("InkBind", 31, mapOf("bindings" to """[
      {"value":"bd:x","prop":"translateX","to":100},
      {"value":"bd:x","target":"box","prop":"width","from":10,"to":60},
      {"value":"bd:x","target":"box","prop":"opacity","inMin":0.5,"inMax":1},
      {"value":"bd:c","target":"box","prop":"backgroundColor","packed":true},
      {"value":"bd:t","prop":"rotate","to":100,"tweenMs":200}]"""), 400, 400)
    val box = View(k.activity).tagged("box", b)
    k.frame(box, 10, 0, 50, 40)
    // At 0.5 translateX reaches half of 100 dp, which is 100 px; width runs from 10 to 60 dp, so
    // 35 dp is 70 px; opacity maps inMin 0.5 to 0.
    InkValueRegistry.set("bd:x", 0.5f)
    assertEquals(Triple(100f, 70, 0f), Triple(b.translationX, box.width, box.alpha))
    InkValueRegistry.set("bd:x", 1f)
    assertEquals(120 to 1f, box.width to box.alpha)
    // The packed value carries RGB only, yet the box paints opaque green.
    InkValueRegistry.set("bd:c", 0x00ff00.toFloat())
    assertEquals(Color.GREEN, k.pixels(box).getPixel(5, 5))

    // The first sample, 0.1, jumps straight to 10 degrees, the next sample, 1, tweens over 200 ms,
    // and a streaming sample of 0.5 skips the tween.
    InkValueRegistry.set("bd:t", 0.1f)
    assertEquals(10f, b.rotation, 1e-4f)
    InkValueRegistry.set("bd:t", 1f)
    k.run(100)
    assertTrue(b.rotation in 40f..99f)
    k.run(150)
    assertEquals(100f, b.rotation)
    InkValueRegistry.set("bd:t", 0.5f, streaming = true)
    assertEquals(50f, b.rotation)
  }

  @Test
  fun writesFormattedAndClippedTextColoursAndSvgProps() {
    val b = k.mount<InkBind>("InkBind", 32, mapOf("bindings" to """[
      {"value":"bd:n","target":"deg","prop":"text","max":360,"decimals":1,"prefix":"~","suffix":"°","wrap":360},
      {"value":"bd:n","value2":"bd:m","target":"pair","prop":"text","max":10,"mid":"–"},
      {"value":"bd:w","target":"cap","prop":"clipText","clipText":"A rather long caption here","to":100},
      {"value":"bd:k","target":"deg","prop":"color","colors":["#000000","#ffffff","#ff0000"]},
      {"value":"bd:s","target":"path","prop":"d","dFrames":["M0 0L10 10","M0 0L20 40"]},
      {"value":"bd:s","target":"path","prop":"opacity","from":1,"to":0}]"""), 400, 400)
    val (deg, pair, cap) = listOf("deg", "pair", "cap").map { TextView(k.activity).tagged(it, b) }
    val svg = SvgView(k.activity).also { b.addView(it) }
    val path = PathView(k.activity).tagged("path", svg)
    // 1.25 × max 360 = 450, which wraps to 90; the pair shows 12.5 rounded to 13 and 0.4 × 10 = 4,
    // joined by mid.
    InkValueRegistry.set("bd:n", 1.25f)
    InkValueRegistry.set("bd:m", 0.4f)
    assertEquals("~90°" to "13–4", deg.text.toString() to pair.text.toString())
    // 0.4 × 100 dp leaves 80 px of room, so the caption is cut to a shorter text ending in an
    // ellipsis that fits; a large value shows the caption whole.
    InkValueRegistry.set("bd:w", 0.4f)
    val clipped = cap.text.toString()
    assertTrue(clipped, clipped.endsWith("…") && clipped.length > 1 && cap.paint.measureText(clipped) <= 80f)
    InkValueRegistry.set("bd:w", 10f)
    assertEquals("A rather long caption here", cap.text.toString())
    // 0.75 across three stops lands halfway between white and red, which is FF8080.
    InkValueRegistry.set("bd:k", 0.75f)
    assertEquals(0xFFFF8080.toInt(), deg.currentTextColor)
    val redraws = svg.redraws
    // Halfway between the two d frames, L10 10 and L20 40 give L15 25, written with two decimals;
    // opacity from 1 to 0 gives 0.5; and the SvgView is invalidated.
    InkValueRegistry.set("bd:s", 0.5f)
    assertEquals("M0.00 0.00L15.00 25.00" to 0.5f, path.d to path.opacity)
    assertTrue(svg.redraws > redraws)
  }
}
