/*
 * Exposes InkAnimatedView to React Native and routes each incoming prop to it. The framework
 * reaches the view through the wrapper returned by getDelegate. The wrapper handles pointerEvents
 * itself, offers border style props to InkNativeAdapters, and passes the rest to the generated
 * InkAnimatedViewManagerDelegate. That delegate calls back into the setter methods below, and each
 * setter forwards to the view, narrowing numbers to Float except bindReleaseMs. After each prop
 * batch the view reapplies its pose.
 */
package inv.futuresolutions.ink

import app.views.InkAnimatedViewManagerInterface
import app.views.InkAnimatedViewManagerDelegate
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.PointerEvents
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.uimanager.annotations.ReactProp

/** ViewManager for InkAnimatedView. */
@ReactModule(name = InkAnimatedViewManager.REACT_CLASS)
class InkAnimatedViewManager(private val reactContext: ReactApplicationContext) :
    ViewGroupManager<InkAnimatedView>(), InkAnimatedViewManagerInterface<InkAnimatedView> {

    /**
     * Props are handled in a fixed order: pointerEvents here, border style props by
     * InkNativeAdapters, and everything else by InkAnimatedViewManagerDelegate.
     */
    private val delegate: ViewManagerDelegate<InkAnimatedView> =
        object : ViewManagerDelegate<InkAnimatedView> {
            // The inner delegate is built around this manager, which implements
            // InkAnimatedViewManagerInterface.
            private val inner = InkAnimatedViewManagerDelegate(this@InkAnimatedViewManager)
            // The cast uses as? String, so a non-string pointerEvents value reaches the parser as
            // null instead of throwing.
            override fun setProperty(view: InkAnimatedView, propName: String, value: Any?) {
                if (propName == "pointerEvents") {
                    view.pointerEvents = PointerEvents.parsePointerEvents(value as? String)
                } else if (!InkNativeAdapters.applyBorderStyleProp(view, propName, value)) {
                    // Reached only when applyBorderStyleProp returns false, meaning the adapter
                    // did not take the prop, so a border style prop it consumes never reaches the
                    // generated setters.
                    inner.setProperty(view, propName, value)
                }
            }

            // Commands skip the prop interception and go straight to the generated delegate.
            override fun receiveCommand(view: InkAnimatedView, commandName: String, args: ReadableArray) {
                inner.receiveCommand(view, commandName, args)
            }
        }
    /**
     * Returning the wrapper rather than inner is what makes the interception above take effect.
     */
    override fun getDelegate() = delegate
    override fun getName(): String = REACT_CLASS

    override fun createViewInstance(reactContext: ThemedReactContext): InkAnimatedView =
        InkAnimatedView(reactContext)

    // Reapply the current pose after a batch of prop updates has been applied.
    override fun onAfterUpdateTransaction(view: InkAnimatedView) {
        super.onAfterUpdateTransaction(view)
        // Called after super, so the pose reflects every prop set in the batch, for example both
        // bindCx and bindCy when they change together.
        view.reassertPose()
    }

    @ReactProp(name = "animConfig")
    override fun setAnimConfig(view: InkAnimatedView, value: String?) = view.setAnimConfig(value)

    /**
     * If the prop is removed, animateMount falls back to true, while the numeric props fall back
     * to the ReactProp default of 0.
     */
    @ReactProp(name = "animateMount", defaultBoolean = true)
    override fun setAnimateMount(view: InkAnimatedView, value: Boolean) = view.setAnimateMount(value)

    /**
     * Bridge numbers arrive as Double and are narrowed to Float, so 12.5 becomes 12.5f and very
     * large or precise values lose digits.
     */
    @ReactProp(name = "bindCx")
    override fun setBindCx(view: InkAnimatedView, value: Double) = view.setBindCx(value.toFloat())

    @ReactProp(name = "bindCy")
    override fun setBindCy(view: InkAnimatedView, value: Double) = view.setBindCy(value.toFloat())

    @ReactProp(name = "bindInMax")
    override fun setBindInMax(view: InkAnimatedView, value: Double) = view.setBindInMax(value.toFloat())

    @ReactProp(name = "bindInMin")
    override fun setBindInMin(view: InkAnimatedView, value: Double) = view.setBindInMin(value.toFloat())

    @ReactProp(name = "bindRadius")
    override fun setBindRadius(view: InkAnimatedView, value: Double) = view.setBindRadius(value.toFloat())

    /**
     * This is the only numeric prop passed to the view as Double without narrowing.
     */
    @ReactProp(name = "bindReleaseMs")
    override fun setBindReleaseMs(view: InkAnimatedView, value: Double) = view.setBindReleaseMs(value)

    @ReactProp(name = "bindSelfCenter")
    override fun setBindSelfCenter(view: InkAnimatedView, value: Boolean) = view.setBindSelfCenter(value)

    @ReactProp(name = "bindSnap")
    override fun setBindSnap(view: InkAnimatedView, value: Boolean) = view.setBindSnap(value)

    @ReactProp(name = "progress")
    override fun setProgress(view: InkAnimatedView, value: Double) = view.setProgress(value.toFloat())

    /**
     * A null string is passed on unchanged, unlike InkBind's bindings, which become an empty
     * string.
     */
    @ReactProp(name = "progressBind")
    override fun setProgressBind(view: InkAnimatedView, value: String?) = view.setProgressBind(value)

    @ReactProp(name = "progressBind2")
    override fun setProgressBind2(view: InkAnimatedView, value: String?) = view.setProgressBind2(value)

    @ReactProp(name = "valueOut")
    override fun setValueOut(view: InkAnimatedView, value: String?) = view.setValueOut(value)

    companion object { const val REACT_CLASS = "InkAnimatedView" }
}
