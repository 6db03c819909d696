package ui.accessibility

import android.graphics.Rect
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.AccessibilityNodeInfo

/** Speaks for its view to accessibility services: hover under touch exploration, keys and focus. */
class AccessibilityHelper(private val view: View) {
    private val manager = view.context.getSystemService(AccessibilityManager::class.java)!!

    var isHovered = false
        private set

    /** Under touch exploration, takes the hover and reports the view as entered or left. */
    fun handleHoverEvent(event: MotionEvent): Boolean {
        if (!manager.isEnabled || !manager.isTouchExplorationEnabled) return false
        val hovered = event.actionMasked != MotionEvent.ACTION_HOVER_EXIT
        if (hovered != isHovered) {
            isHovered = hovered
            view.sendAccessibilityEvent(
                if (hovered) AccessibilityEvent.TYPE_VIEW_HOVER_ENTER else AccessibilityEvent.TYPE_VIEW_HOVER_EXIT)
        }
        return true
    }

    /** With accessibility on, a released confirm key clicks the view as an accessibility action. */
    fun handleKeyEvent(event: KeyEvent): Boolean =
        manager.isEnabled && event.action == KeyEvent.ACTION_UP && KeyEvent.isConfirmKey(event.keyCode) &&
            view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, null)

    /** Accessibility focus follows input focus. */
    fun handleFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        view.performAccessibilityAction(
            if (gainFocus) AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS
            else AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS,
            null)
    }
}
