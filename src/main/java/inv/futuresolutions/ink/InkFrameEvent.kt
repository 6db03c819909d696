package inv.futuresolutions.ink

import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event

/** The engine's per-frame payload, dispatched as the `topFrame` event to a single Ink view
 *  identified by surfaceId and viewTag. */
internal class InkFrameEvent(
    surfaceId: Int,
    viewTag: Int,
    private val payload: WritableMap
) : Event<InkFrameEvent>(surfaceId, viewTag) {
    /**
     * Returns the same map instance on every call.
     */
    override fun getEventData(): WritableMap = payload
    override fun getEventName(): String = "topFrame"
}
