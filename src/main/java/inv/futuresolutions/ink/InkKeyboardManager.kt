package inv.futuresolutions.ink

import app.views.InkKeyboardManagerInterface
import app.views.InkKeyboardManagerDelegate
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.uimanager.annotations.ReactProp

/**
 * View manager for [InkKeyboard] — exposes the `valueOut` prop as a String
 * (the registry name the keyboard inset is published under).
 */
@ReactModule(name = InkKeyboardManager.REACT_CLASS)
class InkKeyboardManager(private val reactContext: ReactApplicationContext) :
    ViewGroupManager<InkKeyboard>(), InkKeyboardManagerInterface<InkKeyboard> {

    companion object {
        const val REACT_CLASS = "InkKeyboard"
    }

    /**
     * Props are routed through InkKeyboardManagerDelegate, which calls back into this class's
     * setValueOut.
     */
    private val delegate: InkPointerEventsDelegate<InkKeyboard> =
        InkPointerEventsDelegate(InkKeyboardManagerDelegate(this))

    override fun getDelegate(): ViewManagerDelegate<InkKeyboard> = delegate
    override fun getName(): String = REACT_CLASS

    override fun createViewInstance(reactContext: ThemedReactContext): InkKeyboard =
        InkKeyboard(reactContext)

    /**
     * Null is passed on unchanged. The view maps it to empty and stops publishing keyboard values.
     */
    @ReactProp(name = "valueOut")
    override fun setValueOut(view: InkKeyboard, value: String?) = view.setValueOut(value)
}
