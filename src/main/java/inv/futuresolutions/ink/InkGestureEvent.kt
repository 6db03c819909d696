package inv.futuresolutions.ink

import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event

/**
 * Carrier for [InkGestureHandler]'s `topInkGesture` event; the payload is
 * passed through unchanged as the event data.
 */
internal class InkGestureEvent(
    surfaceId: Int,
    viewTag: Int,
    private val payload: WritableMap
) : Event<InkGestureEvent>(surfaceId, viewTag) {
    /**
     * This must equal the key in getExportedCustomBubblingEventTypeConstants, or the JS handlers
     * never fire.
     */
    override fun getEventName(): String = "topInkGesture"
    override fun getEventData(): WritableMap = payload
}
