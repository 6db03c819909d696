/*
 * Mounts an InkSurface whose SurfaceView holder is replaced by a shadow backed by a real
 * ImageReader surface, so surface callbacks can be fired by hand. It checks that size reports to
 * JavaScript are spaced out: the first is sent at once and the latest follows after a pause. It
 * also checks that stylus buttons, from a hover event or a key event, are published to
 * InkValueRegistry.
 */
package inv.futuresolutions.ink

import android.graphics.PixelFormat
import android.media.ImageReader
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowSurfaceView

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi", shadows = [InkSurfaceTest.LiveSurfaceView::class])
class InkSurfaceTest {
  /** The device's side of a SurfaceView: a live surface whose size changes it reports. */
  @Implements(SurfaceView::class)
  class LiveSurfaceView : ShadowSurfaceView() {
    private val live = object : FakeSurfaceHolder() {
      // A 640 × 480 RGBA reader holding up to two images; the holder returns this same surface on
      // every call.
      private val s = ImageReader.newInstance(640, 480, PixelFormat.RGBA_8888, 2).surface
      override fun getSurface() = s
    }
    @Implementation override fun getHolder(): SurfaceHolder = live
  }

  private val k = InkViewKit()

  @Test
  fun surfaceReportsItsSizeAndPublishesStylusButtons() {
    k.ctx.reactApplicationContext.onHostResume(k.activity)
    val s = k.mount<InkSurface>("InkSurface", 101, emptyMap(), 300, 200)
    val holder = s.holder as ShadowSurfaceView.FakeSurfaceHolder
    holder.emitSurfaceChanged(1, 640, 480)
    holder.emitSurfaceChanged(1, 800, 600)
    holder.emitSurfaceChanged(1, 900, 700)
    k.run(100)
    // Within 100 ms only the first size, 640 × 480, has been reported; 200 ms later the latest
    // one, 900 × 700, has followed.
    assertEquals(listOf(640 to 480), k.events(101, "topSurfaceReady").map { it.getInt("width") to it.getInt("height") })
    k.run(200)
    assertEquals(900 to 700, k.events(101, "topSurfaceReady").last().let { it.getInt("width") to it.getInt("height") })

    val pen = MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 1,
      arrayOf(MotionEvent.PointerProperties().apply { toolType = MotionEvent.TOOL_TYPE_STYLUS }),
      arrayOf(MotionEvent.PointerCoords()), 0, MotionEvent.BUTTON_STYLUS_PRIMARY, 1f, 1f, 7, 0, 0x4002, 0)
    s.dispatchGenericMotionEvent(pen)
    // The hover event's device id 7 and its button state 32, the value of BUTTON_STYLUS_PRIMARY,
    // are published.
    assertEquals(7f to 32f, InkValueRegistry.current("__stylusBtnDevice") to InkValueRegistry.current("__stylusBtnState"))
    k.run(100)
    k.activity.window.callback.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_STYLUS_BUTTON_SECONDARY))
    // A secondary stylus-button key press sets the state to 64, the value of
    // BUTTON_STYLUS_SECONDARY.
    assertEquals(64f, InkValueRegistry.current("__stylusBtnState"))
  }
}
