/*
 * Registers InkSurface as a leaf view with no children and creates its instances. It exports the
 * topSurfaceReady bubbling event, so JavaScript receives it as onSurfaceReady or
 * onSurfaceReadyCapture. The enabled prop is accepted without effect.
 */
package inv.futuresolutions.ink

import app.views.InkSurfaceManagerInterface
import app.views.InkSurfaceManagerDelegate
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.uimanager.annotations.ReactProp

@ReactModule(name = InkSurfaceManager.REACT_CLASS)
class InkSurfaceManager(
  private val reactContext: ReactApplicationContext
) : SimpleViewManager<InkSurface>(), InkSurfaceManagerInterface<InkSurface> {
  override fun getName(): String = REACT_CLASS

  /**
   * The generated delegate routes prop updates to this manager's setters.
   */
  private val delegate = InkSurfaceManagerDelegate(this)

  override fun getDelegate(): ViewManagerDelegate<InkSurface> = delegate

  override fun createViewInstance(reactContext: ThemedReactContext): InkSurface = InkSurface(reactContext)

  // Ignored: the prop is accepted but has no effect.
  @ReactProp(name = "enabled")
  override fun setEnabled(view: InkSurface, value: Boolean) { }

  companion object {
    const val REACT_CLASS = "InkSurface"
  }

  /**
   * This key must equal InkSurfaceReadyEvent's getEventName, or the event will not map to
   * onSurfaceReady.
   */
  override fun getExportedCustomBubblingEventTypeConstants(): Map<String, Any> =
    mapOf("topSurfaceReady" to mapOf("phasedRegistrationNames" to mapOf(
      "bubbled" to "onSurfaceReady", "captured" to "onSurfaceReadyCapture")))
}
