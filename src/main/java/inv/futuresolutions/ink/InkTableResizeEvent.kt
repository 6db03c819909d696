/*
 * A React Native event for one view on one surface, named topInkTableResize, that hands its
 * prebuilt payload map to JS unchanged.
 */
package inv.futuresolutions.ink

import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event

internal class InkTableResizeEvent(
    surfaceId: Int,
    viewTag: Int,
    private val payload: WritableMap
) : Event<InkTableResizeEvent>(surfaceId, viewTag) {
    override fun getEventName(): String = "topInkTableResize"
    override fun getEventData(): WritableMap = payload
}
