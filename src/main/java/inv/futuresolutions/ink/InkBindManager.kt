/*
 * Exposes InkBind to React Native, mainly to carry a bindings string. Props flow through the
 * wrapper returned by getDelegate, which sets overflow and pointerEvents on the view itself.
 * Border style props go to InkNativeAdapters, and the rest go to the generated
 * InkBindManagerDelegate, which calls back into setBindings.
 */
package inv.futuresolutions.ink

import app.views.InkBindManagerInterface
import app.views.InkBindManagerDelegate
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.PointerEvents
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.uimanager.annotations.ReactProp

/** ViewManager for InkBind. */
@ReactModule(name = InkBindManager.REACT_CLASS)
class InkBindManager(private val reactContext: ReactApplicationContext) :
    ViewGroupManager<InkBind>(), InkBindManagerInterface<InkBind> {

    /**
     * Props are routed in order: overflow and pointerEvents are set here, border style props go to
     * InkNativeAdapters, and the rest go to InkBindManagerDelegate.
     */
    private val delegate: ViewManagerDelegate<InkBind> =
        object : ViewManagerDelegate<InkBind> {
            private val inner = InkBindManagerDelegate(this@InkBindManager)
            override fun setProperty(view: InkBind, propName: String, value: Any?) {
                // The as? String cast turns any non-string value into null, for both overflow and
                // pointerEvents, instead of throwing.
                if (propName == "overflow") view.overflow = value as? String
                else if (propName == "pointerEvents") view.pointerEvents = PointerEvents.parsePointerEvents(value as? String)
                else if (!InkNativeAdapters.applyBorderStyleProp(view, propName, value)) {
                    // Reached only when applyBorderStyleProp returns false, so a border style prop
                    // it handles is never seen by the generated delegate.
                    inner.setProperty(view, propName, value)
                }
            }
            override fun receiveCommand(view: InkBind, commandName: String, args: ReadableArray) {
                inner.receiveCommand(view, commandName, args)
            }
        }
    override fun getDelegate() = delegate
    override fun getName(): String = REACT_CLASS
    override fun createViewInstance(reactContext: ThemedReactContext): InkBind = InkBind(reactContext)

    /**
     * A null value, as when the prop is cleared, is passed on as an empty string, so the view
     * always receives a non-null value.
     */
    @ReactProp(name = "bindings")
    override fun setBindings(view: InkBind, value: String?) { view.setBindings(value ?: "") }

    companion object { const val REACT_CLASS = "InkBind" }
}
