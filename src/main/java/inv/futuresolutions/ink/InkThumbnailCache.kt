/*
 * Holds the latest layer thumbnails and brush previews as bitmaps built from RGBA bytes that
 * native code pushes in, and tells subscribed listeners when an entry changes. The init block
 * loads the native library on first use of the object, before install or any push can run. Both
 * maps and both listener lists are guarded by the object's monitor. Listener callbacks run outside
 * the monitor, on whichever thread made the push.
 */
package inv.futuresolutions.ink

import android.graphics.Bitmap
import android.util.Log
import java.nio.ByteBuffer

object InkThumbnailCache {

    @JvmStatic
    external fun nativeInstallThumbnailBridge()

    interface Listener {
        fun onThumbnailUpdated(layerId: Int)
    }

    private var installed = false
    private val bitmaps = HashMap<Int, Bitmap>()
    private val listeners = ArrayList<Listener>(2)

    interface BrushListener {
        fun onBrushPreviewUpdated(brushId: String)
    }

    // Brush previews use the same push path as layer thumbnails, keyed separately.
    private val brushBitmaps = HashMap<String, Bitmap>()
    private val brushListeners = ArrayList<BrushListener>(4)

    @JvmStatic
    fun install() {
        // The flag is set before the native call, so a failed install is logged and never retried.
        if (installed) return
        installed = true
        try {
            nativeInstallThumbnailBridge()
        } catch (t: Throwable) {
            Log.e("InkThumbnailCache", "nativeInstallThumbnailBridge failed", t)
        }
    }

    /** Called from native code with an RGBA snapshot of a layer. */
    @JvmStatic
    fun onThumbnailRgba(layerId: Int, w: Int, h: Int, bytes: ByteArray) {
        // Rejects bad sizes and short buffers: a 10x10 frame needs at least 400 bytes, 4 per
        // pixel, and any extra bytes are left unread.
        if (w <= 0 || h <= 0 || bytes.size < w * h * 4) return
        val bmp: Bitmap = try {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                .also { it.copyPixelsFromBuffer(ByteBuffer.wrap(bytes)) }
        } catch (t: Throwable) {
            Log.e("InkThumbnailCache", "Bitmap build failed for layer $layerId", t)
            return
        }
        // Stores the bitmap in place of any earlier one for the layer and copies the listener list
        // under the lock. Callbacks then run unlocked and may subscribe or unsubscribe without
        // disturbing the loop.
        val snapshot = synchronized(this) {
            bitmaps[layerId] = bmp
            listeners.toList()
        }
        for (l in snapshot) l.onThumbnailUpdated(layerId)
    }

    /** Called from native code with an RGBA brush preview. */
    @JvmStatic
    fun onBrushPreviewRgba(brushId: String, w: Int, h: Int, bytes: ByteArray) {
        if (w <= 0 || h <= 0 || bytes.size < w * h * 4) return
        val bmp: Bitmap = try {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                .also { it.copyPixelsFromBuffer(ByteBuffer.wrap(bytes)) }
        } catch (t: Throwable) {
            Log.e("InkThumbnailCache", "Bitmap build failed for brush $brushId", t)
            return
        }
        val snapshot = synchronized(this) {
            brushBitmaps[brushId] = bmp
            brushListeners.toList()
        }
        for (l in snapshot) l.onBrushPreviewUpdated(brushId)
    }

    fun getBrush(brushId: String): Bitmap? = synchronized(this) { brushBitmaps[brushId] }

    fun subscribeBrush(l: BrushListener) {
        synchronized(this) { if (l !in brushListeners) brushListeners.add(l) }
    }

    fun unsubscribeBrush(l: BrushListener): Boolean = synchronized(this) { brushListeners.remove(l) }

    fun get(layerId: Int): Bitmap? = synchronized(this) { bitmaps[layerId] }

    /**
     * Re-notifies listeners if a bitmap for [layerId] is already cached.
     */
    fun pull(layerId: Int) {
        val snapshot = synchronized(this) {
            // This returns from pull itself and releases the lock, so nothing is notified for a
            // layer that has no bitmap yet.
            if (layerId !in bitmaps) return
            listeners.toList()
        }
        for (l in snapshot) l.onThumbnailUpdated(layerId)
    }

    fun subscribe(l: Listener) {
        synchronized(this) { if (l !in listeners) listeners.add(l) }
    }

    fun unsubscribe(l: Listener): Boolean = synchronized(this) { listeners.remove(l) }

    init {
        System.loadLibrary("ReactNativeInk")
    }
}
