package inv.futuresolutions.ink

import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event

/**
 * Event for the layer list's callbacks. The payload map is posted verbatim
 * as the event body.
 */
internal class InkLayerEvent(
    surfaceId: Int,
    viewTag: Int,
    private val eventNameValue: String,
    private val payload: WritableMap,
) : Event<InkLayerEvent>(surfaceId, viewTag) {

    /**
     * The event name is supplied per instance, so one class serves every layer-list callback.
     */
    override fun getEventName(): String = eventNameValue

    /**
     * Returns the same map instance that was passed to the constructor.
     */
    override fun getEventData(): WritableMap? = payload
}
