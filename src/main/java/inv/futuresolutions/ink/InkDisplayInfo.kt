package inv.futuresolutions.ink

import android.content.Context
import android.hardware.display.DisplayManager
import android.util.DisplayMetrics
import android.view.Display

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule

@ReactModule(name = InkDisplayInfo.NAME)
class InkDisplayInfo(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  /**
   * Must equal the ReactModule name for JS to find the module.
   */
  override fun getName(): String = NAME

  /**
   * Get the physical pixels-per-inch on the X axis. Synchronous, so JS can
   * read it without awaiting a promise.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  fun getPhysicalXDpi(): Double =
    reactApplicationContext.resources.displayMetrics.xdpi.toDouble()

  /**
   * On-screen CSS pixels per physical centimetre: `xdpi / density / 2.54`,
   * with a density of 1 when none is reported. Returns 0 when xdpi is unknown.
   * Synchronous, so JS can read it without awaiting a promise.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  fun getPhysicalCssPxPerCm(): Double {
    val dm = reactApplicationContext.resources.displayMetrics
    // A density of 0 or less is treated as 1 to avoid dividing by it.
    val density = if (dm.density > 0f) dm.density else 1f
    if (dm.xdpi <= 0f) return 0.0
    // For xdpi 420 and density 2.625: 420 / 2.625 = 160, and 160 / 2.54 ≈ 63 CSS px per cm.
    return (dm.xdpi / density / 2.54f).toDouble()
  }

  /**
   * Combined real display size in pixels, density, refresh rate and xdpi of
   * the default display. Falls back to the resources' display metrics (and a
   * refresh rate of 0) when no display is available.
   */
  @ReactMethod
  fun getDisplayInfo(promise: Promise) {
    val rctx = reactApplicationContext
    // The safe cast yields null instead of throwing when the service is unavailable.
    val dm = rctx.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager
    val display = dm?.getDisplay(Display.DEFAULT_DISPLAY)

    val realMetrics = DisplayMetrics()
    if (display != null) {
      // Real metrics give the full display size, including areas such as system bars.
      display.getRealMetrics(realMetrics)
    } else {
      @Suppress("DEPRECATION")
      rctx.resources.displayMetrics.let { realMetrics.setTo(it) }
    }

    val out = Arguments.createMap().apply {
      putInt("widthPx", realMetrics.widthPixels)
      putInt("heightPx", realMetrics.heightPixels)
      putDouble("scale", realMetrics.density.toDouble())
      // 0 when no display was found.
      putDouble("refreshHz", display?.refreshRate?.toDouble() ?: 0.0)
      putDouble("xdpi", realMetrics.xdpi.toDouble())
    }
    // Always resolves and never rejects.
    promise.resolve(out)
  }

  companion object {
    const val NAME = "InkDisplayInfo"
  }
}
