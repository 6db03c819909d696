package inv.futuresolutions.ink

import android.graphics.Bitmap
import androidx.core.content.FileProvider
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReadableMap
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InkFsTest {
  private val app = RuntimeEnvironment.getApplication()
  private val fs = (app as ReactApplication).reactHost.start().getNativeModule("InkFs") as InkFs
  private val doc = "file://${app.filesDir.absolutePath}/"

  /**
   * Verbs may settle on another thread, so this polls the promise for up to 400 × 25 ms = 10 s and
   * returns it whether or not it has settled.
   */
  private fun call(block: (Promise) -> Unit): PromiseImpl {
    val p = PromiseImpl(null)
    block(p)
    repeat(400) { if (!p.isSettled) Thread.sleep(25) }
    return p
  }

  /**
   * Rethrows the rejection's cause, so a failing verb fails the test with its own error rather
   * than handing back a null value.
   */
  private fun ok(block: (Promise) -> Unit) = call(block).also { p -> p.cause?.let { throw it } }.value

  private fun map(block: (Promise) -> Unit) = (ok(block) as ReadableMap).toHashMap()

  private fun png(w: Int, h: Int) = "${doc}img.png".also {
    File(app.filesDir, "img.png").outputStream().use { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
  }

  /**
   * Clears FileProvider's static per-authority cache by reflection, so content URIs resolve
   * against this test's data directory rather than one cached by an earlier test.
   */
  @Before
  fun forgetEarlierTestsDataDir() = (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()

  @Test
  fun everyVerbFromJs() {
    assertEquals(mapOf("document" to doc, "cache" to "file://${app.cacheDir.absolutePath}/"), map { fs.dirs(it) })

    // The write creates the missing parent directory a, and the check after the read shows that no
    // b.txt.tmp sibling is left behind.
    ok { fs.write("${doc}a/b.txt", "héllo", false, it) }
    assertEquals("héllo", ok { fs.read("${doc}a/b.txt", false, it) })
    assertFalse(File(app.filesDir, "a/b.txt.tmp").exists())
    // "héllo" is 6 bytes in UTF-8 because é takes two, so size counts bytes, not characters.
    assertEquals(mapOf("exists" to true, "isDirectory" to false, "size" to 6.0), map { fs.info("${doc}a/b.txt", it) })
    ok { fs.write("${doc}a/b.txt", "AAEC/w==", true, it) }
    assertEquals("AAEC/w==", ok { fs.read("${doc}a/b.txt", true, it) })

    ok { fs.copy("${doc}a/b.txt", "${doc}c/d.bin", it) }
    assertEquals(4L, File(app.filesDir, "c/d.bin").length())
    ok { fs.mkdir("${doc}e/f", it) }
    assertEquals(mapOf("exists" to true, "isDirectory" to true), map { fs.info("${doc}e/f", it) })
    ok { fs.remove("${doc}a", it) }
    assertEquals(mapOf("exists" to false, "isDirectory" to false), map { fs.info("${doc}a/b.txt", it) })

    assertEquals("content://inv.futuresolutions.scholarsnode.inkfiles/files/c/d.bin",
      ok { fs.contentUri("${doc}c/d.bin", it) })
  }

  @Test
  fun failuresRejectWithTheirVerbCodeAndKeepTheLiveFile() {
    fun code(block: (Promise) -> Unit) = call(block).let { assertTrue(it.isRejected); it.code }
    assertEquals("inkfs_read", code { fs.read("${doc}missing.txt", false, it) })
    call { fs.write("${doc}live.txt", "old", false, it) }
    // "Q" is not valid base64, so the write rejects, and the next check shows the live file still
    // holds "old".
    assertEquals("inkfs_write", code { fs.write("${doc}live.txt", "Q", true, it) })
    assertEquals("old", File(app.filesDir, "live.txt").readText())
    assertEquals("inkfs_copy", code { fs.copy("${doc}missing.txt", "${doc}x.txt", it) })
    val outside = File(app.filesDir.parentFile, "outside.txt").apply { writeText("x") }
    assertEquals("inkfs_content_uri", code { fs.contentUri("file://${outside.path}", it) })
    assertEquals("inkfs_transcode", code { fs.transcodeImage("${doc}live.txt", "${doc}o.webp", "webp", 80, 0, it) })
  }

  @Test
  fun transcodeFormatsAndMaxDim() {
    val src = png(500, 2)
    fun run(fmt: String, maxDim: Int): List<Any?> {
      val out = map { fs.transcodeImage(src, "${doc}o.$fmt", fmt, 50, maxDim, it) }
      val head = String(File(app.filesDir, "o.$fmt").readBytes().copyOf(12), Charsets.ISO_8859_1)
      val kind = when {
        head.startsWith("\u0089PNG") -> "png"
        head.startsWith("\u00FF\u00D8") -> "jpeg"
        head.startsWith("RIFF") && head.endsWith("WEBP") -> "webp"
        else -> head
      }
      return listOf(out["mime"], kind, out["width"], out["height"])
    }
    // With maxDim 0 nothing is scaled, and 600 exceeds both sides, so 500 × 2 stays. At 100 the
    // height becomes 2 × 100 / 500 = 0.4, which comes out as 1. An empty format yields WebP, and
    // "PNG" matches regardless of case.
    assertEquals(listOf("image/png", "png", 500, 2), run("png", 0))
    assertEquals(listOf("image/png", "png", 500, 2), run("PNG", 600))
    assertEquals(listOf("image/jpeg", "jpeg", 100, 1), run("jpg", 100))
    assertEquals(listOf("image/webp", "webp", 250, 1), run("", 250))
  }
}
