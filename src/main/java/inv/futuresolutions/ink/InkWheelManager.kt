/*
 * Exposes the InkWheel view to React, with each prop forwarded to the matching setter on the view.
 * The delegate returned by getDelegate dispatches incoming props to these overrides. Numeric props
 * arrive as Double and are narrowed to Float. Each string prop is passed on unchanged, null
 * included. It also registers the topColorPick bubbling event so that JS can listen with
 * onColorPick or onColorPickCapture.
 */
package inv.futuresolutions.ink

import app.views.InkWheelManagerDelegate
import app.views.InkWheelManagerInterface

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.uimanager.annotations.ReactProp

/**
 * REACT_CLASS is both the module name and the getName result, so the JS component must use this
 * exact name.
 */
@ReactModule(name = InkWheelManager.REACT_CLASS)
class InkWheelManager(
  private val reactContext: ReactApplicationContext,
) : SimpleViewManager<InkWheel>(), InkWheelManagerInterface<InkWheel> {
  companion object {
    const val REACT_CLASS = "InkWheel"
  }

  /**
   * Built with this manager, so delegate dispatch reaches the setters below.
   */
  private val delegate: InkWheelManagerDelegate<InkWheel, InkWheelManager> =
    InkWheelManagerDelegate(this)

  override fun getDelegate(): ViewManagerDelegate<InkWheel>? = delegate

  // Registers `topColorPick` as a bubbling event with the `onColorPick` /
  // `onColorPickCapture` registration names.
  override fun getExportedCustomBubblingEventTypeConstants(): Map<String, Any> =
    mapOf(
      "topColorPick" to
        mapOf(
          "phasedRegistrationNames" to
            mapOf(
              "bubbled" to "onColorPick",
              "captured" to "onColorPickCapture",
            ),
        ),
    )

  override fun getName(): String = REACT_CLASS

  override fun createViewInstance(reactContext: ThemedReactContext): InkWheel =
    InkWheel(reactContext)

  @ReactProp(name = "colorOut")
  override fun setColorOut(view: InkWheel, value: String?) {
    view.setColorOut(value)
  }

  @ReactProp(name = "colors")
  override fun setColors(view: InkWheel, value: String?) {
    view.setColors(value)
  }

  @ReactProp(name = "innerRadius")
  override fun setInnerRadius(view: InkWheel, value: Double) {
    view.setInnerRadius(value.toFloat())
  }

  @ReactProp(name = "openBind")
  override fun setOpenBind(view: InkWheel, value: String?) {
    view.setOpenBind(value)
  }

  @ReactProp(name = "outerRadius")
  override fun setOuterRadius(view: InkWheel, value: Double) {
    view.setOuterRadius(value.toFloat())
  }

  /**
   * A reset reveal falls back to 1.0 instead of 0.
   */
  @ReactProp(name = "reveal", defaultDouble = 1.0)
  override fun setReveal(view: InkWheel, value: Double) {
    view.setReveal(value.toFloat())
  }

  @ReactProp(name = "revealBind")
  override fun setRevealBind(view: InkWheel, value: String?) {
    view.setRevealBind(value)
  }

  @ReactProp(name = "selectedColor")
  override fun setSelectedColor(view: InkWheel, value: String?) {
    view.setSelectedColor(value)
  }

  /**
   * Labels default to visible when the prop is unset or reset.
   */
  @ReactProp(name = "showLabels", defaultBoolean = true)
  override fun setShowLabels(view: InkWheel, value: Boolean) {
    view.setShowLabels(value)
  }

  @ReactProp(name = "tapHit")
  override fun setTapHit(view: InkWheel, value: String?) {
    view.setTapHit(value)
  }

  @ReactProp(name = "wheelSize")
  override fun setWheelSize(view: InkWheel, value: Double) {
    view.setWheelSize(value.toFloat())
  }
}
