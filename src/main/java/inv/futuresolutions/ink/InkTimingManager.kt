/*
 * Registers InkTiming as a React Native view manager, maps its JS props onto InkTiming setters,
 * and calls InkTiming.commit once every props batch has been applied.
 */
package inv.futuresolutions.ink

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.uimanager.annotations.ReactProp
import app.views.InkTimingManagerInterface
import app.views.InkTimingManagerDelegate

@com.facebook.react.module.annotations.ReactModule(name = InkTimingManager.REACT_CLASS)
class InkTimingManager(private val reactContext: ReactApplicationContext) :
  ViewGroupManager<InkTiming>(), InkTimingManagerInterface<InkTiming> {

  companion object {
    const val REACT_CLASS = "InkTiming"
  }

  /**
   * The generated delegate that routes props to this interface is wrapped in
   * InkPointerEventsDelegate, and React Native receives that wrapper.
   */
  private val delegate = InkPointerEventsDelegate(InkTimingManagerDelegate(this))

  override fun getDelegate(): ViewManagerDelegate<InkTiming> = delegate

  override fun getName(): String = REACT_CLASS

  override fun createViewInstance(reactContext: ThemedReactContext): InkTiming = InkTiming(reactContext)

  // Runs once per batched update, after all props applied, so target/duration/easing read consistently.
  override fun onAfterUpdateTransaction(view: InkTiming) {
    // commit must follow all setters of the batch; if a setter called it, a new target could be
    // read with the previous duration or easing.
    super.onAfterUpdateTransaction(view)
    view.commit()
  }

  @ReactProp(name = "value") override fun setValue(view: InkTiming, value: String?) { view.setValueName(value) }
  @ReactProp(name = "target") override fun setTarget(view: InkTiming, value: Double) { view.setTarget(value.toFloat()) }
  /**
   * JS numbers arrive as Double and toLong truncates them, so 220.9 becomes 220, while zero or a
   * negative value falls back to 220 ms in the view.
   */
  @ReactProp(name = "durationMs") override fun setDurationMs(view: InkTiming, value: Double) { view.setDurationMs(value.toLong()) }
  @ReactProp(name = "easing") override fun setEasing(view: InkTiming, value: String?) { view.setEasing(value) }
  @ReactProp(name = "animateMount", defaultBoolean = false) override fun setAnimateMount(view: InkTiming, value: Boolean) { view.setAnimateMount(value) }
}
