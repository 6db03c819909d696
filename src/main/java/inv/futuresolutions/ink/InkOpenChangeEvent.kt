package inv.futuresolutions.ink

import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event

/**
 * Event that delivers the `{ open }` payload to JS under the `topOpenChange` name.
 */
internal class InkOpenChangeEvent(
  surfaceId: Int,
  viewTag: Int,
  private val payload: WritableMap,
) : Event<InkOpenChangeEvent>(surfaceId, viewTag) {
  override fun getEventName(): String = "topOpenChange"

  override fun getEventData(): WritableMap = payload
}
