/*
 * Exercises the system native module against Robolectric's shadows. It covers vibration and
 * haptics, document and image pickers, the save dialog, power-save state, the clipboard, pinned
 * shortcuts, viewer and share intents, the secure screen and the system bars. Calls that need an
 * activity reject or resolve false until the lazy activity is touched. After that, picker and save
 * calls start an activity for a result, and answer() plays a result back so the pending promise
 * can settle. Files cross to other apps as FileProvider content URIs.
 */
package inv.futuresolutions.ink

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.PowerManager
import android.os.Vibrator
import android.provider.MediaStore
import android.view.WindowInsetsController
import android.view.WindowManager.LayoutParams
import androidx.core.content.FileProvider
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReadableArray
import inv.futuresolutions.scholarsnode.MainActivity
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InkSystemModuleTest {
  private val app = RuntimeEnvironment.getApplication()
  private val ctx = (app as ReactApplication).reactHost.start()
  private val sys = ctx.getNativeModule("InkSystemModule") as InkSystemModule
  /**
   * Created only on first access, so a test can first check how the module behaves with no
   * activity.
   */
  private val activity: Activity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }

  /**
   * Polls for up to 400 × 25 ms = 10 s and returns the promise whether or not it has settled.
   */
  private fun PromiseImpl.await() = apply { repeat(400) { if (!isSettled) Thread.sleep(25) } }

  /** A call whose promise settles later, when the activity it started answers. */
  private fun pending(block: (Promise) -> Unit) = PromiseImpl(null).also(block)

  private fun call(block: (Promise) -> Unit) = pending(block).await()

  private fun ok(block: (Promise) -> Unit) = call(block).also { p -> p.cause?.let { throw it } }.value

  /**
   * Strings are pushed as strings; every other value must be a Number and goes in as a double.
   */
  private fun array(vararg v: Any) = JavaOnlyArray().apply { for (x in v) if (x is String) pushString(x) else pushDouble((x as Number).toDouble()) }

  /**
   * Clears FileProvider's static per-authority cache by reflection, so each test's content URIs
   * resolve against its own data directory.
   */
  @Before
  fun forgetEarlierTestsDataDir() = (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()

  /** A file of the app, as a provider serves it to another app. */
  private fun shared(name: String, bytes: ByteArray): Uri {
    val f = File(app.filesDir, name).apply { writeBytes(bytes) }
    // The authority is the package name followed by ".inkfiles".
    return FileProvider.getUriForFile(app, "${app.packageName}.inkfiles", f)
  }

  private fun pngBytes(w: Int, h: Int) =
    java.io.ByteArrayOutputStream().also { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()

  /** The activity the module started for a result answers with [data]; returns the request's intent. */
  private fun answer(resultCode: Int, data: Intent?): Intent {
    // Takes the request the module last started for a result and replays the answer into the
    // activity, which settles the pending promise.
    val started = shadowOf(activity).nextStartedActivityForResult
    shadowOf(activity).receiveResult(started.intent, resultCode, data)
    return started.intent
  }

  @Test
  fun vibrateAndHaptics() {
    val vib = shadowOf(app.getSystemService(Vibrator::class.java))
    assertEquals(true, ok { sys.vibrate(array(50, 100, 50), it) })
    // The pattern gains a leading 0, so the first pulse starts at once.
    assertArrayEquals(longArrayOf(0, 50, 100, 50), vib.pattern)
    assertEquals(true, ok { sys.vibrate(array(12.7), it) })
    assertEquals(false, ok { sys.vibrate(array(), it) })
    // An empty pattern, or one of zeros, resolves false rather than failing, while a negative
    // duration rejects with EVIBRATE.
    assertEquals(false, ok { sys.vibrate(array(0), it) })
    assertEquals("EVIBRATE", call { sys.vibrate(array(50, -5), it) }.code)
    // Every kind resolves true, including the unknown "other".
    for (kind in listOf("success", "double", "tick", "click", "error", "heavy", "warning", "other")) {
      assertEquals(kind, true, ok { sys.performHaptic(kind, it) })
    }
    vib.setHasVibrator(false)
    assertEquals(false, ok { sys.vibrate(array(50), it) })
    assertEquals(false, ok { sys.performHaptic("tick", it) })
  }

  @Test
  fun pickersCopyTheResultIntoTheCache() {
    // Touching the lazy activity creates it, so the pickers have one to start from.
    activity
    val docs = pending { sys.pickDocuments(array("application/pdf", "text/plain"), true, it) }
    val clip = ClipData.newRawUri("", shared("a.pdf", byteArrayOf(1, 2, 3))).apply { addItem(ClipData.Item(shared("b.txt", "hi".toByteArray()))) }
    val docIntent = answer(Activity.RESULT_OK, Intent().apply { clipData = clip })
    assertEquals(Intent.ACTION_OPEN_DOCUMENT, docIntent.action)
    assertArrayEquals(arrayOf("application/pdf", "text/plain"), docIntent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES))
    docs.await()
    val picked = (docs.value as ReadableArray).toArrayList().map { it as Map<*, *> }
    // Names and byte sizes come through the provider: the 3 bytes written, and 2 for "hi".
    assertEquals(listOf("a.pdf" to 3.0, "b.txt" to 2.0), picked.map { it["name"] to it["size"] })
    val copy = File(Uri.parse(picked[1]["uri"] as String).path!!)
    // Each picked item is copied into cache/ink_picked and returned as a file URI pointing at that
    // copy.
    assertTrue(copy.path, copy.startsWith(File(app.cacheDir, "ink_picked")))
    assertEquals("hi", copy.readText())

    val images = pending { sys.pickImages(false, it) }
    assertEquals(MediaStore.ACTION_PICK_IMAGES, answer(Activity.RESULT_OK, Intent().setData(shared("p.png", pngBytes(30, 20)))).action)
    images.await()
    val image = ((images.value as ReadableArray).getMap(0)).toHashMap()
    // Images also report their decoded width and height, here 30 × 20.
    assertEquals(listOf("p.png", 30, 20), listOf(image["name"], image["width"], image["height"]))
  }

  @Test
  fun pickerCancelBusyAndNoActivity() {
    // With no activity yet, both calls reject with ENOACT.
    assertEquals("ENOACT", pending { sys.pickImages(true, it) }.code)
    assertEquals("ENOACT", call { sys.saveFileDialog("x", "x.png", it) }.code)
    activity
    val first = pending { sys.pickDocuments(array("image/png"), false, it) }
    // A second picker started while the first is pending is rejected with EBUSY.
    assertEquals("EBUSY", pending { sys.pickImages(true, it) }.code)
    // With one MIME type, the request's type is that type. A cancelled picker resolves an empty
    // array, and so does the OK answer without data below.
    assertEquals("image/png", answer(Activity.RESULT_CANCELED, null).type)
    assertEquals(0, (first.value as ReadableArray).size())
    val second = pending { sys.pickImages(true, it) }
    answer(Activity.RESULT_OK, null)
    assertEquals(0, (second.value as ReadableArray).size())
  }

  @Test
  fun saveFileDialogCopiesToTheChosenDocument() {
    activity
    val src = File(app.cacheDir, "drawing.png").apply { writeText("new") }
    val dest = shared("chosen.png", "older and longer".toByteArray())
    val saved = pending { sys.saveFileDialog("file://${src.path}", "Sketch.PNG", it) }
    val intent = answer(Activity.RESULT_OK, Intent().setData(dest))
    // The MIME type comes from the name's extension regardless of case, so "Sketch.PNG" gives
    // image/png.
    assertEquals(listOf(Intent.ACTION_CREATE_DOCUMENT, "image/png", "Sketch.PNG"), listOf(intent.action, intent.type, intent.getStringExtra(Intent.EXTRA_TITLE)))
    saved.await()
    assertEquals(dest.toString(), saved.value)
    // The destination ends up holding exactly the new content, with none of the longer old text
    // left behind.
    assertEquals("new", File(app.filesDir, "chosen.png").readText())

    val cancelled = pending { sys.saveFileDialog(src.path, "a", it) }
    assertEquals("EBUSY", pending { sys.saveFileDialog(src.path, "b", it) }.code)
    // A name with no extension gives application/octet-stream, and cancelling resolves an empty
    // string.
    assertEquals("application/octet-stream", answer(Activity.RESULT_CANCELED, null).type)
    assertEquals("", cancelled.value)
    val missing = pending { sys.saveFileDialog("file:///nowhere/x", "x.txt", it) }
    answer(Activity.RESULT_OK, Intent().setData(dest))
    missing.await()
    // A missing source only fails after the document has been chosen, and it rejects with ENOENT.
    assertEquals("ENOENT", missing.code)
  }

  @Test
  fun powerSaveClipboardAndPackageName() {
    assertEquals(false, ok { sys.isPowerSaveMode(it) })
    // Power-save is read live, so flipping the shadow changes the next answer.
    shadowOf(app.getSystemService(PowerManager::class.java)).setIsPowerSaveMode(true)
    assertEquals(true, ok { sys.isPowerSaveMode(it) })
    assertEquals(false, ok { sys.clipboardHasString(it) })
    assertEquals(true, ok { sys.clipboardSetString("ink text", it) })
    assertEquals(listOf(true, "ink text"), listOf(ok { sys.clipboardHasString(it) }, ok { sys.clipboardGetString(it) }))
    assertEquals("inv.futuresolutions.scholarsnode", sys.constants["packageName"])
  }

  @Test
  fun createShortcutRequestedThenExists() {
    val icon = File(app.cacheDir, "icon.png").apply { writeBytes(pngBytes(48, 48)) }
    assertEquals("requested", ok { sys.createShortcut("d1", "Drawing 1", "scholarsnode://open/d1", "file://${icon.path}", it) })
    // The same id again answers exists, and its new label is not applied: the single pinned
    // shortcut keeps "Drawing 1".
    assertEquals("exists", ok { sys.createShortcut("d1", "Other", "scholarsnode://open/d1", null, it) })
    val pinned = app.getSystemService(ShortcutManager::class.java)!!.pinnedShortcuts.single()
    assertEquals(listOf("Drawing 1", "scholarsnode://open/d1", app.packageName), listOf("${pinned.shortLabel}", pinned.intent!!.dataString, pinned.intent!!.`package`))
    assertEquals("inv.futuresolutions.scholarsnode.MainActivity", app.packageManager.resolveActivity(pinned.intent!!, 0)?.activityInfo?.name)
    val shortcuts = shadowOf(app.getSystemService(ShortcutManager::class.java))
    shortcuts.setIsRequestPinShortcutSupported(false)
    assertEquals("EUNSUPPORTED", call { sys.createShortcut("d2", "x", "scholarsnode://x", null, it) }.code)
    shortcuts.setIsRequestPinShortcutSupported(true)
  }

  @Test
  fun viewerAndShareStartWithAContentUri() {
    val file = File(app.cacheDir, "notes.pdf").apply { writeText("%PDF") }
    // A file in the cache directory is served under the provider's cache root.
    val uri = "content://inv.futuresolutions.scholarsnode.inkfiles/cache/notes.pdf"
    assertEquals(true, ok { sys.openWithViewer("file://${file.path}", "application/pdf", it) })
    val view = shadowOf(app).nextStartedActivity
    assertEquals(listOf(Intent.ACTION_VIEW, uri, "application/pdf"), listOf(view.action, view.dataString, view.type))
    // The viewer intent carries a read grant, so the receiving app can open the content URI.
    assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

    // A plain path works here as well as a file URI. The SEND intent is wrapped in a chooser, with
    // the title as its subject.
    assertEquals(true, ok { sys.shareFile(file.path, "application/pdf", "Notes", it) })
    val chooser = shadowOf(app).nextStartedActivity
    val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
    assertEquals(listOf(Intent.ACTION_CHOOSER, Intent.ACTION_SEND, uri, "Notes"),
      listOf(chooser.action, send.action, send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java).toString(), send.getStringExtra(Intent.EXTRA_SUBJECT)))

    assertEquals("ENOENT", call { sys.shareFile("/nowhere/x.pdf", "application/pdf", null, it) }.code)
    // A file in the data directory's parent lies outside every provider root, so no content URI
    // can be made and the call rejects with EOPEN.
    assertEquals("EOPEN", call { sys.openWithViewer(File(app.filesDir.parentFile, "o.pdf").apply { writeText("x") }.path, "application/pdf", it) }.code)
  }

  @Test
  fun secureScreenAndSystemBars() {
    // Before the activity exists, both calls resolve false.
    assertEquals(false, ok { sys.setSecureScreen(true, it) })
    assertEquals(false, ok { sys.setSystemBars("immersive", it) })
    val window = activity.window
    assertEquals(true, ok { sys.setSecureScreen(true, it) })
    assertTrue(window.attributes.flags and LayoutParams.FLAG_SECURE != 0)
    assertEquals(true, ok { sys.setSecureScreen(false, it) })
    assertEquals(0, window.attributes.flags and LayoutParams.FLAG_SECURE)

    // immersive makes both bars transparent and lets a swipe show them for a while; default puts
    // the default behaviour back.
    assertEquals(true, ok { sys.setSystemBars("immersive", it) })
    val bars = window.insetsController!!
    assertEquals(listOf(Color.TRANSPARENT, Color.TRANSPARENT, WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE),
      listOf(window.statusBarColor, window.navigationBarColor, bars.systemBarsBehavior))
    assertEquals(true, ok { sys.setSystemBars("default", it) })
    assertEquals(WindowInsetsController.BEHAVIOR_DEFAULT, bars.systemBarsBehavior)
  }
}
