/*
 * Launches MainActivity under Robolectric and checks that the React host it builds answers each
 * listed native module and view manager by name. It also checks that the content view's first
 * child is a ReactRootView. A module or manager that is not registered gives null, so the
 * assertEquals fails naming it.
 */
package inv.futuresolutions.scholarsnode

import android.view.ViewGroup
import com.facebook.react.ReactApplication
import com.facebook.react.ReactRootView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityHostTest {

  @Test
  fun launchBuildsTheHostFromEveryPackage() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val host = (activity.application as ReactApplication).reactHost
    // Launch alone must have created the React context; otherwise !! throws.
    val ctx = host.currentReactContext!!
    for (name in listOf("InkDisplayInfo", "InkValue", "InkSystemModule", "InkFonts", "InkFs",
        "InkNotification", "InkSplashScreen", "InkVideoMotion", "InkMicAnalyzer", "WebRTCModule")) {
      assertEquals(name, ctx.getNativeModule(name)?.name)
    }
    for (name in listOf("InkSurface", "InkGestureHandler", "InkAnimatedView", "InkWheel", "InkSwatches",
        "InkBind", "InkTable", "InkLiquidGlass", "InkKeyboard", "InkTiming", "InkLayoutTransition",
        "InkAccordion", "InkBlurView", "InkLayerList", "InkLayerThumb", "InkBrushPreview", "InkSwipeable",
        "InkCamera", "InkShadow")) {
      assertEquals(name, host.getViewManager(name)?.name)
    }
    assertTrue(activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) is ReactRootView)
  }
}
