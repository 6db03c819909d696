/*
 * Registers the "InkGestureHandler" component with React Native: it creates InkGestureHandler
 * views and passes each JS prop to a setter on the view. Numeric props arrive as Double and are
 * narrowed to Float, except rotaryIdleResetMs; a null `track` becomes an empty string, while the
 * other string props pass null through. Prop updates are routed through the delegate that
 * getDelegate returns, which wraps the codegen delegate. The manager also declares
 * `topInkGesture`, the name InkGestureEvent reports, as a bubbling event.
 */
package inv.futuresolutions.ink

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.uimanager.annotations.ReactProp
import app.views.InkGestureHandlerManagerDelegate
import app.views.InkGestureHandlerManagerInterface

/**
 * View manager for the Fabric component "InkGestureHandler": implements the
 * codegen-generated manager interface over [InkGestureHandler].
 */
@ReactModule(name = InkGestureHandlerManager.REACT_CLASS)
class InkGestureHandlerManager(
    private val reactContext: ReactApplicationContext
) : ViewGroupManager<InkGestureHandler>(), InkGestureHandlerManagerInterface<InkGestureHandler> {

    /**
     * The codegen delegate is built with this manager, so it calls the overrides below, and it is
     * wrapped in InkPointerEventsDelegate.
     */
    private val delegate = InkPointerEventsDelegate<InkGestureHandler>(InkGestureHandlerManagerDelegate(this))

    override fun getDelegate(): ViewManagerDelegate<InkGestureHandler>? = delegate

    override fun getName(): String = REACT_CLASS

    /**
     * This parameter shadows the constructor property; the view receives the themed context.
     */
    override fun createViewInstance(reactContext: ThemedReactContext): InkGestureHandler {
        return InkGestureHandler(reactContext)
    }

    /**
     * The declared defaults apply when the prop is unset or removed: draggable and
     * childPassthrough reset to false, and enabled resets to true.
     */
    @ReactProp(name = "draggable", defaultBoolean = false)
    override fun setDraggable(view: InkGestureHandler, value: Boolean) {
        view.setDraggable(value)
    }

    @ReactProp(name = "childPassthrough", defaultBoolean = false)
    override fun setChildPassthrough(view: InkGestureHandler, value: Boolean) {
        view.setChildPassthrough(value)
    }

    @ReactProp(name = "enabled", defaultBoolean = true)
    override fun setEnabled(view: InkGestureHandler, value: Boolean) {
        // "enabled" is sent to setGestureEnabled rather than to the Android View's own setEnabled.
        view.setGestureEnabled(value)
    }

    /**
     * With no defaultDouble declared, an unset snapY, snapX or rotationDeg resets to 0.0.
     */
    @ReactProp(name = "snapY")
    override fun setSnapY(view: InkGestureHandler, value: Double) {
        view.setSnapY(value.toFloat())
    }

    @ReactProp(name = "snapX")
    override fun setSnapX(view: InkGestureHandler, value: Double) {
        view.setSnapX(value.toFloat())
    }

    @ReactProp(name = "rotationDeg")
    override fun setRotationDeg(view: InkGestureHandler, value: Double) {
        view.setRotationDeg(value.toFloat())
    }

    @ReactProp(name = "track")
    override fun setTrack(view: InkGestureHandler, value: String?) {
        // orEmpty means the view never receives null for track.
        view.setTrack(value.orEmpty())
    }

    @ReactProp(name = "trackInset")
    override fun setTrackInset(view: InkGestureHandler, value: Double) {
        view.setTrackInset(value.toFloat())
    }

    /**
     * trackMax and trackMin default to NaN, kept as Float NaN, so an unset bound can be told apart
     * from a bound of 0.
     */
    @ReactProp(name = "trackMax", defaultDouble = Double.NaN)
    override fun setTrackMax(view: InkGestureHandler, value: Double) {
        view.setTrackMax(value.toFloat())
    }

    @ReactProp(name = "trackMin", defaultDouble = Double.NaN)
    override fun setTrackMin(view: InkGestureHandler, value: Double) {
        view.setTrackMin(value.toFloat())
    }

    @ReactProp(name = "value")
    override fun setValue(view: InkGestureHandler, value: Double) {
        view.setValue(value.toFloat())
    }

    @ReactProp(name = "valueOut")
    override fun setValueOut(view: InkGestureHandler, value: String?) {
        view.setValueOut(value)
    }

    @ReactProp(name = "trackArc")
    override fun setTrackArc(view: InkGestureHandler, value: String?) {
        view.setTrackArc(value)
    }

    /**
     * An unset gain resets to 1.0.
     */
    @ReactProp(name = "trackGain", defaultDouble = 1.0)
    override fun setTrackGain(view: InkGestureHandler, value: Double) {
        view.setTrackGain(value.toFloat())
    }

    @ReactProp(name = "snapCorners")
    override fun setSnapCorners(view: InkGestureHandler, value: String?) {
        view.setSnapCorners(value)
    }

    @ReactProp(name = "revealOut")
    override fun setRevealOut(view: InkGestureHandler, value: String?) {
        view.setRevealOut(value)
    }

    @ReactProp(name = "rotary")
    override fun setRotary(view: InkGestureHandler, value: Boolean) {
        view.setRotary(value)
    }

    @ReactProp(name = "rotaryIdleResetMs")
    override fun setRotaryIdleResetMs(view: InkGestureHandler, value: Double) {
        // This value is passed through as a Double, unlike the other numeric props.
        view.setRotaryIdleResetMs(value)
    }

    @ReactProp(name = "dragHitRadius")
    override fun setDragHitRadius(view: InkGestureHandler, value: Double) {
        view.setDragHitRadius(value.toFloat())
    }

    /**
     * The key matches InkGestureEvent's event name; JS receives it as onInkGesture in the bubble
     * phase and as onInkGestureCapture in the capture phase.
     */
    override fun getExportedCustomBubblingEventTypeConstants(): Map<String, Any> {
        return mapOf(
            "topInkGesture" to mapOf(
                "phasedRegistrationNames" to mapOf(
                    "bubbled" to "onInkGesture",
                    "captured" to "onInkGestureCapture"
                )
            )
        )
    }

    companion object {
        /**
         * Used by both the annotation and getName, so it must equal the component name used on the
         * JS side.
         */
        const val REACT_CLASS = "InkGestureHandler"
    }
}
