/*
 * Exposes InkBlurView to React Native with a single blurRadius prop. Unlike the other Ink managers
 * here, it hands the generated delegate to the framework directly, with no wrapper intercepting
 * props.
 */
package inv.futuresolutions.ink

import app.views.InkBlurViewManagerInterface
import app.views.InkBlurViewManagerDelegate
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp

/** ViewManager for InkBlurView. */
@ReactModule(name = InkBlurViewManager.REACT_CLASS)
class InkBlurViewManager(private val reactContext: ReactApplicationContext) :
    ViewGroupManager<InkBlurView>(), InkBlurViewManagerInterface<InkBlurView> {

    /**
     * Prop routing goes through InkBlurViewManagerDelegate, which is built around this manager.
     */
    private val delegate = InkBlurViewManagerDelegate(this)

    override fun getDelegate() = delegate
    override fun getName(): String = REACT_CLASS

    override fun createViewInstance(reactContext: ThemedReactContext): InkBlurView =
        InkBlurView(reactContext)

    @ReactProp(name = "blurRadius")
    override fun setBlurRadius(view: InkBlurView, value: Double) {
        // The value is in dp, and InkBlurView multiplies it by display density, so 12 at density 2
        // gives 24 px, while anything under 0.5 px removes the blur.
        view.setBlurRadius(value.toFloat())
    }

    companion object { const val REACT_CLASS = "InkBlurView" }
}
