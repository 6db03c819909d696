/*
 * Connects the InkLayerList view to React Native. It creates the view and forwards four props
 * (bind, rowHeight, indentWidth, seedJson) to the view's setters, converting numbers on the way.
 * It also exports five bubbling events so JS handlers such as onSelect and onReorder can receive
 * what the view dispatches.
 */
package inv.futuresolutions.ink

import app.views.InkLayerListManagerInterface
import app.views.InkLayerListManagerDelegate
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.uimanager.annotations.ReactProp

/**
 * View manager for [InkLayerList]. Props: bind / rowHeight / indentWidth /
 * seedJson. Events: onSelect / onToggleVisible / onToggleLocked / onDelete /
 * onReorder.
 */
@ReactModule(name = InkLayerListManager.REACT_CLASS)
class InkLayerListManager(private val reactContext: ReactApplicationContext) :
    ViewGroupManager<InkLayerList>(), InkLayerListManagerInterface<InkLayerList> {

    companion object {
        const val REACT_CLASS = "InkLayerList"
    }

    /**
     * Props reach the setters below through InkLayerListManagerDelegate(this), which is wrapped in
     * InkPointerEventsDelegate before getDelegate hands it to React Native.
     */
    private val delegate: InkPointerEventsDelegate<InkLayerList> =
        InkPointerEventsDelegate(InkLayerListManagerDelegate(this))

    override fun getDelegate(): ViewManagerDelegate<InkLayerList> = delegate
    override fun getName(): String = REACT_CLASS
    /**
     * Returning true leaves the placement of child views to InkLayerList instead of the framework.
     */
    override fun needsCustomLayoutForChildren(): Boolean = true

    override fun createViewInstance(reactContext: ThemedReactContext): InkLayerList =
        InkLayerList(reactContext)

    /** Registers a bubbled ("onX") and a captured ("onXCapture") name for each event. */
    override fun getExportedCustomBubblingEventTypeConstants(): MutableMap<String, Any> {
        // For example, bubble("onSelect") yields bubbled "onSelect" and captured
        // "onSelectCapture".
        fun bubble(name: String) = mapOf("phasedRegistrationNames" to mapOf("bubbled" to name, "captured" to name + "Capture"))
        // Each key is the top-prefixed native event name that a dispatched event carries, and each
        // maps to its JS handler prop names.
        return mutableMapOf(
            "topSelect" to bubble("onSelect"),
            "topToggleVisible" to bubble("onToggleVisible"),
            "topToggleLocked" to bubble("onToggleLocked"),
            "topDelete" to bubble("onDelete"),
            "topReorder" to bubble("onReorder"),
        )
    }

    @ReactProp(name = "bind")
    override fun setBind(view: InkLayerList, value: String?) = view.setBindName(value)

    /**
     * JS numbers arrive as Double and are narrowed to Float before reaching the view.
     */
    @ReactProp(name = "rowHeight")
    override fun setRowHeight(view: InkLayerList, value: Double) = view.setRowHeight(value.toFloat())

    @ReactProp(name = "indentWidth")
    override fun setIndentWidth(view: InkLayerList, value: Double) = view.setIndentWidth(value.toFloat())

    /**
     * A null seed is passed through unchanged, so the view decides what a missing value means.
     */
    @ReactProp(name = "seedJson")
    override fun setSeedJson(view: InkLayerList, value: String?) = view.setSeedJson(value)
}
