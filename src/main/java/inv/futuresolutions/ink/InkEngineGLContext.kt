package inv.futuresolutions.ink


import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.util.Log
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager

import java.io.File
import java.lang.reflect.Method

import org.json.JSONException
import org.json.JSONObject


/**
 * Boot-prefs storage plus display/surface refresh-rate requests and reflective Surface helpers.
 */
internal object InkEngineGLContext {
    private const val TAG = "InkEngineGLContext"

    /// Render backend identifiers stored in boot prefs.
    const val BACKEND_GLES = "webgl"
    const val BACKEND_WEBGPU = "webgpu"

    /// False when the WebGPU backend is selected.
    fun lowLatencyEnabled(context: Context): Boolean =
        renderBackend(context) != BACKEND_WEBGPU

    /// Selected render backend from boot prefs, defaulting to WebGL.
    fun renderBackend(context: Context): String =
        readBootPrefs(context).optString("renderBackend", BACKEND_GLES)

    // - Boot prefs (ink_boot_prefs.json) -

    private const val BOOT_PREFS_FILE = "ink_boot_prefs.json"

    fun bootPrefsFile(context: Context): File = File(context.filesDir, BOOT_PREFS_FILE)

    /// Best-effort: malformed/absent file → empty object (every reader has a default).
    fun readBootPrefs(context: Context): JSONObject =
        try {
            val f = bootPrefsFile(context)
            // An absent path or a directory yields empty prefs rather than an error.
            if (f.isFile) JSONObject(f.readText()) else JSONObject()
        } catch (e: Throwable) {
            Log.w(TAG, "bootPrefs unreadable — using defaults", e)
            JSONObject()
        }

    /**
     * Shallow merge: patch keys overwrite stored ones and other stored keys are kept. Failures are
     * only logged, so callers cannot tell whether the write happened.
     */
    fun writeBootPrefs(context: Context, patch: JSONObject) {
        try {
            val merged = readBootPrefs(context)
            val keys = patch.keys()
            while (keys.hasNext()) {
                val k = keys.next()
                merged.put(k, patch.get(k))
            }
            val file = bootPrefsFile(context)
            // Write to a temp file and rename it over the target; if the rename fails, write the
            // target directly and drop the temp file.
            val tmp = File(file.parentFile, "$BOOT_PREFS_FILE.tmp")
            tmp.writeText(merged.toString())
            if (!tmp.renameTo(file)) {
                file.writeText(merged.toString())
                tmp.delete()
            }
        } catch (e: Throwable) {
            Log.w(TAG, "bootPrefs write failed", e)
        }
    }

    /**
     * writeBootPrefs swallows its own errors, so a JSONException can only come from building the
     * patch.
     */
    @Throws(JSONException::class)
    fun setRenderBackend(context: Context, backend: String) {
        writeBootPrefs(context, JSONObject().put("renderBackend", backend))
    }

    /// Request the display's highest refresh rate for this Activity's window. Best-effort: on
    /// failure the window stays at its default rate.
    fun requestFullRefreshRate(view: View) {
        try {
            // Walks the ContextWrapper chain to the hosting Activity. The sequence ends when a
            // context is not a wrapper; with no Activity found, the window is left unchanged.
            val activity = generateSequence(view.context) { (it as? ContextWrapper)?.baseContext }
                .filterIsInstance<Activity>()
                .firstOrNull()
            val window = activity?.window ?: return
            val params: WindowManager.LayoutParams = window.attributes
            // Prefer the highest-refresh-rate mode at the current resolution.
            val display = view.display
            // Only modes at the current physical resolution are kept, so the switch changes
            // refresh rate and not resolution. A null display gives null candidates and takes the
            // fallback.
            val candidates = display?.supportedModes?.filter { mode ->
                display != null &&
                    mode.physicalWidth == display.mode.physicalWidth &&
                    mode.physicalHeight == display.mode.physicalHeight
            }
            val best = candidates?.maxByOrNull { it.refreshRate }
            if (best != null) {
                params.preferredDisplayModeId = best.modeId
                params.preferredRefreshRate = best.refreshRate  // also persist the rate hint
                window.attributes = params
                Log.i(TAG, "requested displayMode id=${best.modeId} @${best.refreshRate}Hz")
                return
            }
            // Fallback (no matching mode): just hint the top rate.
            val top = display?.supportedModes?.maxOfOrNull { it.refreshRate } ?: 120f
            params.preferredRefreshRate = top
            window.attributes = params
            Log.i(TAG, "requested preferredRefreshRate=$top")
        } catch (t: Throwable) {
            Log.w(TAG, "preferredRefreshRate request failed (staying at default)", t)
        }
    }

    /// Surface generation id via reflection, or -1 when unavailable.
    fun surfaceGeneration(surface: Surface): Int =
        try {
            (generationIdMethod?.invoke(surface) as? Int) ?: -1
        } catch (_: Throwable) {
            -1
        }

    /// Hidden Surface API used to bound how long a buffer dequeue may block.
    private val dequeueTimeoutMethod: Method? =
        runCatching {
            // getDeclaredMethod also finds non-public methods. It is resolved once, and null makes
            // boundDequeueWait a no-op.
            Surface::class.java.getDeclaredMethod("setDequeueTimeout", Long::class.javaPrimitiveType)
        }.getOrElse {
            Log.w(TAG, "Surface.setDequeueTimeout unavailable — unbounded dequeue waits", it)
            null
        }

    /**
     * Null makes surfaceGeneration always return -1.
     */
    private val generationIdMethod: Method? =
        runCatching { Surface::class.java.getMethod("getGenerationId") }.getOrElse {
            Log.w(TAG, "Surface.getGenerationId unavailable — silent-replace watchdog off", it)
            null
        }

    /// Bounds the dequeue wait when the hidden API is available. Best-effort.
    fun boundDequeueWait(surface: Surface) {
        try {
            // The value is passed unchanged to the hidden method.
            dequeueTimeoutMethod?.invoke(surface, 4_000_000_000L)
        } catch (t: Throwable) {
            Log.w(TAG, "setDequeueTimeout failed", t)
        }
    }

    fun requestSurfaceFrameRate(view: SurfaceView, holder: SurfaceHolder) {
        try {
            // Surface.setFrameRate exists only from API 30 (R).
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
            val surface = holder.surface ?: return
            // A released surface is skipped rather than hinted.
            if (!surface.isValid) return
            val top = view.display?.supportedModes?.maxOfOrNull { it.refreshRate } ?: 120f
            // Surface frame rate is a separate hint from the window's preferred display mode.
            holder.surface.setFrameRate(top, Surface.FRAME_RATE_COMPATIBILITY_DEFAULT)
            Log.i(TAG, "requested surface frameRate=$top")
        } catch (t: Throwable) {
            Log.w(TAG, "surface setFrameRate failed (staying at default)", t)
        }
    }
}
