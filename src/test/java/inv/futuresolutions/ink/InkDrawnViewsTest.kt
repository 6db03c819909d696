/*
 * Checks the drawn views by their pixels: InkShadow drawn into an offset bitmap, InkBlurView and
 * InkLiquidGlass in a window screenshot from k.shot(), and InkSwatches through k.pixels. Backdrops
 * are plain coloured views placed with block, and under xhdpi every dp prop is doubled in pixels.
 */
package inv.futuresolutions.ink

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import com.facebook.react.bridge.JavaOnlyArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class InkDrawnViewsTest {
  private val k = InkViewKit()
  /**
   * Adds a solid view covering l, t to r, b in parent, with matching margins and an explicit frame
   * so it is in place before anything draws.
   */
  private fun block(color: Int, l: Int, t: Int, r: Int, b: Int, parent: android.view.ViewGroup = k.root) =
    View(k.activity).also {
      it.setBackgroundColor(color)
      parent.addView(it, FrameLayout.LayoutParams(r - l, b - t).apply { leftMargin = l; topMargin = t })
      k.frame(it, l, t, r, b)
    }

  @Test
  fun shadowDrawsASoftShadowFromItsProps() {
    val s = k.mount<InkShadow>("InkShadow", 71, mapOf("offsetX" to 4.0, "offsetY" to 6.0, "blurRadius" to 8.0,
      "shadowColor" to "#ff0000", "shadowOpacity" to 0.5), 200, 200)
    // The 200 px view is drawn 50 px in, which puts its centre at 150; offsets of 4 and 6 dp move
    // the shadow by 8 and 12 px, to 158, 162.
    val b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).also { Canvas(it).apply { translate(50f, 50f); s.draw(this) } }
    val alpha = { x: Int, y: Int -> Color.alpha(b.getPixel(x, y)) }
    assertEquals(Color.RED, b.getPixel(158, 162) or 0xFF000000.toInt())
    // Red at opacity 0.5 gives an alpha near 128 in the middle; y 262 is the shadow's offset
    // bottom edge, 250 + 12, where it is half faded; blurRadius 8 dp is 16 px, so by 282 the
    // shadow is gone.
    assertTrue(alpha(158, 162) in 110..135 && alpha(158, 262) in 40..80)
    assertEquals(0, alpha(158, 282))
    k.update("InkShadow", s, mapOf("offsetX" to 0.0))
    // Once offsetX is 0 the view carries elevation 16 and uses red at half alpha as its spot
    // shadow colour; a default InkShadow gets elevation 18.
    assertEquals(16f to 0x7FFF0000, s.elevation to s.outlineSpotShadowColor)
    assertEquals(18f, k.mount<InkShadow>("InkShadow", 75, emptyMap(), 10, 10).elevation)
  }

  @Test
  fun blurViewBlursItsContentByItsRadius() {
    val v = k.mount<InkBlurView>("InkBlurView", 72, mapOf("blurRadius" to 0.0), 200, 100)
    block(Color.BLACK, 0, 0, 100, 100, v)
    block(Color.WHITE, 100, 0, 200, 100, v)
    val at = IntArray(2).also { v.getLocationInWindow(it) }
    // x 96 lies 4 px inside the black half: with radius 0 it stays black, and with radius 8 the
    // white side bleeds in to a grey.
    assertEquals(Color.BLACK, k.shot().getPixel(at[0] + 96, at[1] + 50))
    k.update("InkBlurView", v, mapOf("blurRadius" to 8.0))
    assertTrue(Color.red(k.shot().getPixel(at[0] + 96, at[1] + 50)) in 40..215)
  }

  @Test
  fun liquidGlassDrawsItsCardOverTheBackdrop() {
    // Sets up the scene: a half-transparent green block near the top left, then a strip that is
    // red on its left half and blue on its right, behind a glass card placed at 100..300.
    block(Color.GREEN, 60, 0, 100, 50).alpha = 0.5f
    val strip = FrameLayout(k.activity).also { k.root.addView(it); k.frame(it, 0, 0, 400, 400) }
    block(Color.RED, 0, 0, 200, 400, strip)
    block(Color.BLUE, 200, 0, 400, 400, strip)
    val g = k.mount<InkLiquidGlass>("InkLiquidGlass", 73, mapOf("cornerRadius" to 20.0, "tintColor" to "0,0,0", "tintOpacity" to 0.5,
      "blurRadius" to 0.0, "saturation" to 1.0, "rimStops" to JavaOnlyArray().apply { pushDouble(1.0); pushDouble(1.0) }), 200, 200)
    // Pre-draw makes the card capture its backdrop before the screenshot is taken.
    k.frame(g, 100, 100, 300, 300)
    g.viewTreeObserver.dispatchOnPreDraw()
    val at = IntArray(2).also { g.getLocationInWindow(it) }
    val shot = k.shot()
    val px = { x: Int, y: Int -> shot.getPixel(at[0] + x, at[1] + y) }
    val seen = listOf(px(50, 100), px(150, 100), px(2, 2), px(60, 1), px(60, 20)).joinToString { Integer.toHexString(it) }
    // The black tint at 0.5 halves the red at card x 50 (window 150) and the blue at card x 150
    // (window 250).
    assertTrue(seen, Color.red(px(50, 100)) in 90..160 && Color.blue(px(50, 100)) < 30)
    assertTrue(seen, Color.blue(px(150, 100)) in 90..160 && Color.red(px(150, 100)) < 30)
    // Inside the 20 px corner radius the card draws nothing, which leaves the backdrop red.
    assertEquals(seen, Color.RED, px(2, 2))
    assertTrue(seen, Color.green(px(60, 1)) > 150 && Color.green(px(60, 20)) < 30)
    // Scrolling the strip by 200 puts blue under the card's left half, and the next pre-draw picks
    // it up.
    strip.scrollTo(200, 0)
    g.viewTreeObserver.dispatchOnPreDraw()
    val scrolled = k.shot().getPixel(at[0] + 50, at[1] + 100)
    assertTrue(Integer.toHexString(scrolled), Color.blue(scrolled) in 90..160 && Color.red(scrolled) < 30)
  }

  @Test
  fun swatchesDrawTheirArcRevealedByTheBindAndPulseWhenPressed() {
    // The ring spans 0..180° with radii of 50 and 100 dp, which are 100 and 200 px around the
    // centre at 200, 200; it stays blank until revealBind is set.
    val s = k.mount<InkSwatches>("InkSwatches", 74, mapOf("segments" to
      """[{"color":"#ff0000","label":"R"},{"color":"#00ff00","label":"G"},{"color":"#0000ff","label":"B"}]""",
      "startAngle" to 0.0, "endAngle" to 180.0, "innerRadius" to 50.0, "outerRadius" to 100.0, "revealBind" to "sw:reveal"), 400, 400)
    assertEquals(0, k.pixels(s).getPixel(320, 200))
    InkValueRegistry.set("sw:reveal", 1f)
    val px = k.pixels(s)
    // Red shows at -60°, green at 0° and blue at +60°, measured on screen from the right, so the
    // three 60° segments run from top to bottom along the right side; 398 is 198 px out, just
    // inside the outer edge.
    assertEquals(listOf(Color.RED, Color.GREEN, Color.BLUE, Color.GREEN), listOf(px.getPixel(260, 96), px.getPixel(320, 200), px.getPixel(260, 304), px.getPixel(398, 200)))
    // Pressing segment 1 pulses it: 70 ms in, its outer edge at 398 is clear, and by 220 ms it is
    // back.
    k.update("InkSwatches", s, mapOf("pressed" to """{"index":1,"n":1}"""))
    k.run(70)
    assertEquals(0, k.pixels(s).getPixel(398, 200))
    k.run(150)
    assertEquals(Color.GREEN, k.pixels(s).getPixel(398, 200))
  }
}
