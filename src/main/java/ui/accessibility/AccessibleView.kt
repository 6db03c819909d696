/*
 * Routes hover and key events to an accessibility helper before normal View dispatch, and reports
 * focus changes to it after the View's own handling.
 */
package ui.accessibility

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View

/**
 * Base view that forwards hover, key and focus events to its accessibility helper.
 */
abstract class AccessibleView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : View(context, attrs, defStyleAttr) {
    
    /**
     * Created once per instance with this view, so every handler below uses the same helper.
     */
    val accessibilityHelper = AccessibilityHelper(this)
    
    override fun dispatchHoverEvent(event: MotionEvent): Boolean {
        // Short-circuits, so when the helper returns true the standard View dispatch never sees
        // the hover event.
        return accessibilityHelper.handleHoverEvent(event) || super.dispatchHoverEvent(event)
    }
    
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Same rule as hover: a true result here skips super's key dispatch.
        val handled = accessibilityHelper.handleKeyEvent(event)
        return handled || super.dispatchKeyEvent(event)
    }
    
    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        // Runs after super, so the view's own focus state is already updated when the helper is
        // called.
        accessibilityHelper.handleFocusChanged(gainFocus, direction, previouslyFocusedRect)
    }
}
