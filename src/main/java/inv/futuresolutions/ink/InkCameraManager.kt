/*
 * A React Native view manager that creates InkCamera views and passes each prop to the matching
 * InkCamera setter. The generated delegate routes incoming props by name to these interface
 * methods. The defaults in @ReactProp match InkCamera's own initial values (active true, interval
 * 140, size 320, quality 60). It also exports the bubbling event names that map native capture and
 * frame events to the JS onCapture and onFrame handlers.
 */
package inv.futuresolutions.ink

import app.views.InkCameraManagerDelegate
import app.views.InkCameraManagerInterface

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.uimanager.annotations.ReactProp

@ReactModule(name = InkCameraManager.REACT_CLASS)
class InkCameraManager(private val reactContext: ReactApplicationContext) :
  SimpleViewManager<InkCamera>(), InkCameraManagerInterface<InkCamera> {

  /**
   * Props are applied through this delegate, which calls the overrides below.
   */
  private val delegate = InkCameraManagerDelegate(this)

  override fun getDelegate(): ViewManagerDelegate<InkCamera> = delegate

  override fun getName(): String = REACT_CLASS

  override fun createViewInstance(reactContext: ThemedReactContext): InkCamera = InkCamera(reactContext)

  /**
   * Without a default, the prop arrives as 0, which setFacing treats as the back lens.
   */
  @ReactProp(name = "facing")
  override fun setFacing(view: InkCamera, value: Int) {
    view.setFacing(value)
  }

  @ReactProp(name = "flash")
  override fun setFlash(view: InkCamera, value: Int) {
    view.setFlash(value)
  }

  @ReactProp(name = "active", defaultBoolean = true)
  override fun setActive(view: InkCamera, value: Boolean) {
    view.setActive(value)
  }

  /**
   * The default of 0 is ignored by InkCamera.setCaptureNonce, so mounting a view never takes a
   * picture.
   */
  @ReactProp(name = "captureNonce")
  override fun setCaptureNonce(view: InkCamera, value: Int) {
    view.setCaptureNonce(value)
  }

  // live frame streaming — wired to RN props of the same name
  @ReactProp(name = "streaming")
  override fun setStreaming(view: InkCamera, value: Boolean) {
    view.setStreaming(value)
  }

  /**
   * These defaults equal InkCamera's field values, so resetting a prop leaves the view's state
   * unchanged.
   */
  @ReactProp(name = "streamIntervalMs", defaultInt = 140)
  override fun setStreamIntervalMs(view: InkCamera, value: Int) {
    view.setStreamIntervalMs(value)
  }

  @ReactProp(name = "streamSize", defaultInt = 320)
  override fun setStreamSize(view: InkCamera, value: Int) {
    view.setStreamSize(value)
  }

  @ReactProp(name = "streamQuality", defaultInt = 60)
  override fun setStreamQuality(view: InkCamera, value: Int) {
    view.setStreamQuality(value)
  }

  companion object {
    const val REACT_CLASS = "InkCamera"
  }

  /**
   * "topCapture" must match InkCaptureEvent.getEventName for onCapture to receive the uri/error
   * map.
   */
  override fun getExportedCustomBubblingEventTypeConstants(): Map<String, Any> =
    mapOf(
      "topCapture" to mapOf(
        "phasedRegistrationNames" to mapOf(
          "bubbled" to "onCapture",
          "captured" to "onCaptureCapture",
        ),
      ),
      "topFrame" to mapOf(
        "phasedRegistrationNames" to mapOf(
          "bubbled" to "onFrame",
          "captured" to "onFrameCapture",
        ),
      ),
    )
}
