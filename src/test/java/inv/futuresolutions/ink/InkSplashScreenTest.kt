/*
 * Checks the launch splash. MainActivity shows a WebView over a coloured backdrop, light or dark
 * by a night override, and the splash module reports visibility and animation end to JavaScript.
 * The page signals its end through the InkSplash JavaScript interface, and a fallback ends the
 * animation later. hide settles its promise by policy: finish, auto after the fast-boot window, or
 * jump, which ends the animation at once. Main-looper time is advanced by hand throughout.
 */
package inv.futuresolutions.ink

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.facebook.react.JsSide
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.PromiseImpl
import inv.futuresolutions.scholarsnode.MainActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InkSplashScreenTest {

  private val looper get() = shadowOf(Looper.getMainLooper())
  private lateinit var module: InkSplashScreenModule

  private fun launch(): Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
    // The module comes from the React context current for the launched activity, so each launch
    // replaces it.
    module = (it.application as ReactApplication).reactHost.currentReactContext!!.getNativeModule("InkSplashScreen") as InkSplashScreenModule
  }

  /**
   * Depth-first search for the first WebView in a view tree, giving null once the splash has been
   * removed.
   */
  private fun web(v: View): WebView? =
    v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { web(g.getChildAt(it)) } }

  /**
   * Idles the main looper after the call, so main-thread work behind the promise runs before its
   * value is read.
   */
  private fun call(m: (Promise) -> Unit): Any? = PromiseImpl(null).also { m(it); looper.idle() }.value

  /** hide as JavaScript calls it; the promise after [ms] of main-thread time. */
  private fun hide(policy: String, ms: Long, fastBootMs: Double = 2000.0): PromiseImpl {
    val p = PromiseImpl(null)
    module.hide(JavaOnlyMap().apply { putString("policy", policy); putDouble("fastBootMs", fastBootMs) }, p)
    looper.idleFor(Duration.ofMillis(ms))
    return p
  }

  @Test
  fun splashShowsAtLaunchEndsOnceAndHidesByEachPolicy() {
    JsSide.sent.clear()
    var a = launch()
    var w = web(a.window.decorView)!!
    assertEquals("file:///android_asset/ink-splash.html", shadowOf(w).lastLoadedUrl)
    assertEquals(0xFFEEF0EA.toInt(), ((w.parent as View).background as ColorDrawable).color)
    assertEquals(true, call(module::isVisible))
    assertEquals(false, call(module::animationDone))
    // The page says its animation ended; the fallback passes later without a second event.
    (shadowOf(w).getJavascriptInterface("InkSplash") as InkSplashScreen.Bridge).animationEnd()
    looper.idleFor(Duration.ofSeconds(4))
    assertEquals(1, JsSide.sent.count { it.name == "inkSplashScreenAnimationEnd" })
    assertEquals(true, call(module::animationDone))
    assertTrue(hide("finish", 600).isSettled)
    assertNull(web(a.window.decorView))
    assertEquals(false, call(module::isVisible))
    assertTrue(hide("finish", 0).isSettled) // nothing showing

    // Dark by the override; "auto" after the fast-boot window waits for the fallback end.
    call { module.setNightOverride(true, it) }
    a = launch()
    w = web(a.window.decorView)!!
    assertEquals("file:///android_asset/ink-splash-dark.html", shadowOf(w).lastLoadedUrl)
    assertEquals(0xFF1B1E21.toInt(), ((w.parent as View).background as ColorDrawable).color)
    looper.idleFor(Duration.ofSeconds(1))
    // One second after launch is already past the 500 ms fast-boot window, so auto waits. It is
    // still pending 3 s after launch and has settled by 5 s, once the fallback end has passed.
    val auto = hide("auto", 2000, fastBootMs = 500.0)
    assertFalse(auto.isSettled)
    looper.idleFor(Duration.ofSeconds(2))
    assertTrue(auto.isSettled)
    assertNull(web(a.window.decorView))

    // "jump" ends the animation at once.
    call(module::clearNightOverride)
    a = launch()
    assertEquals("file:///android_asset/ink-splash.html", shadowOf(web(a.window.decorView)!!).lastLoadedUrl)
    assertTrue(hide("jump", 600).isSettled)
    assertEquals(true, call(module::animationDone))
    assertNull(web(a.window.decorView))
    // There is one end event per launch: three launches give three events.
    assertEquals(3, JsSide.sent.count { it.name == "inkSplashScreenAnimationEnd" })
  }
}
