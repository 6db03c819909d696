package inv.futuresolutions.ink

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.FrameLayout

/**
 * Splash overlay: the light or dark HTML asset in a WebView over the activity's content, on the
 * matching colour. The page calls `InkSplash.animationEnd()` when its animation ends; [Options.fallbackMs]
 * ends it at the latest.
 */
object InkSplashScreen {

    /** [fadeInMs]: the overlay fades in over this long (0 = shown at once). */
    data class Options(
        val assetLight: String,
        val assetDark: String,
        val colorLight: String,
        val colorDark: String,
        val fadeInMs: Long,
        val fallbackMs: Long,
    )

    private const val PREFS = "ink_splash"
    private const val NIGHT = "night"

    private val handler = Handler(Looper.getMainLooper())
    private var overlay: FrameLayout? = null
    private var shownAt = 0L
    private var done = false
    private var onEnd: (() -> Unit)? = null
    /** hide calls waiting for the animation's end. */
    private val waiting = ArrayList<() -> Unit>()
    private val hideDone = ArrayList<() -> Unit>()
    private val fallback = Runnable { endAnimation() }

    fun show(activity: Activity, o: Options) {
        // The override wins; without one the system's night mode decides.
        val prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val dark = if (prefs.contains(NIGHT)) prefs.getBoolean(NIGHT, false)
            else (activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        val color = InkPrimitives.parseColor(if (dark) o.colorDark else o.colorLight) ?: 0
        val web = WebView(activity).apply {
            setBackgroundColor(color)
            settings.javaScriptEnabled = true
            addJavascriptInterface(Bridge, "InkSplash")
            loadUrl("file:///android_asset/" + (if (dark) o.assetDark else o.assetLight))
        }
        val view = FrameLayout(activity).apply {
            setBackgroundColor(color)
            addView(web, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        (activity.window.decorView as ViewGroup).addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        if (o.fadeInMs > 0) { view.alpha = 0f; view.animate().alpha(1f).setDuration(o.fadeInMs) }
        overlay = view
        shownAt = SystemClock.uptimeMillis()
        done = false
        handler.removeCallbacks(fallback)
        handler.postDelayed(fallback, o.fallbackMs)
    }

    /** Called by the page; JavaScript interfaces run off the main thread. */
    internal object Bridge {
        @JavascriptInterface
        fun animationEnd() { handler.post { endAnimation() } }
    }

    private fun endAnimation() {
        if (done) return
        done = true
        handler.removeCallbacks(fallback)
        onEnd?.invoke()
        val w = ArrayList(waiting)
        waiting.clear()
        w.forEach { it() }
    }

    /** Runs at the next end only; an end already past is not replayed. */
    fun setOnAnimationEnd(cb: () -> Unit) { onEnd = cb }

    fun isAnimationDone(): Boolean = done

    fun isVisible(): Boolean = overlay != null

    /**
     * [policy] "jump" ends the animation now, "finish" waits for its end, "auto" jumps when the
     * app booted within [fastBootMs] of the splash and waits otherwise. Then it dwells [dwellMs],
     * fades over [fadeMs], removes the overlay and calls [onDone] once.
     */
    fun hide(fadeMs: Long, policy: String, fastBootMs: Long, dwellMs: Long, onDone: () -> Unit) {
        val view = overlay ?: run { onDone(); return }
        // A hide already under way calls this onDone too when it removes the overlay.
        hideDone.add(onDone)
        if (hideDone.size > 1) return
        val jump = policy == "jump" || (policy == "auto" && SystemClock.uptimeMillis() - shownAt <= fastBootMs)
        if (jump) endAnimation()
        val out: () -> Unit = {
            handler.postDelayed({
                view.animate().alpha(0f).setDuration(fadeMs).withEndAction {
                    (view.parent as? ViewGroup)?.removeView(view)
                    (view.getChildAt(0) as? WebView)?.destroy()
                    overlay = null
                    val cbs = ArrayList(hideDone)
                    hideDone.clear()
                    cbs.forEach { it() }
                }
            }, dwellMs)
        }
        if (done) out() else waiting.add(out)
    }

    /** Kept for later launches; null clears it. */
    fun setNightOverride(context: Context, night: Boolean?) {
        val e = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
        if (night == null) e.remove(NIGHT) else e.putBoolean(NIGHT, night)
        e.apply()
    }
}
