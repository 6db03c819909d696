package inv.futuresolutions.ink

import android.graphics.Bitmap
import android.graphics.ColorSpace
import android.graphics.ImageDecoder
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.Executors

/**
 * Host-side image decode/encode for the native engine. `requestImage`
 * decodes a file off the main thread into unpremultiplied sRGB RGBA8 pixels
 * in a direct ByteBuffer and hands them to native code on the main thread.
 */
object InkHostImages {
    private const val TAG = "InkHostImages"

    // A single worker keeps at most one decode in flight.
    private val io = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "ink-host-images")
    }
    private val main = Handler(Looper.getMainLooper())

    @JvmStatic
    fun install() {
        try {
            nativeInstall()
        } catch (t: Throwable) {
            // Failure is only logged, so install never throws to its caller.
            Log.w(TAG, "install failed — engine AVIF assets will paint without textures", t)
        }
    }

    /**
     * Decodes [path] off the main thread and delivers the pixels back on the
     * UI thread; a failed decode delivers a null buffer with zero size.
     */
    @JvmStatic
    fun requestImage(path: String) {
        io.execute {
            val (rgba, w, h) = try {
                val source = ImageDecoder.createSource(File(path.removePrefix("file://")))
                val bitmap = ImageDecoder.decodeBitmap(source) { decoder, _, _ ->
                    decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
                    // The native side takes straight-alpha RGBA, so premultiplication must be
                    // disabled.
                    decoder.isUnpremultipliedRequired = true
                    decoder.setTargetColorSpace(ColorSpace.get(ColorSpace.Named.SRGB))
                }
                // The decoder may choose another config. Copying to ARGB_8888 guarantees 4 bytes
                // per pixel, matching the buffer size.
                val ensured = if (bitmap.config == Bitmap.Config.ARGB_8888) {
                    bitmap
                } else {
                    bitmap.copy(Bitmap.Config.ARGB_8888, false)
                }
                val width = ensured.width
                val height = ensured.height
                // 4 bytes per pixel. For example, 100x50 needs 20000 bytes.
                val pixels = ByteBuffer.allocateDirect(width * height * 4)
                ensured.copyPixelsToBuffer(pixels)
                // copyPixelsToBuffer advances the position, so rewind lets native code read from
                // byte 0.
                pixels.rewind()
                if (ensured !== bitmap) {
                    ensured.recycle()
                }
                bitmap.recycle()
                Triple(pixels, width, height)
            } catch (t: Throwable) {
                Log.w(TAG, "decode failed: $path", t)
                Triple(null, 0, 0)
            }
            // Posted even on failure, so every request gets exactly one reply on the main thread.
            main.post { nativeProvide(path, w, h, rgba) }
        }
    }

    /**
     * Encode unpremultiplied RGBA8 bytes to WebP with the platform encoder.
     * Quality is clamped to 1–100. Returns null on any failure.
     */
    @JvmStatic
    fun encodeWebP(
        rgba: ByteBuffer,
        width: Int,
        height: Int,
        quality: Int,
        lossless: Boolean,
    ): ByteArray? =
        try {
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // Set before copying so the bytes are stored as straight alpha.
            bitmap.setPremultiplied(false) // engine pixels are unpremultiplied RGBA
            // Copying starts at byte 0 whatever the caller's position. A buffer shorter than
            // width*height*4 throws, which returns null.
            rgba.rewind()
            bitmap.copyPixelsFromBuffer(rgba)
            // This is only an initial capacity, about 1 byte per 4 pixels (512x512 gives 65536),
            // and it grows as needed.
            val out = ByteArrayOutputStream(width * height / 4)
            val format = if (lossless) Bitmap.CompressFormat.WEBP_LOSSLESS
            else Bitmap.CompressFormat.WEBP_LOSSY
            val ok = bitmap.compress(format, quality.coerceIn(1, 100), out)
            bitmap.recycle()
            if (ok) out.toByteArray() else null
        } catch (t: Throwable) {
            Log.w(TAG, "encodeWebP failed (${width}x$height)", t)
            null
        }

    @JvmStatic private external fun nativeInstall()
    @JvmStatic private external fun nativeProvide(path: String, width: Int, height: Int, rgba: ByteBuffer?)
}
