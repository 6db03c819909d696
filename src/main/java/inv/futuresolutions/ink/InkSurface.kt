package inv.futuresolutions.ink

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.util.AttributeSet
import android.util.Log
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.RootViewUtil
import com.facebook.react.uimanager.TouchTargetHelper
import com.facebook.react.uimanager.UIManagerHelper

/**
 * Transparent SurfaceView whose Surface is handed to the native ink
 * engine over JNI. On SDK 35+ a touch that lands on the canvas is
 * transferred to the engine's native input receiver; below SDK 35 the
 * canvas touches are forwarded to the engine over JNI instead.
 * Stylus button state (motion button state and pen keys) is published
 * through InkValueRegistry.
 */
class InkSurface @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
) : SurfaceView(context, attrs), SurfaceHolder.Callback {

    /**
     * Without this callback registration, the surface is never handed to the engine.
     */
    init { holder.addCallback(this) }

    // --- stylus buttons from motion events ---
    private var lastButtonState = -1
    private fun publishStylusButtons(ev: MotionEvent) {
        // Only the first pointer's tool type decides whether the event is from a stylus.
        val tt = ev.getToolType(0)
        if (tt != MotionEvent.TOOL_TYPE_STYLUS &&
            tt != MotionEvent.TOOL_TYPE_ERASER) return
        if (!hoverDiagLogged) {
            hoverDiagLogged = true
            Log.i(TAG, "stylus events arriving (tool=$tt src=0x" +
                ev.source.toString(16) + ")")
        }
        val st = ev.getButtonState()
        // This publishes only on change. Starting from -1 makes the first stylus event publish.
        if (st != lastButtonState) {
            lastButtonState = st
            InkValueRegistry.set(STYLUS_BTN_DEVICE, ev.deviceId.toFloat())
            InkValueRegistry.set(STYLUS_BTN_STATE, st.toFloat())
            Log.i(TAG, "stylus buttons dev=${ev.deviceId} state=0x${
                st.toString(16)}")
        }
    }

    // Pen buttons that arrive as key events: the stylus button keys,
    // and page up/down from an external non-alphabetic keyboard device.
    // Each recognised key sets or clears its bit, the result is
    // published and the key is consumed.
    private val loggedKeyCodes = HashSet<Int>()
    internal fun handlePenKey(ev: KeyEvent): Boolean {
        val kc = ev.keyCode
        // Each key code is logged once per view.
        if (loggedKeyCodes.add(kc)) {
            Log.i(TAG, "pen-key probe: code=$kc action=${ev.action} " +
                "dev=${ev.deviceId} src=0x" +
                ev.source.toString(16))
        }
        val device = ev.device
        val externalKbd = (device != null &&
            device.isExternal &&
            device.keyboardType !=
            InputDevice.KEYBOARD_TYPE_ALPHABETIC)
        val bit = when (kc) {
            KeyEvent.KEYCODE_PAGE_UP ->
                if (externalKbd) 0x20 else 0
            KeyEvent.KEYCODE_PAGE_DOWN ->
                if (externalKbd) 0x40 else 0
            KeyEvent.KEYCODE_STYLUS_BUTTON_PRIMARY -> 0x20
            KeyEvent.KEYCODE_STYLUS_BUTTON_SECONDARY -> 0x40
            KeyEvent.KEYCODE_STYLUS_BUTTON_TERTIARY -> 0x80
            KeyEvent.KEYCODE_STYLUS_BUTTON_TAIL -> 0x100
            else -> 0
        }
        // Page up or down from an alphabetic or built-in keyboard maps to 0 and is left for normal
        // dispatch.
        if (bit == 0) return false
        // Any action other than ACTION_DOWN clears the bit, and a repeated DOWN leaves it set.
        // 0x20 and 0x40 match MotionEvent's stylus primary and secondary button bits, so both
        // paths publish one mask.
        bleButtonBits = if (ev.action == KeyEvent.ACTION_DOWN) {
            bleButtonBits or bit
        } else {
            bleButtonBits and bit.inv()
        }
        // The same registry keys are written as in the motion path, so the last writer wins.
        InkValueRegistry.set(STYLUS_BTN_DEVICE, ev.deviceId.toFloat())
        InkValueRegistry.set(STYLUS_BTN_STATE, bleButtonBits.toFloat())
        Log.i(TAG, "BLE stylus buttons " +
            "state=0x${bleButtonBits.toString(16)}")
        return true
    }
    // Button bits currently held via pen keys.
    private var bleButtonBits = 0

    @SuppressLint("ClickableViewAccessibility")  // draw-only surface
    override fun onGenericMotionEvent(ev: MotionEvent): Boolean {
        publishStylusButtons(ev)
        return super.onGenericMotionEvent(ev)
    }

    /** Lays the surface out at the maximum window size, shifted by
     *  the current window's origin, whatever bounds it is given. */
    @Suppress("DEPRECATION")
    override fun layout(l: Int, t: Int, r: Int, b: Int) {
        val metrics = context.resources.displayMetrics
        val wm = context.getSystemService(
            Context.WINDOW_SERVICE) as? WindowManager
        var pw = metrics.widthPixels
        var ph = metrics.heightPixels
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && wm != null) {
            wm.maximumWindowMetrics.bounds.let {
                pw = it.width(); ph = it.height() }
        }
        var offX = 0
        var offY = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && wm != null) {
            wm.currentWindowMetrics.bounds.let {
                offX = it.left; offY = it.top }
        }
        // The requested bounds are ignored beyond their origin: the surface always spans the
        // maximum window size, shifted back by the current window's origin. With a maximum of
        // 1080x2400, a current window at (0, 100) and l=t=0, the layout is (0, -100, 1080, 2300).
        // Below SDK 30 or without a WindowManager it uses the display metrics with no shift.
        super.layout(l - offX, t - offY, l - offX + pw,
            t - offY + ph)
    }

    private var pendingSurfaceW = 0
    private var pendingSurfaceH = 0
    private var surfaceEverSet = false
    /**
     * A commit that finds a missing or invalid surface does nothing and is not retried. The next
     * poll or size change hands the surface over.
     */
    private val surfaceCommit = Runnable {
        val s = holder.surface
        if (s == null) return@Runnable
        if (!s.isValid) return@Runnable
        Log.i(TAG, "surfaceChanged commit ${pendingSurfaceW}x" +
            "$pendingSurfaceH — handing ANativeWindow to engine")
        // The dequeue wait is bounded before every hand-off, here and on a recast.
        InkEngineGLContext.boundDequeueWait(s)
        nativeSetSurface(s, pendingSurfaceW, pendingSurfaceH)
        // The generation is recorded right after the hand-off so the poll does not hand the same
        // window over a second time.
        lastGenerationId = InkEngineGLContext.surfaceGeneration(s)
        emitSurfaceReady(pendingSurfaceW, pendingSurfaceH)
    }

    private fun emitSurfaceReady(width: Int, height: Int) {
        // No event is sent outside a ReactContext or without a dispatcher for this tag.
        val ctx = context as? ReactContext ?: return
        val dispatcher = UIManagerHelper
            .getEventDispatcherForReactTag(ctx, id) ?: return
        val sid = UIManagerHelper
            .getSurfaceId(ctx)
        val payload = Arguments.createMap()
            .apply {
                putInt("width", width)
                putInt("height", height)
            }
        dispatcher.dispatchEvent(
            InkSurfaceReadyEvent(sid, id, payload))
    }

    override fun surfaceCreated(holder: SurfaceHolder) {}

    override fun surfaceChanged(
        holder: SurfaceHolder, format: Int, width: Int, height: Int,
    ) {
        InkEngineGLContext.requestSurfaceFrameRate(this, holder)
        pendingSurfaceW = width
        pendingSurfaceH = height
        // surfaceEverSet is never cleared, so after the surface is destroyed and recreated, its
        // first size is debounced too.
        if (!surfaceEverSet) {
            // The first size is committed immediately.
            surfaceEverSet = true
            surfaceCommit.run()
        } else {
            // Later size changes are committed once the size has
            // stopped changing for 180 ms.
            removeCallbacks(surfaceCommit)
            // Each change cancels the pending commit. Changes at 0, 100 and 200 ms commit once, at
            // 380 ms, with the last size, because the runnable reads the pending fields when it
            // runs.
            postDelayed(surfaceCommit, 180)
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        removeCallbacks(surfaceCommit)
        Log.i(TAG, "surfaceDestroyed — engine detaches surface (keeps device)")
        // Cancelling the commit and resetting the generation keep a destroyed surface from being
        // handed over, and keep the next poll from reading a recast.
        lastGenerationId = -1
        nativeClearSurface()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        InkEngineGLContext.requestFullRefreshRate(this)
        postDelayed(generationCheck, GENERATION_CHECK_MS)
        // The stall check runs first one second after attach. The root and window hooks are
        // installed 300 ms after attach.
        postDelayed(gestureStallCheck, 1000)
        postDelayed(installHooks, 300)
    }

    private val installHooks = Runnable {
        hookRootHover(true)
        hookWindowKeys(true)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(generationCheck)
        removeCallbacks(gestureStallCheck)
        removeCallbacks(installHooks)
        // Hooks are removed before super so the root and window are still reachable.
        hookRootHover(false)
        hookWindowKeys(false)
        super.onDetachedFromWindow()
    }

    // Polls the surface generation while attached so a changed
    // window is handed to the engine again.
    private val generationCheck = object : Runnable {
        override fun run() {
            checkGenerationNow()
            // The poll stops rescheduling once the view is detached.
            if (isAttachedToWindow) postDelayed(this, GENERATION_CHECK_MS)
        }
    }

    /** Immediate generation check; re-hands the window to the engine
     *  when its generation changed. Returns true when it did. */
    fun checkGenerationNow(): Boolean {
        val s = holder.surface ?: return false
        if (!s.isValid) return false
        val gen = InkEngineGLContext.surfaceGeneration(s)
        // A recast needs both generations known and different. A -1 on either side, after destroy
        // or at start, only records the new value.
        val recast = gen != -1 && lastGenerationId != -1 &&
            gen != lastGenerationId
        val frame = holder.surfaceFrame
        if (recast) {
            Log.w(TAG, "surface generation $lastGenerationId → $gen " +
                "(pre-frame check) — re-handing ${frame.width()}x" +
                "${frame.height()} window to engine")
            InkEngineGLContext.boundDequeueWait(s)
            // The size comes from the holder's current frame, not from the pending debounced size.
            nativeSetSurface(s, frame.width(), frame.height())
        }
        lastGenerationId = gen
        return recast
    }
    private var lastGenerationId = -1

    @SuppressLint("ClickableViewAccessibility")  // draw-only surface
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        publishStylusButtons(ev)
        if (directInput) return onTouchEventDirect(ev)
        // A DOWN on the canvas is transferred to the engine's native
        // input receiver; events that still reach this view after a
        // successful transfer are forwarded as host tail.
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                gestureTransferred = false
                if (!touchBelongsToCanvas(ev)) return false
                // A DOWN on the canvas is consumed even when the transfer fails. Later events of
                // that gesture are then consumed without being forwarded.
                gestureTransferred = transferTouchToNativeReceiver()
            }
            MotionEvent.ACTION_MOVE -> if (gestureTransferred) {
                forwardHostTail(ev, 1, all = true)
            }
            MotionEvent.ACTION_UP -> {
                if (gestureTransferred) {
                    forwardHostTail(ev, 2, all = false)
                }
                gestureTransferred = false
            }
            // POINTER_DOWN is not forwarded in transfer mode. Only the lifting pointer is sent.
            MotionEvent.ACTION_POINTER_UP ->
                if (gestureTransferred) {
                    forwardHostTail(ev, 2, all = false)
                }
            MotionEvent.ACTION_CANCEL -> {
                gestureTransferred = false
            }
        }
        return true
    }

    private var gestureTransferred = false
    // Below SDK 35 there is no touch transfer: canvas touches are
    // forwarded to the engine directly.
    private val directInput = Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM
    private var directGesture = false
    /**
     * Only the first six forwarded events are logged.
     */
    private var hostTailLogBudget = 6
    private var hoverDiagLogged = false

    private fun onTouchEventDirect(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                directGesture = touchBelongsToCanvas(ev)
                if (!directGesture) return false
                forwardHostTail(ev, 0, all = false)
            }
            MotionEvent.ACTION_POINTER_DOWN -> if (directGesture) {
                forwardHostTail(ev, 4, all = false)
            }
            MotionEvent.ACTION_MOVE -> if (directGesture) {
                forwardHostTail(ev, 1, all = true)
            }
            MotionEvent.ACTION_POINTER_UP -> if (directGesture) {
                forwardHostTail(ev, 2, all = false)
            }
            MotionEvent.ACTION_UP -> {
                if (directGesture) forwardHostTail(ev, 2, all = false)
                directGesture = false
            }
            MotionEvent.ACTION_CANCEL -> {
                if (directGesture) forwardHostTail(ev, 3, all = true)
                directGesture = false
            }
        }
        // A DOWN outside the canvas is left to other views; everything
        // else is consumed.
        return directGesture || ev.actionMasked != MotionEvent.ACTION_DOWN
    }

    private fun forwardHostTail(ev: MotionEvent, code: Int, all: Boolean) {
        // The uptime in milliseconds becomes seconds, so 12345 ms is sent as 12.345.
        val ts = ev.eventTime.toDouble() / 1000.0
        // all=true sends every pointer, as moves and cancels carry all of them. Otherwise only the
        // pointer that changed is sent.
        val from = if (all) 0 else ev.actionIndex
        val to = if (all) ev.pointerCount - 1 else ev.actionIndex
        var i = from
        while (i <= to) {
            val tool = when (ev.getToolType(i)) {
                MotionEvent.TOOL_TYPE_STYLUS -> 1
                MotionEvent.TOOL_TYPE_ERASER -> 1
                MotionEvent.TOOL_TYPE_MOUSE -> 2
                else -> 0
            }
            nativeHostPointer(ev.getPointerId(i), ev.getX(i), ev.getY(i),
                ev.getPressure(i), code, tool, ts)
            i++
        }
        if (hostTailLogBudget > 0) {
            hostTailLogBudget--
            Log.i(TAG, (if (directInput) "direct input (SDK<35)" else "host tail after transfer") +
                ": action=${ev.actionMasked} type=$code pointers=${ev.pointerCount}")
        }
    }

    // Once a second while attached: if a pointer is down but the native
    // receiver's event count has not moved since the last check, the
    // receiver is re-attached (at most once every 2 s).
    private val gestureStallCheck = object : Runnable {
        override fun run() {
            try {
                if (nativeInputPointerDown()) {
                    val c = nativeInputEventCount()
                    // The snapshot is -1 while no pointer is down, so the first check in a gesture
                    // only records the count. A stall needs two checks one second apart with the
                    // same count.
                    if (c == gestureStallSnapshot) {
                        val now = SystemClock.uptimeMillis()
                        // This shares its timestamp with the liveness check, so re-attaches from
                        // either path are at least 2 s apart.
                        if (now - lastInputReattachUptimeMs > 2000) {
                            lastInputReattachUptimeMs = now
                            Log.w(TAG, "input receiver stalled MID-GESTURE (pointer down, count frozen) — re-attaching")
                            Log.w(TAG,
                                "re-attach = ${nativeReattachInput()}")
                        }
                    }
                    gestureStallSnapshot = c
                } else gestureStallSnapshot = -1
            } catch (t: Throwable) {
                Log.w(TAG, "gesture stall check failed", t)
            }
            if (isAttachedToWindow) postDelayed(this, 1000)
        }
    }
    private var gestureStallSnapshot = -1L

    private var lastInputReattachUptimeMs = 0L
    private fun scheduleInputLivenessCheck() {
        // This runs 400 ms after a successful transfer. If no event has reached the receiver by
        // then, it is re-attached.
        val before = nativeInputEventCount()
        postDelayed({
            if (nativeInputEventCount() == before) {
                // At most one re-attach every 2 s.
                val now = SystemClock.uptimeMillis()
                if (now - lastInputReattachUptimeMs > 2000) {
                    lastInputReattachUptimeMs = now
                    Log.w(TAG, "input receiver DEAD (transfer ok, no events in 400ms) — re-attaching")
                    Log.w(TAG, "input receiver re-attach = ${nativeReattachInput()}")
                }
            }
        }, INPUT_LIVENESS_CHECK_MS)
    }

    /** Installed on the React root: publishes stylus button state from
     *  generic motion events without consuming them. */
    private val rootHoverListener = View.OnGenericMotionListener { _, ev ->
        publishStylusButtons(ev)
        // Returning false lets generic motion continue to its normal target.
        false
    }

    /** Installed on the React root: handles pen keys no view consumed. */
    private val rootKeyListener = View.OnUnhandledKeyEventListener { _, ev ->
        handlePenKey(ev)
    }

    private var originalWindowCallback: Window.Callback? = null

    // Attaches or detaches the root listeners for generic motion and
    // unhandled keys.
    private fun hookRootHover(attach: Boolean) {
        try {
            val root = RootViewUtil.getRootView(this) as? ViewGroup ?: return
            root.setOnGenericMotionListener(if (attach) rootHoverListener else null)
            if (attach) {
                root.addOnUnhandledKeyEventListener(rootKeyListener)
            } else {
                root.removeOnUnhandledKeyEventListener(rootKeyListener)
            }
        } catch (t: Throwable) {
            Log.w(TAG, "root hover hook failed", t)
        }
    }

    // Wraps the activity window's callback so pen keys are handled
    // before normal key dispatch; detaching restores the original.
    private fun hookWindowKeys(attach: Boolean) {
        try {
            val window = (context as? ReactContext)?.currentActivity?.window ?: return
            if (attach) {
                // The stored original guards against wrapping twice. All other callbacks delegate
                // to it unchanged.
                if (originalWindowCallback == null) {
                    val original = window.callback ?: return
                    originalWindowCallback = original
                    window.callback = object : Window.Callback by original {
                        override fun dispatchKeyEvent(event: KeyEvent): Boolean {
                            if (handlePenKey(event)) return true
                            // Keys that are not pen keys go through the normal dispatch.
                            return original.dispatchKeyEvent(event)
                        }
                    }
                }
            } else {
                val original = originalWindowCallback
                if (original != null) {
                    // On detach the original callback is restored and the slot is cleared, so a
                    // later attach wraps it again.
                    window.callback = original
                    originalWindowCallback = null
                }
            }
        } catch (t: Throwable) {
            Log.w(TAG, "window key hook failed", t)
        }
    }

    /** Asks React's hit-tester which view tag lies under the touch and
     *  returns true when that tag is this view or one of its ancestors
     *  below the root. Any lookup failure counts as a canvas touch. */
    private fun touchBelongsToCanvas(ev: MotionEvent): Boolean {
        return try {
            val root = RootViewUtil
                .getRootView(this) as? ViewGroup
            if (root == null) {
                Log.w(TAG, "hit-test: no React root for InkSurface")
                return true
            }
            val loc = IntArray(2)
            root.getLocationOnScreen(loc)
            val tag = TouchTargetHelper
                .findTargetTagForTouch(ev.rawX - loc[0], ev.rawY - loc[1], root)
            var hit = false
            var v: View? = this
            // The walk stops before the root, so a tag matching the root is not a hit.
            while (v != null && v !== root) {
                if (v.id == tag) { hit = true; break }
                v = v.parent as? View
            }
            Log.i(TAG, "hit-test: tag=$tag self=$id root=" +
                root.javaClass.simpleName +
                " -> canvas=$hit")
            hit
        } catch (t: Throwable) {
            Log.w(TAG, "canvas hit-test failed; treating as canvas", t)
            // On any exception the touch counts as on the canvas.
            true
        }
    }

    /** Transfers the current touch gesture from the host window to the
     *  engine's native input receiver through
     *  WindowManager.transferTouchGesture (called reflectively, SDK 35+).
     *  Returns true when the transfer succeeded. */
    private fun transferTouchToNativeReceiver(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            Log.w(TAG, "transfer skipped: SDK ${Build.VERSION.SDK_INT} < 35")
            return false
        }
        return try {
            val receiverToken = nativeGetReceiverInputToken()
            if (receiverToken == null) {
                Log.w(TAG, "transfer: receiverToken null")
                return false
            }
            val rootSurfaceControl = this.rootSurfaceControl
            if (rootSurfaceControl == null) {
                Log.w(TAG, "transfer: rootSurfaceControl null")
                return false
            }
            val hostToken =
                rootSurfaceControl.javaClass.getMethod("getInputTransferToken")
                    .invoke(rootSurfaceControl)
            if (hostToken == null) {
                Log.w(TAG, "transfer: hostToken null")
                return false
            }
            val tokenClass = Class.forName("android.window.InputTransferToken")
            val wm = context.getSystemService(Context.WINDOW_SERVICE)
            if (wm == null) {
                Log.w(TAG, "transfer: no WindowManager")
                return false
            }
            val ok = wm.javaClass
                .getMethod("transferTouchGesture", tokenClass, tokenClass)
                .invoke(wm, hostToken, receiverToken) as? Boolean
            Log.i(TAG, "transferTouchGesture(host=$hostToken -> receiver=$receiverToken) = $ok")
            if (ok == true) scheduleInputLivenessCheck()
            ok == true
        } catch (t: Throwable) {
            Log.w(TAG, "transferTouchGesture failed", t)
            false
        }
    }

    companion object {
        private const val TAG = "InkSurface"
        // Registry keys for the stylus button device id and state mask.
        const val STYLUS_BTN_DEVICE = "__stylusBtnDevice"
        init {
            // A load failure is only logged so the class still loads. Native calls then fail with
            // UnsatisfiedLinkError until the library is loaded.
            try { System.loadLibrary("ReactNativeInk") }
            catch (e: UnsatisfiedLinkError) {
                Log.w(TAG, "ReactNativeInk not loaded yet: ${e.message}")
            }
        }
        const val STYLUS_BTN_STATE = "__stylusBtnState"
        private const val GENERATION_CHECK_MS = 500L          // the surface generation poll interval
        private const val INPUT_LIVENESS_CHECK_MS = 400L
    }

    private external fun nativeSetSurface(surface: Surface, width: Int, height: Int)
    private external fun nativeClearSurface()
    private external fun nativeInputEventCount(): Long
    private external fun nativeInputPointerDown(): Boolean
    private external fun nativeReattachInput(): Boolean
    private external fun nativeGetReceiverInputToken(): Any?
    // Host-tail forwarding (see onTouchEvent). type: 0 down, 1 move,
    // 2 up, 3 cancel, 4 pointer-down. kind: 1 stylus or eraser,
    // 2 mouse, 0 other.
    private external fun nativeHostPointer(id: Int, x: Float, y: Float,
                                           pressure: Float, type: Int,
                                           kind: Int, timeSec: Double)
}
