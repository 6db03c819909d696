package inv.futuresolutions.ink

import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event

// Color-pick event fired by the wheel view; `topColorPick` is registered as a
// bubbling event and carries the given payload as its data.
internal class InkWheelColorEvent(
  surfaceId: Int,
  viewTag: Int,
  private val payload: WritableMap,
) : Event<InkWheelColorEvent>(surfaceId, viewTag) {
  /**
   * Must match the "topColorPick" key in InkWheelManager's bubbling constants, or JS never
   * receives it.
   */
  override fun getEventName(): String = "topColorPick"

  override fun getEventData(): WritableMap = payload
}
