/*
 * Registers InkLayoutTransition with React Native, creates its views and forwards the durationMs
 * prop to them through a delegate.
 */
package inv.futuresolutions.ink

import app.views.InkLayoutTransitionManagerInterface
import app.views.InkLayoutTransitionManagerDelegate
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.uimanager.annotations.ReactProp

@ReactModule(name = InkLayoutTransitionManager.REACT_CLASS)
class InkLayoutTransitionManager(private val reactContext: ReactApplicationContext) :
    ViewGroupManager<InkLayoutTransition>(), InkLayoutTransitionManagerInterface<InkLayoutTransition> {

    companion object {
        const val REACT_CLASS = "InkLayoutTransition"
    }

    /**
     * Props are routed through InkLayoutTransitionManagerDelegate, which calls back into this class's
     * setDurationMs.
     */
    private val delegate = InkPointerEventsDelegate<InkLayoutTransition>(InkLayoutTransitionManagerDelegate(this))

    override fun getDelegate(): ViewManagerDelegate<InkLayoutTransition> = delegate

    override fun getName(): String = REACT_CLASS

    override fun createViewInstance(reactContext: ThemedReactContext): InkLayoutTransition =
        InkLayoutTransition(reactContext)

    /**
     * toLong truncates toward zero, so 199.9 becomes 199 and 0.5 becomes 0. The view then turns
     * any result at or below zero into 220 ms.
     */
    @ReactProp(name = "durationMs")
    override fun setDurationMs(view: InkLayoutTransition, value: Double) = view.setDurationMs(value.toLong())
}
