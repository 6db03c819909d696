/*
 * Runs device-facing parts against a started React host: the InkCamera view manager, the secure
 * store of InkSystemModule, and InkVideoMotion sampling a WebRTC track. What JS would receive is
 * read back from JsSide.sent, and promise results come from PromiseImpl. Many steps wait on real
 * time, so waitFor idles the main looper between short sleeps, and the rate checks compare event
 * counts against elapsed wall time.
 */
package inv.futuresolutions.ink

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Looper
import android.util.Base64
import android.view.View
import com.facebook.react.JsSide
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import com.oney.WebRTCModule.WebRTCModule
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.keystore.AndroidKeyStoreProvider

@RunWith(RobolectricTestRunner::class)
class InkDeviceTest {
  private val app = RuntimeEnvironment.getApplication()
  private lateinit var ctx: ReactApplicationContext

  @Before fun start() {
    // The keystore provider is installed before the host starts, and JsSide.sent is cleared so
    // each test sees only its own events.
    AndroidKeyStoreProvider.install()
    ctx = (app as ReactApplication).reactHost.start()
    JsSide.sent.clear()
  }

  /**
   * Reads the promise's value as soon as the call returns, so only calls that settle before
   * returning give a result here.
   */
  private fun call(m: (Promise) -> Unit): Any? = PromiseImpl(null).also { m(it) }.value

  /**
   * Takes a snapshot of the sent events, keeps those with this name and casts each payload to a
   * map.
   */
  private fun sent(name: String) = JsSide.sent.toList().filter { it.name == name }.map { it.payload as ReadableMap }

  /** Real time passes while the main looper runs, until [done] or about 10 s. */
  private fun waitFor(done: () -> Boolean) {
    // Runs 1000 rounds with a 10 ms sleep each; on timeout it returns quietly and leaves the
    // failure to the asserts that follow.
    for (i in 0 until 1000) {
      shadowOf(Looper.getMainLooper()).idle()
      if (done()) return
      Thread.sleep(10)
    }
  }

  @Test fun cameraPreviewCaptureAndStream() {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    @Suppress("UNCHECKED_CAST") val vm = (app as ReactApplication).reactHost.getViewManager("InkCamera") as ViewManager<View, Any?>
    val mount = { tag: Int -> vm.createView(tag, ThemedReactContext(ctx, activity, 1)).also { activity.setContentView(it) } }

    // Without the camera permission, mounting reports camera_permission_missing through
    // topCapture.
    mount(1)
    waitFor { sent("topCapture").isNotEmpty() }
    assertEquals("camera_permission_missing", sent("topCapture")[0].getString("error"))

    shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    val cam = mount(2)
    // shot draws the view into a 64×48 bitmap; two shots differ only while the preview renders new
    // frames.
    cam.layout(0, 0, 64, 48)
    val shot = { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).also { cam.draw(Canvas(it)) } }
    val first = shot()
    waitFor { !shot().sameAs(first) }
    assertFalse(shot().sameAs(first)) // the preview runs
    // Deactivating stops the preview, so two shots taken 200 ms apart match.
    vm.updateProperties(cam, mapOf("active" to false, "captureNonce" to 1.0))
    val settle = { Thread.sleep(200); shadowOf(Looper.getMainLooper()).idle() }
    settle()
    val still = shot()
    settle()
    assertTrue(shot().sameAs(still)) // and stops
    vm.updateProperties(cam, mapOf("active" to true, "captureNonce" to 2.0))
    vm.updateProperties(cam, mapOf("captureNonce" to 2.0))
    waitFor { sent("topCapture").size == 3 }
    // After the permission error come one camera_not_ready failure and one saved capture, in that
    // order.
    val (notReady, saved) = sent("topCapture").drop(1)
    assertEquals("camera_not_ready", notReady.getString("error"))
    // The saved JPEG is stored in cacheDir/captures and decodes 640 px wide.
    val photo = File(saved.getString("uri")!!.removePrefix("file://"))
    assertEquals(photo.parentFile, File(app.cacheDir, "captures"))
    val jpeg = photo.readBytes()
    assertEquals(640, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size).width)
    photo.parentFile!!.deleteRecursively()
    // A plain file now occupies the captures path, so the next capture reports an empty uri and a
    // non-empty error.
    File(app.cacheDir, "captures").writeText("") // a photo can't be written now
    vm.updateProperties(cam, mapOf("captureNonce" to 3.0))
    waitFor { sent("topCapture").size == 4 }
    assertEquals("", sent("topCapture")[3].getString("uri"))
    assertTrue(sent("topCapture")[3].getString("error")!!.isNotEmpty())

    val t0 = System.currentTimeMillis()
    // Frames stream at most once per 100 ms interval, plus one; each payload is Base64 WebP whose
    // RIFF header holds WEBP at bytes 8..11, and it is scaled to a height of 96.
    vm.updateProperties(cam, mapOf("streaming" to true, "streamSize" to 96.0, "streamIntervalMs" to 100.0, "streamQuality" to 50.0))
    waitFor { sent("topFrame").size >= 3 }
    val frames = sent("topFrame")
    assertTrue(frames.size <= (System.currentTimeMillis() - t0) / 100 + 1)
    val webp = Base64.decode(frames[0].getString("base64"), Base64.NO_WRAP)
    assertEquals("WEBP", String(webp, 8, 4))
    assertEquals(96, BitmapFactory.decodeByteArray(webp, 0, webp.size).height)
    // Replacing the content view detaches the camera view.
    activity.setContentView(View(activity))
  }

  @Test fun secureStoreReadsBackDropsTamperedAndDeletes() {
    val m = ctx.getNativeModule("InkSystemModule") as InkSystemModule
    val prefs = app.getSharedPreferences("ink_secure_store", 0)
    // A stored value reads back, and an unknown key reads as null.
    assertEquals(true, call { m.secureSet("token", "s3cret", it) })
    assertEquals("s3cret", call { m.secureGet("token", it) })
    assertNull(call { m.secureGet("never", it) })
    // Entries are stored as iv:ciphertext in Base64; bumping the first ciphertext byte makes the
    // read return null and delete the entry.
    val (iv, enc) = prefs.getString("token", null)!!.split(":")
    val bytes = Base64.decode(enc, Base64.NO_WRAP).also { it[0] = (it[0] + 1).toByte() }
    prefs.edit().putString("token", iv + ":" + Base64.encodeToString(bytes, Base64.NO_WRAP)).commit()
    assertNull(call { m.secureGet("token", it) })
    assertFalse(prefs.contains("token"))
    call { m.secureSet("token", "again", it) }
    assertEquals(true, call { m.secureDelete("token", it) })
    assertNull(call { m.secureGet("token", it) })
  }

  @Test fun videoMotionSendsALumaGridOfATrack() {
    val motion = ctx.getNativeModule("InkVideoMotion") as InkVideoMotion
    (ctx.getNativeModule("WebRTCModule") as WebRTCModule).addVideoTrack("cam")
    // Starting on an unknown track id resolves to false.
    assertEquals(false, call { motion.start("missing", 8, 6, 100, it) })
    val t0 = System.currentTimeMillis()
    assertEquals(true, call { motion.start("cam", 8, 6, 100, it) })
    waitFor { sent("inkVideoMotion").size >= 3 }
    assertEquals(true, call { motion.stop(it) })
    val grids = sent("inkVideoMotion")
    // The module sends at most one grid per 100 ms, plus one, and each grid is cols × rows luma
    // bytes in Base64.
    assertTrue(grids.size <= (System.currentTimeMillis() - t0) / 100 + 1)
    assertEquals(listOf(8, 6), listOf(grids[0].getInt("cols"), grids[0].getInt("rows")))
    // The track's luma rises by one per pixel right and down: 320x240 sampled 8x6 steps 40 per cell.
    val g = Base64.decode(grids[0].getString("grid"), Base64.NO_WRAP)
    // The cell at col, row equals the first byte plus 40 × (col + row), compared as bytes, so the
    // sum wraps.
    assertEquals(List(48) { (g[0] + 40 * (it % 8 + it / 8)).toByte() }, g.toList())
    // After stop, no more events arrive within 300 ms.
    val n = JsSide.sent.size
    Thread.sleep(300)
    assertEquals(n, JsSide.sent.size)
  }
}
