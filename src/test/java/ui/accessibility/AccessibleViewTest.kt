/*
 * Checks how AccessibleView routes hover, key and focus. With accessibility off, events reach the
 * view's own handlers. With touch exploration on, the accessibility helper takes them first. Probe
 * records which overridden handlers were reached, and the Robolectric AccessibilityManager shadow
 * turns the service on between the two halves.
 */
package ui.accessibility

import android.content.Context
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.accessibility.AccessibilityManager
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccessibleViewTest {
    class Probe(context: Context) : AccessibleView(context, null, 0) {
        val reached = mutableListOf<String>()

        /**
         * Returns the result of add, which is true, so the event counts as handled.
         */
        override fun onHoverEvent(event: MotionEvent) = reached.add("hover")

        override fun onKeyUp(keyCode: Int, event: KeyEvent) = reached.add("key")
    }

    @Test
    fun helperGetsHoverKeyAndFocusFirst() {
        val context = RuntimeEnvironment.getApplication()
        // Focusable in touch mode so that requestFocus succeeds under Robolectric's touch mode.
        // Clickable so that Enter can click.
        val view = Probe(context).apply { isFocusableInTouchMode = true; isClickable = true }
        var clicks = 0
        view.setOnClickListener { clicks++ }
        val hover = MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_ENTER, 1f, 1f, 0).apply { source = InputDevice.SOURCE_MOUSE }
        val enter = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER)
        // Both dispatches must report the event handled.
        assertTrue(view.dispatchGenericMotionEvent(hover) && view.dispatchKeyEvent(enter))
        assertEquals(listOf("hover", "key"), view.reached)

        shadowOf(context.getSystemService(AccessibilityManager::class.java)).apply {
            setEnabled(true)
            setTouchExplorationEnabled(true)
        }
        view.reached.clear()
        // Under touch exploration the helper takes the hover, and Enter becomes one click instead
        // of reaching onKeyUp.
        assertTrue(view.dispatchGenericMotionEvent(hover) && view.accessibilityHelper.isHovered)
        assertTrue(view.dispatchKeyEvent(enter))
        assertEquals(1, clicks)
        assertTrue(view.reached.isEmpty())
        view.requestFocus()
        // Input focus must carry over to accessibility focus, and clearing it must clear both.
        assertTrue(view.isAccessibilityFocused)
        view.clearFocus()
        assertFalse(view.isAccessibilityFocused)
    }
}
