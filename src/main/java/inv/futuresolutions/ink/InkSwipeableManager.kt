/*
 * Connects the native InkSwipeable view to React Native. The framework builds each view through
 * createViewInstance and obtains prop routing from the delegate that getDelegate returns. Each of
 * the three string props lands in an override that hands the value, null included, to the view's
 * setter of the same name. The event map pairs two native event names with the handler names used
 * in bubbling and capture phases.
 */
package inv.futuresolutions.ink

import app.views.InkSwipeableManagerInterface
import app.views.InkSwipeableManagerDelegate

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.uimanager.annotations.ReactProp

/**
 * InkSwipeable view manager: forwards the `command`, `config` and `valueOut` props to the view and
 * registers the bubbling `onWillOpen` and `onOpenChange` events.
 */
@ReactModule(name = InkSwipeableManager.REACT_CLASS)
class InkSwipeableManager(private val reactContext: ReactApplicationContext) : ViewGroupManager<InkSwipeable>(), InkSwipeableManagerInterface<InkSwipeable> {

    /**
     * Built once per manager around an InkSwipeableManagerDelegate over this instance, and returned from
     * getDelegate.
     */
    private val delegate = InkPointerEventsDelegate<InkSwipeable>(InkSwipeableManagerDelegate(this))

    companion object {
        // This must be a compile-time constant because the @ReactModule annotation reads it, and
        // getName returns it too, so both names stay identical.
        const val REACT_CLASS = "InkSwipeable"
    }

    /**
     * The same delegate instance is returned on every call; it is built once when the manager is
     * constructed.
     */
    override fun getDelegate(): ViewManagerDelegate<InkSwipeable> = delegate

    override fun getName() = REACT_CLASS

    override fun createViewInstance(reactContext: ThemedReactContext): InkSwipeable = InkSwipeable(reactContext)

    /**
     * The value is passed on without checks, so the view's setter decides what a null or empty
     * command means.
     */
    @ReactProp(name = "command") override fun setCommand(view: InkSwipeable, value: String?) { view.setCommand(value) }
    @ReactProp(name = "config") override fun setConfig(view: InkSwipeable, value: String?) { view.setConfig(value) }
    @ReactProp(name = "valueOut") override fun setValueOut(view: InkSwipeable, value: String?) { view.setValueOut(value) }

    /**
     * Each "top" key maps to a bubbled handler name and a captured handler name, so JS can listen
     * with either onWillOpen or onWillOpenCapture, and likewise for open changes.
     */
    override fun getExportedCustomBubblingEventTypeConstants(): Map<String, Any> = mapOf(
        "topWillOpen" to mapOf("phasedRegistrationNames" to mapOf("bubbled" to "onWillOpen", "captured" to "onWillOpenCapture")),
        "topOpenChange" to mapOf("phasedRegistrationNames" to mapOf("bubbled" to "onOpenChange", "captured" to "onOpenChangeCapture")),
    )
}
