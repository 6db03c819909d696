/*
 * Wraps the uri/error map from InkCamera.emit as a "topCapture" event for the given surface and
 * view tag.
 */
package inv.futuresolutions.ink

import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event

internal class InkCaptureEvent(
  surfaceId: Int,
  viewTag: Int,
  private val payload: WritableMap,
) : Event<InkCaptureEvent>(surfaceId, viewTag) {
  override fun getEventName(): String = "topCapture"
  override fun getEventData(): WritableMap = payload
}
