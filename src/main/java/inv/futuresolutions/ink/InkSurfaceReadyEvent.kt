/*
 * Sends a prebuilt WritableMap to JavaScript as topSurfaceReady for the given surface and view
 * tag.
 */
package inv.futuresolutions.ink

import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event

internal class InkSurfaceReadyEvent(
  surfaceId: Int,
  viewTag: Int,
  private val payload: WritableMap
) : Event<InkSurfaceReadyEvent>(surfaceId, viewTag) {
  override fun getEventName(): String = "topSurfaceReady"

  override fun getEventData(): WritableMap = payload
}
