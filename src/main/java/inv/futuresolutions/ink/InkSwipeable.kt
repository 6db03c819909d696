/*
 * Implements a horizontal swipe container that tracks a drag offset `t` in dp and drives
 * everything from it. Touch moves go through withFriction into applyAt, the only place that writes
 * `t`. applyAt moves the child tagged "swipeContent", publishes values under the `valueOut` name,
 * updates each configured binding and triggers a redraw. On release, settle picks a rest position
 * or a full sweep from the same `t` and emits open or swipe events. setConfig and setCommand may
 * arrive at any time; both reach applyAt or the animator.
 */
package inv.futuresolutions.ink

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Paint
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.UIManagerHelper
import com.facebook.react.views.view.ReactViewGroup
import kotlin.math.abs
import org.json.JSONArray
import org.json.JSONObject

/**
 * Native swipeable container: owns the gesture and `t`, applies `bindings` on-thread,
 * writes `valueOut` and draws the leftArmed/rightArmed feedback behind the content.
 */
class InkSwipeable(context: ThemedReactContext) : ReactViewGroup(context) {

  private val density = resources.displayMetrics.density
  /**
   * In dp. The pixel translation is `t * density`.
   */
  private var t = 0f            // >0 right-swipe (left affordance), <0 left-swipe (right)
  /**
   * Value of `t` at ACTION_DOWN. Drag positions are that value plus the finger's horizontal travel
   * in dp.
   */
  private var baseT = 0f
  /**
   * Last open state reported to JS, so open-change events fire only when it flips.
   */
  private var openState = false

  private var leftNatural = 0f
  private var rightNatural = 0f
  private var leftThreshold = 0f
  private var rightThreshold = 0f
  /**
   * Distance in dp past the natural width at which the backdrop reaches its full armed colour and
   * a release sweeps instead of resting.
   */
  private var armOvershoot = 50f
  private var overshootFriction = 4f
  private var sweepMs = 180L

  private var restColor = 0
  private var leftArmedColor = 0
  private var rightArmedColor = 0
  /**
   * Last accepted command nonce. Resending the same command string is ignored.
   */
  private var lastCmdNonce = Int.MIN_VALUE

  /**
   * One linear mapping from a side's swipe magnitude to a property of the child with test id `id`.
   * `side` 0 reads the right-swipe magnitude and any other value reads the left-swipe one.
   */
  private data class Bind(
    val id: String, val prop: String, val side: Int,
    val inLo: Float, val inHi: Float, val outLo: Float, val outHi: Float,
    val clamp: Boolean, val addOvershoot: Boolean, val sign: Float,
  )
  private var binds: List<Bind> = emptyList()
  private var valueOut: String = ""

  private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
  private var contentView: View? = null

  private var downX = 0f
  private var downY = 0f
  private var tracking = false
  private val touchSlopPx = 8f * density
  private var animator: ValueAnimator? = null

  init {
    setWillNotDraw(false)
  }

  fun setConfig(json: String?) {
    try {
      val o = JSONObject(json ?: "{}")
      leftNatural = o.optDouble("leftNatural", 0.0).toFloat()
      rightNatural = o.optDouble("rightNatural", 0.0).toFloat()
      // The default depends on `leftNatural`, so that field must be read first. For example, a
      // leftNatural of 80 gives a threshold of 40.
      leftThreshold = o.optDouble("leftThreshold", (leftNatural / 2.0)).toFloat()
      rightThreshold = o.optDouble("rightThreshold", 40.0).toFloat()
      armOvershoot = o.optDouble("armOvershoot", 50.0).toFloat()
      overshootFriction = o.optDouble("overshootFriction", 4.0).toFloat()
      sweepMs = o.optLong("sweepMs", 180L)
      // A colour that fails to parse becomes 0.
      restColor = InkNativeAdapters.parseColor(o.optString("restColor", "#f3f4f6")) ?: 0
      leftArmedColor = InkNativeAdapters.parseColor(o.optString("leftArmedColor", "#1e1b4b")) ?: 0
      rightArmedColor = InkNativeAdapters.parseColor(o.optString("rightArmedColor", "#c0392b")) ?: 0

      val arr = o.optJSONArray("bindings") ?: JSONArray()
      // Entries that are not objects are skipped.
      binds = (0 until arr.length()).mapNotNull { i ->
        val b = arr.optJSONObject(i) ?: return@mapNotNull null
        // A missing "id" or "prop" makes getString throw. The catch then keeps the earlier
        // `binds`, while the fields assigned above keep their new values.
        Bind(
          id = b.getString("id"),
          prop = b.getString("prop"),
          side = b.optInt("side", 0),
          inLo = b.optDouble("inLo", 0.0).toFloat(),
          inHi = b.optDouble("inHi", 1.0).toFloat(),
          outLo = b.optDouble("outLo", 0.0).toFloat(),
          outHi = b.optDouble("outHi", 1.0).toFloat(),
          clamp = b.optBoolean("clamp", true),
          addOvershoot = b.optBoolean("addOvershoot", false),
          sign = b.optDouble("sign", 1.0).toFloat(),
        )
      }
    } catch (e: Throwable) {
      Log.w("InkSwipeable", "setConfig failed", e)
    }
    // Reapplies the current offset so new widths and bindings show at once.
    applyAt(t)
  }

  fun setValueOut(name: String?) {
    valueOut = name ?: ""
  }

  /**
   * Expects "name:nonce", for example "openLeft:7". The nonce is recorded before the name is
   * matched, so an unknown name still uses up its nonce.
   */
  fun setCommand(s: String?) {
    if (s.isNullOrEmpty()) return
    val colon = s.indexOf(':')
    if (colon < 0) return
    val nonce = s.substring(colon + 1).toIntOrNull() ?: return
    if (nonce == lastCmdNonce) return
    lastCmdNonce = nonce
    when (s.substring(0, colon)) {
      "close" -> restTo(0f)
      "openLeft" -> restTo(leftNatural)
      "openRight" -> restTo(-rightNatural)
    }
  }

  // MARK: content

  private fun content(): View? {
    // The cached view is reused only while it is still a direct child; otherwise the tree is
    // searched again.
    contentView?.let { c -> if (c.parent === this) return c }
    contentView = findByTestId("swipeContent")
    return contentView
  }

  private fun findByTestId(id: String): View? = find(this, id)

  /**
   * Depth-first pre-order search that includes the root, and the first match wins.
   */
  private fun find(root: View, id: String): View? {
    if (nodeIdOf(root) == id) return root
    if (root is ViewGroup) {
      for (i in 0 until root.childCount) find(root.getChildAt(i), id)?.let { return it }
    }
    return null
  }

  /**
   * The test id tag takes precedence over the native id tag.
   */
  private fun nodeIdOf(v: View): String? {
    (v.getTag(com.facebook.react.R.id.react_test_id) as? String)?.let { return it }
    return v.getTag(com.facebook.react.R.id.view_tag_native_id) as? String
  }

  // MARK: curve + apply

  private fun withFriction(raw: Float): Float {
    // Past the natural width, extra travel is divided by the friction. For example, natural 80,
    // friction 4 and raw 120 give 80 + 40/4 = 90.
    if (raw > leftNatural) return leftNatural + (raw - leftNatural) / overshootFriction
    if (raw < -rightNatural) return -rightNatural + (raw + rightNatural) / overshootFriction
    return raw
  }

  /**
   * Zero up to `natural`, then ramps to `natural` over the next 34 dp, then grows one-for-one.
   * With natural 80, a magnitude of 97 gives 40 and 134 gives 80 + 20 = 100.
   */
  private fun secSlide(mag: Float, natural: Float): Float {
    if (mag <= natural) return 0f
    return ((mag - natural) / 34f).coerceIn(0f, 1f) * natural +
      (mag - natural - 34f).coerceAtLeast(0f)
  }

  private fun applyAt(tv: Float) {
    t = tv
    content()?.translationX = tv * density
    if (valueOut.isNotEmpty()) {
      InkValueRegistry.set(valueOut, tv)
      InkValueRegistry.set("$valueOut:lsec", secSlide(tv, leftNatural))
      // Mirrored for the right side: the magnitude is `-tv` and the result is negated.
      InkValueRegistry.set("$valueOut:rsec", -secSlide(-tv, rightNatural))
    }
    // At most one of `p` and `q` is non-zero, depending on the sign of `tv`.
    val p = if (tv > 0f) tv else 0f
    val q = if (tv < 0f) -tv else 0f
    for (b in binds) {
      applyBind(b, if (b.side == 0) p else q)
    }
    invalidate()
  }

  private fun applyBind(b: Bind, mag: Float) {
    val child = findByTestId(b.id) ?: return
    val span = b.inHi - b.inLo
    // With inLo 0 and inHi 80, a magnitude of 40 gives 0.5. A zero span pins the output to outLo.
    var p = if (span == 0f) 0f else (mag - b.inLo) / span
    if (b.clamp) p = p.coerceIn(0f, 1f)
    var s = b.outLo + (b.outHi - b.outLo) * p
    // Adds the raw dp beyond inHi. For example, magnitude 100 with inHi 80 adds 20.
    if (b.addOvershoot) s += (mag - b.inHi).coerceAtLeast(0f)
    // Unknown props are ignored. Only translateX is multiplied by sign and density.
    when (b.prop) {
      "translateX" -> child.translationX = s * b.sign * density
      "scale" -> { child.scaleX = s; child.scaleY = s }
      "opacity" -> child.alpha = s
    }
  }

  // MARK: automatic armed feedback (no user wiring)

  override fun onDraw(canvas: Canvas) {
    val w = width.toFloat()
    val hpx = height.toFloat()
    if (t > 0f) {
      val reveal = t * density
      // Fraction of the way into the armed zone. With t 105, natural 80 and armOvershoot 50 it is
      // 0.5.
      val armK = ((t - leftNatural) / armOvershoot).coerceIn(0f, 1f)
      fillPaint.color = InkNativeAdapters.lerpColor(restColor, leftArmedColor, armK)
      canvas.drawRect(0f, 0f, reveal, hpx, fillPaint)
    } else if (t < 0f) {
      val reveal = (-t) * density
      val armK = ((-t - rightNatural) / armOvershoot).coerceIn(0f, 1f)
      fillPaint.color = InkNativeAdapters.lerpColor(restColor, rightArmedColor, armK)
      canvas.drawRect(w - reveal, 0f, w, hpx, fillPaint)
    }
  }

  // MARK: gesture

  override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
    when (ev.actionMasked) {
      MotionEvent.ACTION_DOWN -> {
        // Down state is recorded here too, because onTouchEvent only sees the gesture after
        // interception on a later MOVE. Cancelling the animator makes the drag start from wherever
        // it stopped.
        downX = ev.x; downY = ev.y; baseT = t; tracking = false
        animator?.cancel()
      }
      MotionEvent.ACTION_MOVE -> {
        val dx = ev.x - downX
        val dy = ev.y - downY
        // Claims the gesture only once horizontal travel passes 8 dp and exceeds vertical travel.
        if (!tracking && abs(dx) > touchSlopPx && abs(dx) > abs(dy)) {
          tracking = true
          parent?.requestDisallowInterceptTouchEvent(true)
          return true
        }
      }
    }
    return false
  }

  override fun onTouchEvent(ev: MotionEvent): Boolean {
    when (ev.actionMasked) {
      MotionEvent.ACTION_DOWN -> {
        // Returning true keeps later events coming when no child consumed the down.
        downX = ev.x; downY = ev.y; baseT = t
        animator?.cancel()
        return true
      }
      MotionEvent.ACTION_MOVE -> {
        if (!tracking) {
          val dx = ev.x - downX
          val dy = ev.y - downY
          if (abs(dx) > touchSlopPx && abs(dx) > abs(dy)) {
            tracking = true
            parent?.requestDisallowInterceptTouchEvent(true)
          } else return true
        }
        val dxp = ev.x - downX
        // Travel is measured from the down point, so the portion within the slop is included once
        // tracking starts.
        val proposed = baseT + dxp / density
        applyAt(withFriction(proposed))
        return true
      }
      MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
        // Lets the parent intercept again for the next gesture.
        parent?.requestDisallowInterceptTouchEvent(false)
        if (tracking) {
          tracking = false
          settle()
        }
        return true
      }
    }
    return super.onTouchEvent(ev)
  }

  private fun settle() {
    // Sweeps take priority over thresholds. With natural 80 and armOvershoot 50, t 130 sweeps,
    // while t 60 with threshold 40 rests at 80.
    val armedLeft = t >= leftNatural + armOvershoot
    val armedRight = (-t) >= rightNatural + armOvershoot
    // Width in dp, so a sweep moves the content a full width.
    val w = if (density > 0) width / density else 0f
    when {
      armedLeft -> animateSweep(w, "right")
      armedRight -> animateSweep(-w, "left")
      t >= leftThreshold -> restTo(leftNatural)
      -t >= rightThreshold -> restTo(-rightNatural)
      else -> restTo(0f)
    }
  }

  private fun animateSweep(target: Float, direction: String) {
    animateTo(target, sweepMs) {
      // A sweep reports open only if not already open, and emits the swipe event after the
      // animation ends.
      if (!openState) { openState = true; emitOpenChange(true) }
      emitWillOpen(direction, true)
    }
  }

  private fun restTo(target: Float) {
    animateTo(target, null)
    // Any target beyond 0.5 dp counts as open. The event fires when the animation starts, not when
    // it ends.
    val open = abs(target) > 0.5f
    if (open != openState) {
      openState = open
      emitOpenChange(open)
    }
  }

  /**
   * Emits nothing without a ReactContext or an event dispatcher for this view's id.
   */
  private fun emitOpenChange(open: Boolean) {
    val rc = context as? ReactContext ?: return
    val payload = Arguments.createMap().apply { putBoolean("open", open) }
    val dispatcher = UIManagerHelper.getEventDispatcherForReactTag(rc, id) ?: return
    dispatcher.dispatchEvent(InkOpenChangeEvent(UIManagerHelper.getSurfaceId(rc), id, payload))
  }

  private fun emitWillOpen(direction: String, armed: Boolean) {
    val rc = context as? ReactContext ?: return
    val payload = Arguments.createMap().apply {
      putString("direction", direction)
      putBoolean("armed", armed)
    }
    val dispatcher = UIManagerHelper.getEventDispatcherForReactTag(rc, id) ?: return
    dispatcher.dispatchEvent(InkSwipeEvent(UIManagerHelper.getSurfaceId(rc), id, payload))
  }

  private fun animateTo(target: Float, endHook: (() -> Unit)?) {
    // Rests always take 180 ms; sweepMs applies only to sweeps.
    animateTo(target, 180L, endHook)
  }

  private fun animateTo(target: Float, durationMs: Long, endHook: (() -> Unit)?) {
    animator?.cancel()
    // No animation is needed, so the value is applied and the hook runs synchronously.
    if (t == target) {
      applyAt(target)
      endHook?.invoke()
      return
    }
    val a = ValueAnimator.ofFloat(t, target)
    a.duration = durationMs
    a.interpolator = DecelerateInterpolator()
    // Every frame goes through applyAt, so the registry, bindings and backdrop follow the
    // animation.
    a.addUpdateListener { applyAt(it.animatedValue as Float) }
    if (endHook != null) a.addListener(object : AnimatorListenerAdapter() {
      // ValueAnimator.cancel also calls onAnimationEnd, so a sweep cancelled by a new touch or
      // command still runs this hook.
      override fun onAnimationEnd(animation: Animator) { endHook() }
    })
    animator = a
    a.start()
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    animator?.cancel()
    // Clears the cached content view.
    contentView = null
  }
}
