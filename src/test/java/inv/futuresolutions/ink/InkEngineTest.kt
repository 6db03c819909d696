/*
 * Covers how engine output reaches the app. Starting the host seeds InkValueRegistry with view and
 * stroke values. InkEngineEvents turns engine event JSON into registry values and into a layer
 * tree published through InkDataRegistry. InkEngineGLContext keeps boot prefs in a JSON file.
 * InkHostImages decodes images and replies on the main thread, and it also encodes WebP.
 */
package inv.futuresolutions.ink

import android.app.Activity
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.view.View
import com.facebook.react.ReactApplication
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import java.io.File
import java.nio.ByteBuffer
import kotlin.math.ln
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class InkEngineTest {
  private val app = RuntimeEnvironment.getApplication()
  /**
   * Reads the current registry value for a key.
   */
  private val v = InkValueRegistry::current

  @Test fun packageSetupSeedsBindingsAndEngineEventsUpdateThem() {
    (app as ReactApplication).reactHost.start()
    val files = app.filesDir.absolutePath
    assertEquals(listOf("brushpacks", "brushpreviews", "Textures", "microtex_res").map { "$files/$it" },
      with(InkEngineResources) { listOf(bundledBrushPacksPath(), bundledBrushPreviewsPath(), bundledTexturesPath(), bundledMicroTexResPath()) })
    val dm = Resources.getSystem().displayMetrics
    val rest = listOf(dm.widthPixels / 2f, dm.heightPixels / 2f)
    // Zoom 1 seeds __viewZoomT as ln(100) / ln(1600), about 0.62; zoom 4 below gives ln(400) /
    // ln(1600), so zoom 16 would reach 1. The stroke position starts at the screen centre.
    assertEquals(listOf(1f, (ln(100.0) / ln(1600.0)).toFloat(), 0f, 0f, 0f) + rest,
      listOf("__viewZoom", "__viewZoomT", "__viewPanX", "__viewPanY", "__viewRotation", "__strokeX", "__strokeY").map(v))

    val published = ArrayList<String>()
    // A new subscriber is handed the current tree at once, the first of the five publishes counted
    // below.
    InkDataRegistry.subscribe(InkEngineEvents.LAYERS, object : InkDataRegistry.Subscriber {
      override fun onInkData(json: String) { published.add(json) }
    })
    // The layer flagged active, id 1, becomes __activeLayerId.
    InkEngineEvents.onEngineEvent("layersChanged", """[{"id":1,"active":true,"children":[{"id":5,"children":[{"id":6}]}]},{"id":2}]""")
    assertEquals(1f, v("__activeLayerId"))
    InkEngineEvents.onEngineEvent("activeLayerChanged", """{"layerId":2}""")
    // Activating the already active layer a second time publishes nothing.
    InkEngineEvents.onEngineEvent("activeLayerChanged", """{"layerId":2}""")
    // Property names are written to the tree in snake case, so blendMode becomes blend_mode.
    InkEngineEvents.onEngineEvent("layerPropertyChanged", """{"layerId":2,"property":"blendMode","value":"multiply"}""")
    // itemId names the node to patch, here 6, nested two levels under layer 1; an unknown id 9 and
    // an event with no value publish nothing.
    InkEngineEvents.onEngineEvent("itemPropertyChanged", """{"itemId":6,"id":1,"property":"opacity","value":0.5}""")
    InkEngineEvents.onEngineEvent("itemPropertyChanged", """{"id":9,"property":"opacity","value":1}""")
    InkEngineEvents.onEngineEvent("layerPropertyChanged", """{"layerId":2,"property":"opacity"}""")
    assertEquals(2f, v("__activeLayerId"))
    assertEquals(5, published.size) // replay, layersChanged, one activation and two patches
    val tree = JSONArray(published.last())
    assertFalse(tree.getJSONObject(0).getBoolean("active"))
    assertEquals("multiply", tree.getJSONObject(1).getString("blend_mode"))
    assertEquals(0.5, tree.getJSONObject(0).getJSONArray("children").getJSONObject(0)
      .getJSONArray("children").getJSONObject(0).getDouble("opacity"), 0.0)

    // Fields that are left out, panY here, keep their values.
    InkEngineEvents.onEngineEvent("viewTransformChanged", """{"zoom":4,"panX":3,"rotation":90}""")
    assertEquals(listOf(4f, (ln(400.0) / ln(1600.0)).toFloat(), 3f, 0f, 90f),
      listOf("__viewZoom", "__viewZoomT", "__viewPanX", "__viewPanY", "__viewRotation").map(v))
    InkEngineEvents.onEngineEvent("strokePos", """{"x":10,"y":20}""")
    InkEngineEvents.onEngineEvent("strokeStateChanged", """{"isDrawing":true}""")
    assertEquals(listOf(1f, 10f, 20f), listOf("__strokeActive", "__strokeX", "__strokeY").map(v))
    // Input that isn't JSON clears the stroke: active goes to 0 and the position goes back to the
    // centre.
    InkEngineEvents.onEngineEvent("strokeStateChanged", "not json")
    assertEquals(listOf(0f) + rest, listOf("__strokeActive", "__strokeX", "__strokeY").map(v))
  }

  @Test fun bootPrefsAndTheSurfaceRefreshRate() {
    // With no prefs file the backend is webgl, and unreadable JSON leaves lowLatencyEnabled true.
    val file = InkEngineGLContext.bootPrefsFile(app)
    assertEquals("webgl", InkEngineGLContext.renderBackend(app))
    file.writeText("{broken")
    assertTrue(InkEngineGLContext.lowLatencyEnabled(app))
    file.writeText("""{"keep":1}""")
    // Writing the backend keeps unknown keys such as keep and appends renderBackend.
    InkEngineGLContext.setRenderBackend(app, "webgpu")
    assertEquals("""{"keep":1,"renderBackend":"webgpu"}""", file.readText())
    assertFalse(InkEngineGLContext.lowLatencyEnabled(app))

    val host = (app as ReactApplication).reactHost
    val ctx = host.start()
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    @Suppress("UNCHECKED_CAST") val vm = host.getViewManager("InkSurface") as ViewManager<View, Any?>
    // Mounting the surface sets the window's preferred refresh rate.
    activity.setContentView(vm.createView(1, ThemedReactContext(ctx, activity, 1)))
    // The window asks for the display's top rate (120 Hz when the display lists no modes).
    val top = activity.windowManager.defaultDisplay.supportedModes.maxOfOrNull { it.refreshRate } ?: 120f
    assertEquals(top, activity.window.attributes.preferredRefreshRate)
  }

  @Test fun hostImagesDecodeToStraightRgbaOnTheMainThread() {
    val png = File(app.cacheDir, "a.png")
    val bmp = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888).apply { setPixel(0, 0, Color.argb(128, 255, 0, 0)) }
    png.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    val missing = File(app.cacheDir, "none.webp").path
    // The replies come on the main thread, so none appear within 100 ms until the looper is idled;
    // the loop idles it for up to about 5 s.
    InkHostImages.requestImage(png.path)
    InkHostImages.requestImage(missing)
    // The engine stand-in logs each reply it is handed.
    val replies = { ShadowLog.getLogsForTag("ReactNativeInk").map { it.msg } }
    Thread.sleep(100)
    assertEquals(0, replies().size)
    for (i in 0 until 500) {
      shadowOf(Looper.getMainLooper()).idle()
      if (replies().size == 2) break
      Thread.sleep(10)
    }
    // The straight pixel in this platform's ARGB_8888 byte order (BGRA under Robolectric, RGBA on a device).
    val straight = ByteBuffer.allocate(4).also {
      Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).apply { isPremultiplied = false; setPixel(0, 0, bmp.getPixel(0, 0)) }.copyPixelsToBuffer(it)
    }.array().joinToString("") { "%02x".format(it) }
    // A PNG is answered with its size and its straight, unpremultiplied first pixel; a missing
    // file is answered with 0x0 and a zero pixel, and the failure is logged.
    assertEquals(listOf("provide ${png.path} 2x1 first=$straight", "provide $missing 0x0 first=00000000"), replies())
    assertTrue(ShadowLog.getLogsForTag("InkHostImages").any { it.msg == "decode failed: $missing" })

    // One opaque green pixel in RGBA byte order encodes to WebP and decodes as green; asking for a
    // 2×2 size over the same 4-byte buffer returns null.
    val rgba = ByteBuffer.allocateDirect(4).put(byteArrayOf(0, -1, 0, -1))
    val webp = InkHostImages.encodeWebP(rgba, 1, 1, 500, true)!!
    assertEquals(Color.GREEN, BitmapFactory.decodeByteArray(webp, 0, webp.size).getPixel(0, 0))
    assertNull(InkHostImages.encodeWebP(rgba, 2, 2, 80, false))
  }
}
