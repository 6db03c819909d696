package inv.futuresolutions.ink

import android.content.Context
import android.content.res.AssetManager

/**
 * Installs the engine's bundled resources through the native library and exposes the
 * extracted asset directories.
 */
internal object InkEngineResources {
    /**
     * Runs on first access to this object, so the library is loaded before any external method can
     * be called.
     */
    init {
        // Load the native engine library.
        System.loadLibrary("ReactNativeInk")
    }

    // Extracted asset dirs under filesDir; "" when bootstrap hasn't run yet.
    @JvmStatic fun bundledBrushPacksPath(): String = extractedDir("brushpacks")
    @JvmStatic fun bundledBrushPreviewsPath(): String = extractedDir("brushpreviews")
    @JvmStatic fun bundledTexturesPath(): String = extractedDir("Textures")
    @JvmStatic fun bundledMicroTexResPath(): String = extractedDir("microtex_res")
    private fun extractedDir(subdir: String): String =
        if (filesDirPath.isEmpty()) "" else "$filesDirPath/$subdir"

    /**
     * Volatile so the path written by bootstrap is visible to threads reading the asset dirs.
     */
    @Volatile private var filesDirPath: String = ""

    @JvmStatic
    fun bootstrap(context: Context) {
        filesDirPath = context.filesDir.absolutePath
        // installStamp = lastUpdateTime:versionCode
        val stamp = try {
            val pi = context.packageManager.getPackageInfo(context.packageName, 0)
            "${pi.lastUpdateTime}:${pi.longVersionCode}"
        } catch (_: Throwable) {
            ""
        }
        // Not guarded. A native failure propagates and skips the prewarm, calibration and installs
        // below.
        nativeBootstrap(context.assets, filesDirPath, stamp)
        // Pre-warm the engine's asset caches.
        try { nativePrewarmAssets() } catch (_: Throwable) { /* best-effort */ }

        // Feed the physical-cm axis: cssPxPerCm = xdpi / density / 2.54.
        val metrics = context.resources.displayMetrics
        // A zero density would divide by zero. Example: xdpi 420, density 2.625 → 420 / 2.625 /
        // 2.54 ≈ 62.99.
        val density = if (metrics.density > 0f) metrics.density else 1f
        val xdpi = metrics.xdpi
        if (xdpi > 0f) {
            try { nativeSetCmCalibration(xdpi.toDouble() / density / 2.54) } catch (_: Throwable) { /* best-effort */ }
        }
        // Installed only after the native bootstrap has succeeded.
        InkEngineEvents.install()
        InkThumbnailCache.install()
        InkHostImages.install()
    }

    @JvmStatic external fun nativeBootstrap(assetManager: AssetManager, filesDir: String, installStamp: String)
    /** Pre-warms the engine's asset caches. */
    @JvmStatic external fun nativePrewarmAssets()
    @JvmStatic external fun nativeSetCmCalibration(cssPxPerCm: Double)
}
