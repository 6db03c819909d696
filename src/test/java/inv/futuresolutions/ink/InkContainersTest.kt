/*
 * Exercises three containers: a table whose column dividers are dragged with touches, a swipeable
 * row, and a keyboard view that publishes window insets. Children are found by tag, either the
 * native id or the React test id, and the events a view sends are read back with k.events(tag,
 * name). Widths in events and values in the registry are in dp, half the pixel values here under
 * xhdpi.
 */
package inv.futuresolutions.ink

import android.graphics.Insets
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import android.view.MotionEvent.ACTION_UP
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsets.Type
import android.view.WindowInsetsAnimation
import android.widget.TextView
import com.facebook.react.R
import com.facebook.react.views.view.ReactViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class InkContainersTest {
  private val k = InkViewKit()
  /**
   * With test set, the React test id tag is used instead of the native id.
   */
  private fun <V : View> V.named(id: String, test: Boolean = false) = apply { setTag(if (test) R.id.react_test_id else R.id.view_tag_native_id, id) }

  @Test
  fun tableDividerDragResizesItsColumnWithinBoundsAndEllipsizesItsText() {
    // Column a is 100 dp, or 200 px, clamped to 60..140; its divider is 8 px wide and centred on
    // the 200 px boundary.
    val t = k.mount<InkTable>("InkTable", 41, mapOf("columns" to """[{"key":"a","width":100,"min":60,"max":140},{"key":"b"}]"""), 600, 100)
    val cellA = ReactViewGroup(k.activity).named("it:cell:a").also { t.addView(it); k.frame(it, 0, 0, 200, 100) }
    val text = TextView(k.activity).named("it:text:a").also { cellA.addView(it); k.frame(it, 0, 0, 200, 60) }
    text.text = "A fairly long column heading"
    val div = View(k.activity).named("it:div:a").also { t.addView(it); k.frame(it, 196, 0, 204, 100) }
    val cellB = View(k.activity).named("it:cell:b").also { t.addView(it); k.frame(it, 204, 0, 404, 100) }
    val at = IntArray(2).also { div.getLocationOnScreen(it) }
    val x = at[0] + 4f
    val y = at[1] + 50f
    // A 10 px move stays under the drag threshold, so no resize event is sent yet.
    k.touch(t, ACTION_DOWN, x, y)
    k.touch(t, ACTION_MOVE, x + 10, y)
    assertTrue(k.events(41, "topInkTableResize").isEmpty())
    // Moves are measured from the down point: the 40 px step brings only begin with the starting
    // 100; 60 px is 30 dp, giving 130; 200 px would give 200 but clamps to the max of 140; 210 px
    // repeats 140 and sends nothing.
    for (dx in intArrayOf(40, 60, 200, 210)) k.touch(t, ACTION_MOVE, x + dx, y)
    k.touch(t, ACTION_UP, x + 210, y)
    assertEquals(listOf("begin" to 100.0, "change" to 130.0, "change" to 140.0, "end" to 140.0),
      k.events(41, "topInkTableResize").map { it.getString("phase") to it.getDouble("width") })
    // 140 dp is 280 px, so cell a ends at 280, the divider spans 276..284 around that edge, and
    // cell b starts at 284.
    assertEquals(listOf(280, 276, 284), listOf(cellA.right, div.left, cellB.left))
    val shown = text.text.toString()
    assertTrue(shown, shown.endsWith("…") && text.paint.measureText(shown) <= 268f)
    // A max below the default min wins over it.
    k.update("InkTable", t, mapOf("columns" to """[{"key":"a","width":30,"max":40},{"key":"b"}]"""))
    val x2 = IntArray(2).also { div.getLocationOnScreen(it) }[0] + 4f
    k.drag(t, x2, y, x2 + 100, y)
    assertEquals(40.0, k.events(41, "topInkTableResize").last().getDouble("width"), 0.0)
  }

  @Test
  fun swipeableRevealsEitherSideArmsAndTakesCommands() {
    // leftNatural 80 and rightNatural 60 are open widths in dp, and the icon's opacity follows the
    // offset up to inHi 80.
    val s = k.mount<InkSwipeable>("InkSwipeable", 51, mapOf("valueOut" to "sw:t", "config" to
      """{"leftNatural":80,"rightNatural":60,"bindings":[{"id":"icon","prop":"opacity","inHi":80}]}"""), 400, 100)
    val content = View(k.activity).named("swipeContent", true).also { s.addView(it); k.frame(it, 0, 0, 400, 100) }
    val icon = View(k.activity).named("icon", true).also { s.addView(it) }
    // 120 px is 60 dp, so the icon shows 60 / 80 = 0.75 while the content follows the finger one
    // to one.
    k.drag(s, 100f, 50f, 220f, 50f, up = false)
    assertEquals(0.75f to 120f, icon.alpha to content.translationX)
    // On release the row settles open at leftNatural, 160 px, and publishes 80.
    k.touch(s, ACTION_UP, 220f, 50f)
    k.run(250)
    assertEquals(160f to 80f, content.translationX to InkValueRegistry.current("sw:t"))
    k.update("InkSwipeable", s, mapOf("command" to "close:1"))
    k.run(250)
    assertEquals(0f, content.translationX)
    // A drag of 580 px to the left in six moves takes the published offset to -200 dp, the row's
    // full 400 px width.
    k.drag(s, 380f, 50f, -200f, 50f, 6)
    k.run(250)
    assertEquals(listOf(-200f, 0f, -166f), listOf("sw:t", "sw:t:lsec", "sw:t:rsec").map { InkValueRegistry.current(it) })
    assertEquals(0xFFC0392B.toInt(), k.pixels(s).getPixel(390, 50))
    // The row opens, is closed by the command, then opens again; topWillOpen fires once, for the
    // armed full swipe.
    assertEquals(listOf(true, false, true), k.events(51, "topOpenChange").map { it.getBoolean("open") })
    val will = k.events(51, "topWillOpen").single()
    assertEquals("left" to true, will.getString("direction") to will.getBoolean("armed"))
  }

  @Test
  fun keyboardPublishesImeAndSystemBarInsets() {
    val kb = k.mount<InkKeyboard>("InkKeyboard", 61, mapOf("valueOut" to "kb:h"), 100, 100)
    k.run(50)
    fun insets(ime: Int, nav: Int) = WindowInsets.Builder().setInsets(Type.ime(), Insets.of(0, 0, 0, ime)).setVisible(Type.ime(), ime > 0)
      .setInsets(Type.navigationBars(), Insets.of(0, 0, 0, nav)).setInsets(Type.statusBars(), Insets.of(0, 60, 0, 0)).build()
    // A status bar of 60 px and a nav bar of 48 px publish as 30 and 24 dp, and with no IME the
    // height is 0.
    kb.dispatchApplyWindowInsets(insets(0, 48))
    assertEquals(listOf(30f, 24f, 0f), listOf("__inkInsetTop", "__inkInsetBottom", "kb:h").map { InkValueRegistry.current(it) })
    // An IME of 600 px publishes 300 dp as current, target and settled; the bottom inset stays 24
    // even though the nav bar now reports 96.
    kb.dispatchApplyWindowInsets(insets(600, 96))
    assertEquals(listOf(300f, 300f, 300f, 24f), listOf("kb:h", "kb:h:target", "kb:h:settled", "__inkInsetBottom").map { InkValueRegistry.current(it) })
    val anim = WindowInsetsAnimation(Type.ime(), null, 200)
    // During an IME animation the progress callback drives the current height, 200 px giving 100
    // dp, while settled keeps its last value of 300.
    kb.dispatchWindowInsetsAnimationPrepare(anim)
    kb.dispatchApplyWindowInsets(insets(0, 48))
    kb.dispatchWindowInsetsAnimationProgress(insets(200, 48), listOf(anim))
    assertEquals(listOf(100f, 300f), listOf("kb:h", "kb:h:settled").map { InkValueRegistry.current(it) })
  }
}
