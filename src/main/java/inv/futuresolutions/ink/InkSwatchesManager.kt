/*
 * Exposes InkSwatches to React Native under the InkSwatches name. The generated delegate routes
 * each incoming prop to the matching override here, which forwards it to the view. Numeric props
 * arrive as Double and are narrowed to Float; the view's setters skip values that did not change.
 * createViewInstance builds a fresh view per mount, so parse, reveal and press state live in each
 * view.
 */
package inv.futuresolutions.ink

import app.views.InkSwatchesManagerInterface
import app.views.InkSwatchesManagerDelegate
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.uimanager.annotations.ReactProp

/**
 * View manager for the circular swatch picker. `pressed` carries `{ index, n }` so a
 * re-tap of the same index still pulses.
 */
@ReactModule(name = InkSwatchesManager.REACT_CLASS)
class InkSwatchesManager(
  @Suppress("unused") private val reactContext: ReactApplicationContext,
) : SimpleViewManager<InkSwatches>(), InkSwatchesManagerInterface<InkSwatches> {

  companion object {
    const val REACT_CLASS = "InkSwatches"
  }

  /**
   * Generated delegate that dispatches props by name to the interface setters below.
   */
  private val delegate = InkSwatchesManagerDelegate(this)

  override fun getDelegate(): ViewManagerDelegate<InkSwatches> = delegate

  override fun getName(): String = REACT_CLASS

  override fun createViewInstance(reactContext: ThemedReactContext): InkSwatches = InkSwatches(reactContext)

  // ---------- Props ----------

  @ReactProp(name = "segments")
  override fun setSegments(view: InkSwatches, value: String?) = view.setSegments(value)

  /**
   * Narrowing to Float can make two close Double values equal, in which case the view skips the
   * redraw.
   */
  @ReactProp(name = "startAngle")
  override fun setStartAngle(view: InkSwatches, value: Double) = view.setStartAngle(value.toFloat())

  @ReactProp(name = "endAngle")
  override fun setEndAngle(view: InkSwatches, value: Double) = view.setEndAngle(value.toFloat())

  @ReactProp(name = "innerRadius")
  override fun setInnerRadius(view: InkSwatches, value: Double) = view.setInnerRadius(value.toFloat())

  @ReactProp(name = "outerRadius")
  override fun setOuterRadius(view: InkSwatches, value: Double) = view.setOuterRadius(value.toFloat())

  @ReactProp(name = "swatchSize")
  override fun setSwatchSize(view: InkSwatches, value: Double) = view.setSwatchSize(value.toFloat())

  @ReactProp(name = "revealBind")
  override fun setRevealBind(view: InkSwatches, value: String?) = view.setRevealBind(value)

  /**
   * Passed through as raw JSON; the view parses it and compares the nonce, so an unchanged n does
   * nothing.
   */
  @ReactProp(name = "pressed")
  override fun setPressed(view: InkSwatches, value: String?) = view.setPressed(value)
}
