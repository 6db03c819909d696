/*
 * Reads InkDisplayInfo on a 360×640 dp xxhdpi display: 480 dpi at scale 3 gives 1080×1920 px, and
 * 480 / 3 = 160 CSS px per inch, which divided by 2.54 gives about 63 per cm. getDisplayInfo
 * resolves a map of pixel size, scale, refresh rate and xdpi.
 */
package inv.futuresolutions.ink

import com.facebook.react.ReactApplication
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReadableMap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class InkDisplayInfoTest {

  @Test
  @Config(qualifiers = "w360dp-h640dp-xxhdpi")
  fun physicalDensityAndDisplayFromJs() {
    val m = (RuntimeEnvironment.getApplication() as ReactApplication).reactHost.start()
      .getNativeModule("InkDisplayInfo") as InkDisplayInfo
    assertEquals(480.0, m.getPhysicalXDpi(), 0.0)
    assertEquals(480 / 3 / 2.54, m.getPhysicalCssPxPerCm(), 1e-4)
    val info = (PromiseImpl(null).also { m.getDisplayInfo(it) }.value as ReadableMap).toHashMap()
    assertEquals(mapOf("widthPx" to 1080, "heightPx" to 1920, "scale" to 3.0, "refreshHz" to 60.0, "xdpi" to 480.0), info)
  }
}
