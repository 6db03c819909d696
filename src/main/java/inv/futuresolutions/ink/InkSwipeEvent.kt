package inv.futuresolutions.ink

import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event

/**
 * Event that delivers a payload to JS under the `topWillOpen` name.
 */
internal class InkSwipeEvent(
  surfaceId: Int,
  viewTag: Int,
  private val payload: WritableMap,
) : Event<InkSwipeEvent>(surfaceId, viewTag) {

  /**
   * Fixed name for every instance; the payload is returned unchanged on each call.
   */
  override fun getEventName(): String = "topWillOpen"

  override fun getEventData(): WritableMap = payload
}
