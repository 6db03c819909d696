/*
 * Gives a React view group an Android LayoutTransition, so children that appear, disappear or
 * change bounds animate with one shared duration and no start delay. Setting a new duration builds
 * and installs a whole new transition.
 */
package inv.futuresolutions.ink

import android.animation.LayoutTransition
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.views.view.ReactViewGroup

/**
 * View group that animates its children's layout changes with a
 * LayoutTransition of configurable duration (default 220 ms).
 */
class InkLayoutTransition(context: ThemedReactContext) : ReactViewGroup(context) {

    private var durationMs: Long = 220L

    init {
        installTransition()
    }

    private fun installTransition() {
        layoutTransition = LayoutTransition().apply {
            // LayoutTransition leaves CHANGING off by default, so without this line plain size or
            // position changes inside the group would not animate.
            enableTransitionType(LayoutTransition.CHANGING)
            for (type in TRANSITION_TYPES) {
                setDuration(type, durationMs)
                setStartDelay(type, 0L)
            }
        }
    }

    fun setDurationMs(value: Long) {
        // Zero or negative input falls back to 220 ms, so 0 becomes 220 and 150 stays 150.
        durationMs = value.takeIf { it > 0L } ?: 220L
        installTransition()
    }

    companion object {
        private val TRANSITION_TYPES = intArrayOf(
            LayoutTransition.APPEARING,
            LayoutTransition.DISAPPEARING,
            LayoutTransition.CHANGE_APPEARING,
            LayoutTransition.CHANGE_DISAPPEARING,
            LayoutTransition.CHANGING,
        )
    }
}
