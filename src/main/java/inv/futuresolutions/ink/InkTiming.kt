/*
 * A React view that drives one named value in InkValueRegistry toward a target set from JS, using
 * tweens from InkValueTween. Prop setters only record state. Once per props batch, commit decides
 * whether to jump, start a tween or do nothing. Detaching the view cancels its running tween.
 */
package inv.futuresolutions.ink

import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.views.view.ReactViewGroup

/** JS-controlled animation target. `target` commits as an InkValue tween. */
class InkTiming(context: ThemedReactContext) : ReactViewGroup(context) {
  private var valueName = ""
  private var targetValue = 0f
  private var durationMs = 220L
  private var easing = "easeInOut"
  private var animateMount = false
  private var tweenId = 0L
  private var hasTarget = false
  private var initialized = false
  private var targetDirty = false

  fun setValueName(name: String?) { valueName = name ?: "" }
  fun setTarget(value: Float) {
    targetValue = value
    hasTarget = true
    targetDirty = true
  }
  fun setDurationMs(value: Long) { durationMs = if (value > 0) value else 220L }
  fun setEasing(value: String?) { easing = value ?: "easeInOut" }
  fun setAnimateMount(value: Boolean) { animateMount = value }

  // Runs once per batched update (view-manager afterUpdateTransaction), so target/duration/easing read consistently here.
  fun commit() {
    // Without a name nothing is consumed, so a target set earlier still applies once a name
    // arrives.
    if (valueName.isEmpty()) {
      return
    }

    // The first target jumps straight to the value, or tweens to it when animateMount is set. A
    // later target tweens only if it was set again and differs from the registry's current value,
    // so a repeated target of 1 with the value already at 1 starts nothing.
    if (hasTarget) {
      if (!initialized) {
        initialized = true
        targetDirty = false
        if (animateMount) {
          animateTo(targetValue)
        } else {
          InkValueRegistry.set(valueName, targetValue)
        }
      } else if (targetDirty) {
        targetDirty = false
        if (targetValue != InkValueRegistry.current(valueName)) {
          animateTo(targetValue)
        }
      }
    }
  }

  private fun animateTo(target: Float) {
    InkValueTween.cancel(tweenId)
    tweenId = InkValueTween.start(valueName, target, durationMs.toInt(), easing)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    InkValueTween.cancel(tweenId)
  }
}
