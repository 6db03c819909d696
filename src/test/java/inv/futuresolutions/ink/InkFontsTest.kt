package inv.futuresolutions.ink

import android.graphics.Typeface
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.common.assets.ReactFontManager
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InkFontsTest {
  private val app = RuntimeEnvironment.getApplication()
  private val fonts = (app as ReactApplication).reactHost.start().getNativeModule("InkFonts") as InkFonts

  private fun register(family: String, path: String, style: String?) =
    PromiseImpl(null).also { fonts.registerFont(family, path, style, it) }

  /** What Text gets for the family and style: never the system face it falls back to. */
  private fun assertRegistered(family: String, style: Int) =
    assertNotSame(Typeface.create(Typeface.DEFAULT, style), ReactFontManager.getInstance().getTypeface(family, style, app.assets))

  @Test
  fun registerFontFromAssetAndFileRegularAndItalic() {
    assertEquals(true, register("H7Asset", "asset://fonts/IBMPlexSans-Variable.ttf", null).value)
    assertRegistered("H7Asset", Typeface.NORMAL)
    assertRegistered("H7Asset", Typeface.BOLD)

    val file = File(app.filesDir, "plex.ttf").apply { app.assets.open("fonts/IBMPlexSans-Variable.ttf").use { i -> outputStream().use { i.copyTo(it) } } }
    assertEquals(true, register("H7File", "file://${file.path}", "italic").value)
    assertRegistered("H7File", Typeface.ITALIC)
    assertEquals(true, register("H7File", file.path, "regular").value)
    assertRegistered("H7File", Typeface.NORMAL)

    for (bad in listOf("file:///nowhere/none.ttf", "asset://fonts/none.ttf")) {
      assertEquals("EFONT", register("H7Bad", bad, null).code)
    }
  }

  @Test
  fun uiLoadsTheBundledFont() {
    val ui = InkFonts.ui(app)
    assertNotNull(ui)
    assertNotSame(Typeface.DEFAULT, ui)
    assertEquals(700, InkFonts.ui(app, 700)!!.weight)
  }
}
