/*
 * Checks that fonts registered from JavaScript set text exactly as the app's bundled UI face does.
 * The width of a sample string serves as the fingerprint. The bundled face must measure
 * differently from the platform default. Each family registered from the same font file, whether
 * by asset path or by a copied file path, must measure the same as the UI face when React's font
 * manager looks it up.
 */
package inv.futuresolutions.ink

import android.graphics.Paint
import android.graphics.Typeface
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.common.assets.ReactFontManager
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InkFontsTest {
  private val app = RuntimeEnvironment.getApplication()
  private val fonts = (app as ReactApplication).reactHost.start().getNativeModule("InkFonts") as InkFonts

  /**
   * The promise's value is read straight after the call, so these checks rely on registerFont
   * settling before it returns.
   */
  private fun register(family: String, path: String, style: String?) =
    PromiseImpl(null).also { fonts.registerFont(family, path, style, it) }

  /** How wide a line sets in a face: the same font file sets it alike. */
  private fun width(t: Typeface?) = Paint().apply { typeface = t; textSize = 40f }.measureText("Hamburgefonts")

  private fun text(family: String, style: Int) = width(ReactFontManager.getInstance().getTypeface(family, style, app.assets))

  @Test
  fun registeredFontsSetTextInTheBundledUiFont() {
    val ui = width(InkFonts.ui(app))
    assertNotEquals(width(Typeface.DEFAULT), ui)
    assertEquals(700, InkFonts.ui(app, 700)!!.weight)

    assertEquals(true, register("H7Asset", "asset://fonts/IBMPlexSans-Variable.ttf", null).value)
    assertEquals(ui, text("H7Asset", Typeface.NORMAL))
    val file = File(app.filesDir, "plex.ttf").apply { app.assets.open("fonts/IBMPlexSans-Variable.ttf").use { i -> outputStream().use { i.copyTo(it) } } }
    assertEquals(true, register("H7File", "file://${file.path}", "italic").value)
    assertEquals(ui, text("H7File", Typeface.ITALIC))

    for (bad in listOf("file:///nowhere/none.ttf", "asset://fonts/none.ttf")) {
      assertEquals("EFONT", register("H7Bad", bad, null).code)
    }
  }
}
