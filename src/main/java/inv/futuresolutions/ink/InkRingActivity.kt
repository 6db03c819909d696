/*
 * Shows a ring full screen with JOIN and CANCEL buttons, built in code. onCreate reads the ring
 * JSON from the intent and finishes at once if the JSON cannot be parsed or the ring has already
 * ended. An intent with ACTION_JOIN joins without showing anything. Otherwise the window is set to
 * show over the lock screen and keep the screen on, and a runnable on the main handler updates the
 * countdown each second until endsAtMs. The activity closes when that time passes, when either
 * button is tapped, or when InkRingBus reports this ringId as stopped. inFront is true from
 * onResume until onPause or onDestroy.
 */
package inv.futuresolutions.ink

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Fullscreen ring. Shows over the lock screen (`setShowWhenLocked` + `setTurnScreenOn`), has NO back
 * navigation (must be joined or cancelled), and finishes when the ring ends (InkRingBus "stopped").
 */
class InkRingActivity : Activity() {

    companion object {
        /** True only while the fullscreen ring is on screen in front. */
        @Volatile
        var inFront: Boolean = false
        /**
         * An intent carrying this action makes onCreate call InkRing.join and finish. The intent()
         * builder does not set it.
         */
        const val ACTION_JOIN = "inv.futuresolutions.ink.RING_JOIN"

        /**
         * With SINGLE_TOP and CLEAR_TOP, an instance already on top receives the intent through
         * onNewIntent instead of being stacked.
         */
        fun intent(context: Context, dataJson: String): Intent =
            Intent(context, InkRingActivity::class.java)
                .putExtra("ink_ring_data", dataJson)
                .addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                        or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        or Intent.FLAG_ACTIVITY_CLEAR_TOP
                )
    }

    private val handler = Handler(Looper.getMainLooper())
    private var data: InkRingData? = null
    private var countdown: TextView? = null

    private val tick = object : Runnable {
        override fun run() {
            val d = data ?: return
            // Remaining time is truncated to whole seconds: 12.9 s left shows "Rings for 12s".
            // Under 1 s left gives 0, and the activity finishes. The runnable re-posts itself
            // every 1000 ms until then, or until onDestroy removes it.
            val remain = ((d.endsAtMs - System.currentTimeMillis()) / 1000).coerceAtLeast(0L)
            if (remain <= 0) { finish(); return }
            countdown?.text = "Rings for ${remain}s"
            handler.postDelayed(this, 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val json = intent.getStringExtra("ink_ring_data")
        // Missing or unparsable JSON finishes the activity before any window setup.
        val d = InkRingData.fromJson(json) ?: run { finish(); return }
        data = d

        // Launched with the join action: join right away without showing the ring.
        if (intent.action == ACTION_JOIN) {
            InkRing.join(this, d)
            finish()
            return
        }
        // A ring whose end time has already passed is never shown.
        if (d.endsAtMs <= System.currentTimeMillis()) { finish(); return }

        // The API 27+ calls and the window flags below are both applied. On older versions only
        // the flags take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        }
        window.addFlags(
            android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                or android.view.WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                or android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                or android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        window.statusBarColor = Color.BLACK
        window.navigationBarColor = Color.BLACK

        setContentView(buildUi(d))

        // Auto-close when this ring is reported as stopped.
        InkRingBus.activityListener = { event, ringId ->
            if (event == InkRingBus.EVENT_STOPPED && ringId == d.ringId) runOnUiThread { finish() }
        }
        // Runs the first update immediately, so the countdown text is set before the first second
        // passes.
        handler.post(tick)
    }

    // A ring or join intent that reaches the screen on top starts it again with that intent:
    // recreate keeps the intent set here.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        recreate()
    }

    override fun onPause() {
        // inFront is true only between onResume and onPause.
        inFront = false
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        inFront = true
    }

    override fun onBackPressed() {
        // Blocked on purpose: a ring must be answered or cancelled, never dismissed by accident.
    }

    override fun onDestroy() {
        handler.removeCallbacks(tick)
        inFront = false
        // Clears the bus slot so the bus no longer calls into this finished activity.
        if (InkRingBus.activityListener != null) InkRingBus.activityListener = null
        super.onDestroy()
    }

    /**
     * Builds a vertical stack. The zero-height spacer with weight 1 takes all free space and
     * pushes both buttons to the bottom. countdown is stored here so tick can update it.
     */
    private fun buildUi(d: InkRingData): View {
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setBackgroundColor(Color.rgb(16, 18, 24))
            setPadding(dp(28f), dp(72f), dp(28f), dp(40f))
        }

        val kicker = TextView(this).apply {
            text = "INCOMING CLASS"
            setTextColor(Color.rgb(140, 190, 255))
            textSize = 13f
            letterSpacing = 0.12f
            typeface = Typeface.DEFAULT_BOLD
            gravity = Gravity.CENTER
        }
        val title = TextView(this).apply {
            text = d.title
            setTextColor(Color.WHITE)
            textSize = 30f
            typeface = Typeface.DEFAULT_BOLD
            gravity = Gravity.CENTER
            setPadding(0, dp(18f), 0, dp(10f))
        }
        val body = TextView(this).apply {
            text = d.body
            setTextColor(Color.rgb(205, 210, 220))
            textSize = 17f
            gravity = Gravity.CENTER
            setLineSpacing(0f, 1.2f)
        }
        val host = TextView(this).apply {
            // An empty hostName leaves the text blank, but the view and its top padding remain.
            text = if (d.hostName.isNotEmpty()) "Ringing from ${d.hostName}" else ""
            setTextColor(Color.rgb(150, 156, 170))
            textSize = 14f
            gravity = Gravity.CENTER
            setPadding(0, dp(14f), 0, 0)
        }
        val remaining = TextView(this).apply {
            setTextColor(Color.rgb(120, 126, 140))
            textSize = 13f
            gravity = Gravity.CENTER
            setPadding(0, dp(6f), 0, 0)
        }
        countdown = remaining

        val spacer = View(this)
        val join = bigButton("JOIN CLASS", Color.rgb(24, 160, 88)) {
            InkRing.join(this, d)
            finish()
        }
        val cancel = bigButton("CANCEL", Color.rgb(176, 48, 56)) {
            InkRing.cancel(this, d)
            finish()
        }

        root.addView(kicker)
        root.addView(title)
        root.addView(body)
        root.addView(host)
        root.addView(remaining)
        root.addView(spacer, LinearLayout.LayoutParams(0, 0, 1f))
        root.addView(join, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, dp(64f)
        ).apply { bottomMargin = dp(14f) })
        root.addView(cancel, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, dp(56f)
        ))
        return root
    }

    /**
     * If the keyguard dismissal is cancelled, onTap never runs and the ring stays on screen. A
     * dismissal error still runs onTap.
     */
    private fun bigButton(label: String, color: Int, onTap: () -> Unit): Button {
        return Button(this).apply {
            text = label
            textSize = 18f
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(Color.WHITE)
            isAllCaps = true
            background = GradientDrawable().apply {
                setColor(color)
                cornerRadius = dp(16f).toFloat()
            }
            setOnClickListener {
                // On a locked screen, JOIN dismisses the keyguard first (Android O+); CANCEL doesn't
                // need unlocking. Otherwise the callback runs immediately.
                val km = getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    km != null && km.isKeyguardLocked && label.contains("JOIN")
                ) {
                    km.requestDismissKeyguard(this@InkRingActivity, object : KeyguardManager.KeyguardDismissCallback() {
                        override fun onDismissSucceeded() { onTap() }
                        override fun onDismissCancelled() {}
                        override fun onDismissError() { onTap() }
                    })
                } else onTap()
            }
        }
    }

    /**
     * Converts dp to pixels and truncates: 28 dp at density 2.625 is 73.5, which becomes 73.
     */
    private fun dp(v: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, resources.displayMetrics).toInt()
}
