/*
 * Test helper that mounts React Native view managers in a Robolectric activity and drives them
 * with exact layouts, frame-paced time, touches and pixel reads. Construction happens in a fixed
 * order: the choreographer is paused, the activity is built, the host is started, and a
 * ReactRootView becomes the content. Then 32 ms run and JsSide.sent is cleared, so tests see only
 * their own events. touch, drag and shot all move time through run.
 */
package inv.futuresolutions.ink

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.PixelCopy
import android.view.View
import android.view.ViewGroup
import com.facebook.react.JsSide
import com.facebook.react.ReactApplication
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/** Mounts components as the host does: the manager the app's package made, props in one transaction, a frame in px. */
internal class InkViewKit {
  /**
   * Kotlin runs init blocks and property initializers in textual order, so the pause takes hold
   * before the activity is built.
   */
  init { ShadowChoreographer.setPaused(true) }
  val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
  private val host = (activity.application as ReactApplication).reactHost
  val ctx = ThemedReactContext(host.start(), activity, 1)
  val root = ReactRootView(activity).also { activity.setContentView(it); run(32); JsSide.sent.clear() }
  /**
   * Screen density, for turning dp into px in tests.
   */
  val d = activity.resources.displayMetrics.density

  @Suppress("UNCHECKED_CAST")
  fun <V : View> mount(name: String, tag: Int, props: Map<String, Any?>, w: Int, h: Int, parent: ViewGroup = root): V =
    (host.getViewManager(name) as ViewManager<V, *>).createView(tag, ctx).also {
      // Props go in before the view is attached and laid out, so the first layout already sees
      // them.
      update(name, it, props)
      parent.addView(it)
      frame(it, 0, 0, w, h)
    }

  @Suppress("UNCHECKED_CAST")
  fun <V : View> update(name: String, v: V, props: Map<String, Any?>) = (host.getViewManager(name) as ViewManager<V, *>).updateProperties(v, props)

  /**
   * Forces an exact size. For example, frame(v, 10, 20, 110, 70) measures 100×50 and places it at
   * (10, 20).
   */
  fun frame(v: View, l: Int, t: Int, r: Int, b: Int) {
    v.measure(View.MeasureSpec.makeMeasureSpec(r - l, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(b - t, View.MeasureSpec.EXACTLY))
    v.layout(l, t, r, b)
  }

  /** Time passes frame by frame (the Choreographer is paused: a vsync comes only as the clock moves on). */
  fun run(ms: Long) {
    var left = ms
    // Steps of at most 16 ms. For example, run(40) idles 16, 16, then 8 ms.
    while (left > 0) minOf(left, 16L).let { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(it)); left -= it }
  }

  fun events(tag: Int, name: String) = JsSide.sent.filter { it.tag == tag && it.name == name }.map { it.payload as ReadableMap }

  /**
   * Down time of the current gesture, kept across calls so that moves and the up carry the time of
   * their ACTION_DOWN.
   */
  private var down = 0L

  /** One touch event at view-local (= raw) px; time moves on by [ms] first. */
  fun touch(v: View, action: Int, x: Float, y: Float, ms: Long = 16): Boolean {
    run(ms)
    val now = SystemClock.uptimeMillis()
    if (action == MotionEvent.ACTION_DOWN) down = now
    // Returns whether the view consumed the event.
    return v.dispatchTouchEvent(MotionEvent.obtain(down, now, action, x, y, 0))
  }

  fun drag(v: View, x0: Float, y0: Float, x1: Float, y1: Float, steps: Int = 4, up: Boolean = true) {
    touch(v, MotionEvent.ACTION_DOWN, x0, y0)
    // Even steps: 0 to 100 in 4 steps gives moves at 25, 50, 75 and 100, each 16 ms apart. With up
    // false, the gesture stays open.
    for (i in 1..steps) touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps)
    if (up) touch(v, MotionEvent.ACTION_UP, x1, y1)
  }

  /**
   * Software drawing into a fresh bitmap, which is only as large as w×h even if the view is
   * larger.
   */
  fun pixels(v: View, w: Int = v.width, h: Int = v.height): Bitmap =
    Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }

  /** The window as the display shows it (hardware rendering, with render effects and shadows). */
  fun shot(): Bitmap {
    val w = activity.window.decorView
    val b = Bitmap.createBitmap(w.width, w.height, Bitmap.Config.ARGB_8888)
    // The request reports on a main-looper handler. run(1) moves the looper on before the bitmap
    // is returned.
    PixelCopy.request(activity.window, b, {}, Handler(Looper.getMainLooper()))
    run(1)
    return b
  }
}
