package inv.futuresolutions.ink

import android.os.SystemClock
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.views.view.ReactViewGroup

/**
 * Keyboard-layer view that publishes the IME bottom inset (in dp) to the
 * process-wide InkValueRegistry under the name bound through `valueOut`,
 * plus `<valueOut>:target` and `<valueOut>:settled`. It also publishes the
 * system-bar insets under the `__inkInset*` keys.
 */
class InkKeyboard(context: ThemedReactContext) : ReactViewGroup(context) {

    /**
     * Insets arrive in pixels and are published in dp; e.g. 840 px at density 2.625 gives 320 dp.
     */
    private val density = resources.displayMetrics.density
    private var valueOut: String = ""
    private var animating = false

    // Resting navigation-bar inset. Outside the IME, a nav inset at least as
    // large as the resting one is held back 300 ms and adopted only if no IME
    // animation is running and the post-animation grace period has passed.
    private var restNav: Insets = Insets.NONE
    private var restNavKnown = false
    private var pendingNav: Insets? = null
    private var navGraceUntil: Long = 0L
    private var imeWasVisible = false
    private val acceptPendingNav = Runnable {
        val pending = pendingNav ?: return@Runnable
        pendingNav = null
        // A nav change held back while the IME was moving is thrown away, not kept for a later
        // check.
        if (animating || SystemClock.uptimeMillis() < navGraceUntil) {
            // An IME animation is running or has just ended — drop it.
            return@Runnable
        }
        restNav = pending
        // Republishes at once so __inkInsetBottom takes the adopted value without waiting for the
        // next inset apply.
        ViewCompat.getRootWindowInsets(this)?.let(::publishSystemInsets)
    }

    private fun publish(insets: WindowInsetsCompat) {
        if (valueOut.isEmpty()) return
        // Per-frame value, so it tracks the keyboard as it slides rather than only its end
        // position.
        val kbDp = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom / density
        InkValueRegistry.set(valueOut, kbDp)
        InkKbTrace.log("kb=${"%.1f".format(kbDp)}")
    }

    /**
     * Publish the IME bottom inset on `<valueOut>:settled`. Called when the IME
     * animation ends and on every inset apply outside an IME animation.
     */
    private fun publishSettled(insets: WindowInsetsCompat) {
        if (valueOut.isEmpty()) return
        val kbDp = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom / density
        InkValueRegistry.set("$valueOut:settled", kbDp)
        InkKbTrace.log("kb-settled=${"%.1f".format(kbDp)}")
    }

    /**
     * Publish the IME bottom inset on `<valueOut>:target`. Called when the IME
     * animation starts and on every inset apply outside an IME animation.
     */
    private fun publishTarget(insets: WindowInsetsCompat) {
        if (valueOut.isEmpty()) return
        val targetBottomDp = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom / density
        InkValueRegistry.set("$valueOut:target", targetBottomDp)
        InkKbTrace.log("kb-target=${"%.1f".format(targetBottomDp)}")
    }

    private fun publishSystemInsets(insets: WindowInsetsCompat) {
        // Bottom is the resting navigation-bar inset and excludes the IME.
        // The nav reading is only taken while the IME is neither animating
        // nor visible, and not within the grace period after an animation.
        val imeNow = animating || insets.isVisible(WindowInsetsCompat.Type.ime()) ||
            insets.getInsets(WindowInsetsCompat.Type.ime()).bottom > 0
        val navNow = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
        // The resting nav reading changes only when the IME is fully gone, the grace period has
        // passed, and the reading actually differs.
        if (!imeNow && SystemClock.uptimeMillis() >= navGraceUntil && navNow != restNav) {
            // A growing or equal nav inset must survive 300 ms before it is adopted. A shrinking
            // one, or the very first reading, is taken at once.
            if (restNavKnown && navNow.bottom >= restNav.bottom) {
                // Defer the change; the timer adopts it if it survives.
                if (pendingNav != navNow) {
                    pendingNav = navNow
                    // Restarts the 300 ms timer, so only the latest deferred reading can be
                    // adopted.
                    removeCallbacks(acceptPendingNav)
                    postDelayed(acceptPendingNav, 300L)
                }
            } else {
                restNav = navNow // first reading, or a smaller nav inset
                restNavKnown = true
            }
        }
        imeWasVisible = imeNow
        val top = insets.getInsets(
            WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.displayCutout()
        )
        // Left/right system insets, including display cutouts.
        val side = insets.getInsets(
            WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()
        )
        InkValueRegistry.set("__inkInsetTop", top.top / density)
        // Uses restNav, not the live nav inset, so this value stays put while the IME opens and
        // closes.
        InkValueRegistry.set("__inkInsetBottom", restNav.bottom / density)
        InkValueRegistry.set("__inkInsetLeft", side.left / density)
        InkValueRegistry.set("__inkInsetRight", side.right / density)
        // Presence flag: set on every publish to mark that insets have been seen.
        InkValueRegistry.set("__inkInsetSeen", 1f)
        InkKbTrace.log(
            "insets top=${top.top / density} " +
                "navRest=${restNav.bottom / density} " +
                "navNow=${navNow.bottom / density} ime=$imeNow"
        )
    }

    private val listener =
        object : WindowInsetsAnimationCompat.Callback(
            WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_CONTINUE_ON_SUBTREE
        ) {
            override fun onPrepare(animation: WindowInsetsAnimationCompat) {
                // Only IME animations set the flag; other system-bar animations leave normal inset
                // publishing running.
                if ((animation.typeMask and WindowInsetsCompat.Type.ime()) != 0) {
                    animating = true
                    // An IME transition in flight owns the nav reading; drop
                    // any deferred system-bar change.
                    pendingNav = null
                    // A pending nav change is cancelled here, so it cannot land in the middle of
                    // the keyboard transition.
                    removeCallbacks(acceptPendingNav)
                }
            }

            // Fires once when the IME animation begins; publish :target.
            override fun onStart(
                animation: WindowInsetsAnimationCompat,
                bounds: WindowInsetsAnimationCompat.BoundsCompat,
            ): WindowInsetsAnimationCompat.BoundsCompat {
                if ((animation.typeMask and WindowInsetsCompat.Type.ime()) != 0) {
                    ViewCompat.getRootWindowInsets(this@InkKeyboard)?.let { insets ->
                        publishTarget(insets)
                    }
                }
                // Bounds pass through unchanged; this callback only observes.
                return bounds
            }

            override fun onProgress(
                insets: WindowInsetsCompat,
                runningAnimations: MutableList<WindowInsetsAnimationCompat>,
            ): WindowInsetsCompat {
                publish(insets)
                return insets
            }

            override fun onEnd(animation: WindowInsetsAnimationCompat) {
                if ((animation.typeMask and WindowInsetsCompat.Type.ime()) != 0) {
                    animating = false
                    // Ignore nav inset changes for 600 ms after the IME animation.
                    navGraceUntil = SystemClock.uptimeMillis() + 600L
                    ViewCompat.getRootWindowInsets(this@InkKeyboard)?.let {
                        publish(it)
                        publishSettled(it)
                        publishSystemInsets(it)
                    }
                }
            }
        }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Lay the activity window out edge-to-edge (decor no longer fits
        // system windows).
        (context as? ThemedReactContext)?.currentActivity?.window?.let {
            // With the decor not fitting system windows, IME insets reach this view's listeners
            // and are not absorbed by the window layout.
            WindowCompat.setDecorFitsSystemWindows(it, false)
        }
        // Per-frame IME animation callback plus the inset-apply listener.
        ViewCompat.setWindowInsetsAnimationCallback(this, listener)
        ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
            if (!animating) {
                publish(insets)
                publishTarget(insets)
                publishSettled(insets)
            }
            publishSystemInsets(insets)
            // Insets are returned unconsumed, so child views still receive them.
            insets
        }
        // Forces a first dispatch, so values are published on attach without waiting for an inset
        // change.
        ViewCompat.requestApplyInsets(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        ViewCompat.setWindowInsetsAnimationCallback(this, null)
        ViewCompat.setOnApplyWindowInsetsListener(this, null)
    }

    fun setValueOut(name: String?) {
        // Null becomes empty, which turns off the three keyboard keys. The __inkInset* keys are
        // still published.
        valueOut = name.orEmpty()
    }
}
