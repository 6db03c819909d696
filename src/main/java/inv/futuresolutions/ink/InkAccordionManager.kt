/*
 * Exposes InkAccordion to React Native under the name "InkAccordion". It creates the view and
 * passes the axis and durationMs props on to it. getDelegate returns InkAccordionManagerDelegate
 * wrapped in InkPointerEventsDelegate.
 */
package inv.futuresolutions.ink

import app.views.InkAccordionManagerInterface
import app.views.InkAccordionManagerDelegate
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.uimanager.annotations.ReactProp

@ReactModule(name = InkAccordionManager.REACT_CLASS)
class InkAccordionManager(private val reactContext: ReactApplicationContext) :
    ViewGroupManager<InkAccordion>(), InkAccordionManagerInterface<InkAccordion> {

    companion object {
        const val REACT_CLASS = "InkAccordion"
    }

    private val delegate = InkPointerEventsDelegate(InkAccordionManagerDelegate(this))

    override fun getDelegate(): ViewManagerDelegate<InkAccordion> = delegate
    override fun getName(): String = REACT_CLASS
    override fun createViewInstance(reactContext: ThemedReactContext): InkAccordion = InkAccordion(reactContext)

    @ReactProp(name = "axis")
    override fun setAxis(view: InkAccordion, value: String?) {
        view.setAxis(value)
    }

    /**
     * The Double is truncated to whole milliseconds. A value such as 0.9 becomes 0, which the view
     * replaces with its 220 default.
     */
    @ReactProp(name = "durationMs")
    override fun setDurationMs(view: InkAccordion, value: Double) {
        view.setDurationMs(value.toLong())
    }
}
