package inv.futuresolutions.ink

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp

/**
 * View manager for [InkLiquidGlass]: each prop goes to the view's setter of the same name. The
 * defaults match the view's initial fields, so clearing a prop restores the initial look.
 */
@ReactModule(name = InkLiquidGlassManager.REACT_CLASS)
class InkLiquidGlassManager(private val reactContext: ReactApplicationContext) :
  SimpleViewManager<InkLiquidGlass>() {

  override fun getName(): String = REACT_CLASS

  override fun createViewInstance(reactContext: ThemedReactContext): InkLiquidGlass = InkLiquidGlass(reactContext)

  @ReactProp(name = "bezelWidth", defaultFloat = 34f)
  fun setBezelWidth(view: InkLiquidGlass, value: Float) = view.setBezelWidth(value)

  @ReactProp(name = "blurRadius", defaultFloat = 3f)
  fun setBlurRadius(view: InkLiquidGlass, value: Float) = view.setBlurRadius(value)

  @ReactProp(name = "chromaticAberration", defaultFloat = 0.18f)
  fun setChromaticAberration(view: InkLiquidGlass, value: Float) = view.setChromaticAberration(value)

  @ReactProp(name = "cornerRadius")
  fun setCornerRadius(view: InkLiquidGlass, value: Float) = view.setCornerRadius(value)

  @ReactProp(name = "ior", defaultFloat = 1.5f)
  fun setIor(view: InkLiquidGlass, value: Float) = view.setIor(value)

  @ReactProp(name = "lightAngle", defaultFloat = -35f)
  fun setLightAngle(view: InkLiquidGlass, value: Float) = view.setLightAngle(value)

  @ReactProp(name = "refractionProfile")
  fun setRefractionProfile(view: InkLiquidGlass, value: ReadableArray?) = view.setRefractionProfile(floats(value))

  @ReactProp(name = "refractionStrength", defaultFloat = 22f)
  fun setRefractionStrength(view: InkLiquidGlass, value: Float) = view.setRefractionStrength(value)

  @ReactProp(name = "rimStops")
  fun setRimStops(view: InkLiquidGlass, value: ReadableArray?) = view.setRimStops(floats(value))

  @ReactProp(name = "saturation", defaultFloat = 1.5f)
  fun setSaturation(view: InkLiquidGlass, value: Float) = view.setSaturation(value)

  @ReactProp(name = "sheenStops")
  fun setSheenStops(view: InkLiquidGlass, value: ReadableArray?) = view.setSheenStops(floats(value))

  @ReactProp(name = "thickness", defaultFloat = 24f)
  fun setThickness(view: InkLiquidGlass, value: Float) = view.setThickness(value)

  @ReactProp(name = "tintColor")
  fun setTintColor(view: InkLiquidGlass, value: String?) = view.setTintColor(value)

  @ReactProp(name = "tintOpacity", defaultFloat = 0.04f)
  fun setTintOpacity(view: InkLiquidGlass, value: Float) = view.setTintOpacity(value)

  // A null array stays null; numbers are narrowed to Float.
  private fun floats(a: ReadableArray?): FloatArray? = a?.let { FloatArray(it.size()) { i -> it.getDouble(i).toFloat() } }

  companion object {
    const val REACT_CLASS = "InkLiquidGlass"
  }
}
