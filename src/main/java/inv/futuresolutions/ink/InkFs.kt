package inv.futuresolutions.ink

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.util.Base64
import androidx.core.content.FileProvider
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Filesystem primitives exposed to JS as a native module.
 *
 * Every JS-visible location is a `file://` URI with an absolute path on
 * this device; `contentUri` maps such a path to a `content://` URI through
 * the app's `<packageName>.inkfiles` FileProvider.
 */
@ReactModule(name = InkFs.NAME)
class InkFs(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    /** `file://` URI (or bare absolute path) → the File it names. */
    private fun fileOf(uri: String): File =
        File(if (uri.startsWith("file://")) (Uri.parse(uri).path ?: uri.removePrefix("file://")) else uri)

    override fun getName(): String = NAME

    @ReactMethod
    fun info(uri: String, promise: Promise) = promise.guard("inkfs_info") {
        val file = fileOf(uri)
        val out = Arguments.createMap()
        out.putBoolean("exists", file.exists())
        out.putBoolean("isDirectory", file.isDirectory)
        // Only regular files get `size`, so directories and missing paths leave the key out rather
        // than reporting 0; the Long length becomes a Double because bridge numbers are doubles.
        if (file.isFile) out.putDouble("size", file.length().toDouble())
        promise.resolve(out)
    }

    @ReactMethod
    fun read(uri: String, base64: Boolean, promise: Promise) = promise.guard("inkfs_read") {
        // Reads the whole file into memory; a missing or unreadable file throws, and `guard`
        // rejects with `inkfs_read`.
        val bytes = fileOf(uri).readBytes()
        promise.resolve(
            if (base64) Base64.encodeToString(bytes, Base64.NO_WRAP)
            else String(bytes, Charsets.UTF_8),
        )
    }

    @ReactMethod
    fun write(uri: String, contents: String, base64: Boolean, promise: Promise) =
        promise.guard("inkfs_write") {
            val file = fileOf(uri)
            // The Boolean result of mkdirs is ignored; if the directory still cannot be created,
            // the tmp write below throws instead.
            file.parentFile?.mkdirs()
            // Atomic: write a same-directory `.tmp`, then rename it over the
            // target, so an interrupted write never truncates the live file.
            val tmp = File(file.parentFile, "${file.name}.tmp")
            tmp.writeBytes(
                if (base64) Base64.decode(contents, Base64.DEFAULT)
                else contents.toByteArray(Charsets.UTF_8),
            )
            // renameTo can fail when the target already exists, so the target is deleted and the
            // rename retried once; a second failure makes `check` throw, which `guard` turns into
            // a rejection.
            if (!tmp.renameTo(file)) {
                file.delete()
                check(tmp.renameTo(file)) { "rename failed: ${file.path}" }
            }
            promise.resolve(null)
        }

    @ReactMethod
    fun remove(uri: String, promise: Promise) = promise.guard("inkfs_remove") {
        // The Boolean result is not checked, so this resolves whether or not anything was deleted,
        // including for a path that does not exist.
        fileOf(uri).deleteRecursively()
        promise.resolve(null)
    }

    @ReactMethod
    fun copy(src: String, dst: String, promise: Promise) = promise.guard("inkfs_copy") {
        val to = fileOf(dst)
        to.parentFile?.mkdirs()
        // Overwrites an existing target; a missing source throws, and a directory source yields
        // only an empty directory at `dst`.
        fileOf(src).copyTo(to, overwrite = true)
        promise.resolve(null)
    }

    @ReactMethod
    fun mkdir(uri: String, promise: Promise) = promise.guard("inkfs_mkdir") {
        // mkdirs returns false when the directory already exists, which is ignored, so repeated
        // calls resolve.
        fileOf(uri).mkdirs()
        promise.resolve(null)
    }

    @ReactMethod
    fun contentUri(uri: String, promise: Promise) = promise.guard("inkfs_content_uri") {
        val ctx: Context = reactApplicationContext
        // The authority must match a FileProvider declared for this package; a file outside its
        // configured paths makes getUriForFile throw, rejecting with `inkfs_content_uri`.
        val auth = ctx.packageName + ".inkfiles"
        val content = FileProvider.getUriForFile(ctx, auth, fileOf(uri))
        promise.resolve(content.toString())
    }

    /**
     * Decode [src] (a `file://` or `content://` image URI), downscale to
     * fit [maxDim], re-encode to [format] (png, jpeg/jpg, anything else
     * webp) at [quality], and write [dst] — on a background thread.
     */
    @ReactMethod
    fun transcodeImage(src: String, dst: String, format: String, quality: Int, maxDim: Int, promise: Promise) {
        // A fresh thread per call keeps decode and encode off the calling thread, so this method
        // catches its own errors instead of going through `guard`.
        Thread({
            try {
                val source = if (src.startsWith("content://")) {
                    ImageDecoder.createSource(reactApplicationContext.contentResolver, Uri.parse(src))
                } else {
                    ImageDecoder.createSource(fileOf(src))
                }
                val bmp = ImageDecoder.decodeBitmap(source) { decoder, info, _ ->
                    decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
                    val w = info.size.width
                    val h = info.size.height
                    // A maxDim of zero or less turns scaling off. The factor comes from the longer
                    // side, which keeps the aspect ratio: 4000x3000 with maxDim 1000 gives f=0.25
                    // and 1000x750. `max(1, ...)` stops a thin image collapsing: 5000x2 gives
                    // 1000x0.4, which rounds to 0 and is raised to 1.
                    if (maxDim > 0 && (w > maxDim || h > maxDim)) {
                        val f = maxDim.toFloat() / max(w, h)
                        decoder.setTargetSize(
                            max(1, (w * f).roundToInt()),
                            max(1, (h * f).roundToInt()),
                        )
                    }
                }
                // Matching ignores case, and any other value, including "webp", selects lossy
                // WebP.
                val fmt = when (format.lowercase()) {
                    "png" -> Bitmap.CompressFormat.PNG
                    "jpeg", "jpg" -> Bitmap.CompressFormat.JPEG
                    else -> Bitmap.CompressFormat.WEBP_LOSSY
                }
                // The MIME type is derived from the chosen format, so it always matches the bytes
                // written.
                val mime = when (fmt) {
                    Bitmap.CompressFormat.PNG -> "image/png"
                    Bitmap.CompressFormat.JPEG -> "image/jpeg"
                    else -> "image/webp"
                }
                val out = fileOf(dst)
                out.parentFile?.mkdirs()
                val tmp = File(out.parentFile, "${out.name}.tmp")
                // Quality is clamped to 1–100; PNG ignores it.
                FileOutputStream(tmp).use { stream ->
                    bmp.compress(fmt, quality.coerceIn(1, 100), stream)
                }
                // Same rename-over fallback as in `write`.
                if (!tmp.renameTo(out)) {
                    out.delete()
                    check(tmp.renameTo(out)) { "rename failed: ${out.path}" }
                }
                val result = Arguments.createMap()
                result.putString("uri", dst)
                result.putString("mime", mime)
                // Dimensions are read from the decoded bitmap, so they are the values after
                // downscaling.
                result.putInt("width", bmp.width)
                result.putInt("height", bmp.height)
                result.putDouble("size", out.length().toDouble())
                bmp.recycle()
                promise.resolve(result)
            } catch (t: Throwable) {
                // Decode, write and rename failures all reject here with `inkfs_transcode`.
                promise.reject("inkfs_transcode", t)
            }
        }, "ink-transcode").start()
    }

    @ReactMethod
    fun dirs(promise: Promise) = promise.guard("inkfs_dirs") {
        val out = Arguments.createMap()
        // The trailing slash lets JS append a file name directly; filesDir is the app's private
        // internal storage.
        out.putString("document", "file://${reactApplicationContext.filesDir.absolutePath}/")
        out.putString("cache", "file://${reactApplicationContext.cacheDir.absolutePath}/")
        promise.resolve(out)
    }

    /**
     * Shared by the annotation and getName, so the JS module name is "InkFs".
     */
    companion object { const val NAME = "InkFs" }
}

/** Reject with the throwable on any failure — one shape for all verbs. */
private inline fun Promise.guard(code: String, block: () -> Unit) {
    // Inline, so the block's own resolve runs inside this try; any Throwable, Errors included,
    // becomes a rejection under the given code.
    try {
        block()
    } catch (t: Throwable) {
        reject(code, t)
    }
}
