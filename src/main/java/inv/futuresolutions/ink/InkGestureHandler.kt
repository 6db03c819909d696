package inv.futuresolutions.ink

import android.animation.ValueAnimator
import android.util.Log
import android.util.SparseArray
import android.view.Choreographer
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.UIManagerHelper
import com.facebook.react.views.view.ReactViewGroup
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * Per-view gesture handler.
 *
 * Extends ReactViewGroup, forwards touches to the native recognizer (JNI)
 * and reports gestures through the RN event dispatcher.
 *
 * It can also track a value instead: rotary, linear, angular and pan
 * tracks publish their value to the InkValueRegistry, drive an animated
 * reveal value, and a draggable mode moves the whole view with snap
 * corners. Everything runs on property animators.
 */
class InkGestureHandler(context: ThemedReactContext) : ReactViewGroup(context) {

  private var nativeHandle: Long =
    if (nativeAvailable) nativeCreate(resources.displayMetrics.density) else 0L
  private val choreographer: Choreographer = Choreographer.getInstance()
  private var pumping = false
  private var pointersDown = false
  private var graceDeadlineNanos = 0L

  /** Drain loop — one pump per frame while a touch is down, and for a grace period after lift. */
  private val frameCallback = object : Choreographer.FrameCallback {
    override fun doFrame(frameTimeNanos: Long) {
      if (nativeHandle != 0L) nativePump(nativeHandle)
      // Choreographer frame times share System.nanoTime's clock, so they compare directly with the
      // deadline set in onPointersUp. The loop re-posts itself until both conditions lapse.
      if (pointersDown || frameTimeNanos <= graceDeadlineNanos) {
        choreographer.postFrameCallback(this)
      } else {
        pumping = false
      }
    }
  }

  private val density = resources.displayMetrics.density

  private fun startPump() {
    // Guard against posting the frame callback twice, which would pump twice per frame.
    if (pumping) return
    pumping = true
    choreographer.postFrameCallback(frameCallback)
  }

  private fun onPointersUp() {
    pointersDown = false
    // Pumping continues for 0.7 s after the last finger lifts, letting the recognizer finish
    // pending gestures.
    graceDeadlineNanos = System.nanoTime() + 700_000_000L // 0.7 s
  }

  /** Forward every pointer of the event to the native recognizer. */
  private fun feed(ev: MotionEvent) {
    // eventTime is uptime in ms; native takes seconds.
    val t = ev.eventTime / 1000.0
    val n = ev.pointerCount
    when (ev.actionMasked) {
      MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
        val i = ev.actionIndex
        // Phase codes sent to native: 0 down, 1 move, 2 up, 3 cancel.
        nativeOnPointer(nativeHandle, ev.getPointerId(i), ev.getX(i), ev.getY(i), ev.getPressure(i), t, 0, kindOf(ev, i))
        pointersDown = true
        startPump()
      }
      MotionEvent.ACTION_POINTER_UP -> {
        val i = ev.actionIndex
        nativeOnPointer(nativeHandle, ev.getPointerId(i), ev.getX(i), ev.getY(i), ev.getPressure(i), t, 2, kindOf(ev, i))
      }
      MotionEvent.ACTION_UP -> {
        val i = ev.actionIndex
        nativeOnPointer(nativeHandle, ev.getPointerId(i), ev.getX(i), ev.getY(i), ev.getPressure(i), t, 2, kindOf(ev, i))
        // Only ACTION_UP clears pointersDown; after ACTION_POINTER_UP other fingers are still
        // down.
        onPointersUp()
      }
      MotionEvent.ACTION_CANCEL -> {
        // Cancel ends every pointer, not only the action index.
        for (i in 0 until n) nativeOnPointer(nativeHandle, ev.getPointerId(i), ev.getX(i), ev.getY(i), ev.getPressure(i), t, 3, kindOf(ev, i))
        onPointersUp()
      }
      MotionEvent.ACTION_MOVE -> {
        for (i in 0 until n) nativeOnPointer(nativeHandle, ev.getPointerId(i), ev.getX(i), ev.getY(i), ev.getPressure(i), t, 1, kindOf(ev, i))
      }
    }
  }

  private fun kindOf(ev: MotionEvent, i: Int): Int = when (ev.getToolType(i)) {
    MotionEvent.TOOL_TYPE_STYLUS, MotionEvent.TOOL_TYPE_ERASER -> 1  // pencil
    MotionEvent.TOOL_TYPE_MOUSE -> 2
    else -> 0
  }

  /** Only claim touches that begin on us, so siblings keep scrolling. */
  override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
    if (!gestureEnabled) {
      // Disabled: pass straight through.
      return false
    }
    // Draggable mode — drag the whole view; a press without (much) move
    // is a tap (onGesture type=2).
    if (draggable) {
      if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
        // The claim is decided once, on DOWN, and reused for the rest of the stream. A radius of 0
        // or less claims the whole view.
        dragClaim = if (dragHitRadiusPx <= 0f) true else {
          val cx = width / 2f
          val cy = height / 2f
          hypot((ev.x - cx).toDouble(), (ev.y - cy).toDouble()) <= dragHitRadiusPx
        }
      }
      if (dragClaim) {
        handleDrag(ev)
        return true
      }
      // Outside the radius: children keep their own presses (buttons).
      return super.dispatchTouchEvent(ev)
    }
    if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
      // Returning false on DOWN means Android sends this view no further events of that stream.
      if (trackMode == 3 && !angularHitTest(ev.x, ev.y)) return false
      if (rotary && arcConfigured && !childPassthrough && !ringRadiusContains(ev.x, ev.y)) {
        // Hole/outside of a ring: pass through to siblings.
        return false
      }
    }

    // Exactly one input path runs per event; the native recognizer is fed only outside rotary and
    // track modes.
    if (rotary) handleRotary(ev) else if (trackMode != 0) handleTrack(ev) else if (nativeHandle != 0L) feed(ev)

    // Children still receive every event.
    val handled = super.dispatchTouchEvent(ev)
    // While a rotary gesture is tracking, keep claiming the stream even
    // if no child handled it.
    return if (rotary && rotaryTracking) true else handled
  }

  /**
   * Scroll wheel / trackpad two-finger scroll — nudge the rotation by a
   * small step per notch/delta (rotary mode). Outside the ring (arc
   * configured) we do NOT consume: the wheel falls through to the
   * scrollable the ring sits in.
   */
  override fun onGenericMotionEvent(ev: MotionEvent): Boolean {
    if (!gestureEnabled) return super.onGenericMotionEvent(ev)
    if (!rotary || ev.actionMasked != MotionEvent.ACTION_SCROLL) {
      return super.onGenericMotionEvent(ev)
    }
    if (arcConfigured && !ringRadiusContains(ev.x, ev.y)) {
      return false // outside/hole: let the scrollable underneath take it
    }
    // Vertical and horizontal wheel axes are summed. Example: one notch of 1.0 turns by 12
    // degrees.
    val delta = ev.getAxisValue(MotionEvent.AXIS_VSCROLL) +
      ev.getAxisValue(MotionEvent.AXIS_HSCROLL)
    if (delta == 0f) return super.onGenericMotionEvent(ev)
    stopFling()
    cancelRotaryIdleReset()
    rotationDeg += delta * SCROLL_DEG_PER_STEP
    applyChildRotation()
    scheduleRotaryIdleReset()
    return true
  }

  override fun onViewAdded(child: View) {
    super.onViewAdded(child)
    applyChildRotation()
  }

  // ── Gesture toggle ──────────────────────────────────────────────────

  private var gestureEnabled = true

  fun setGestureEnabled(enabled: Boolean) {
    gestureEnabled = enabled
  }

  // ── Draggable mode ──────────────────────────────────────────────────

  private var draggable = false
  private var dragging = false
  private var dragMoved = false
  private var dragDownRawX = 0f
  private var dragDownRawY = 0f
  private var dragStartTX = 0f
  private var dragStartTY = 0f
  private var dragDownMs = 0L
  private val dragSlopPx = 8f * density
  private var restBottom = false // resting on a bottom corner

  private var snapPxX = 0f
  private var snapPxY = 0f
  private var snapAnimator: ValueAnimator? = null
  private var tweenFromX = 0f
  private var tweenFromY = 0f
  private var tweenToX = 0f
  private var tweenToY = 0f

  /**
   * Drag state machine, fed from dispatchTouchEvent. Drives the view's
   * translation directly (1:1); the snap runs once on release.
   */
  private fun handleDrag(ev: MotionEvent) {
    val scaleF = if (density > 0f) density else 1f
    when (ev.actionMasked) {
      MotionEvent.ACTION_DOWN -> {
        // Grabbing cancels any snap that's in flight.
        snapAnimator?.cancel()
        removeCallbacks(snapBackRunnable)
        dragging = true
        dragMoved = false
        dragDownRawX = ev.rawX
        dragDownRawY = ev.rawY
        dragStartTX = translationX
        dragStartTY = translationY
        dragDownMs = ev.eventTime
        // Stops scrolling ancestors from intercepting while the widget is dragged.
        parent?.requestDisallowInterceptTouchEvent(true)
      }
      MotionEvent.ACTION_MOVE -> if (dragging) {
        // Raw (screen) coordinates, because the view itself moves with translation. Local
        // coordinates would shift under the finger and feed back into the drag.
        val dx = ev.rawX - dragDownRawX
        val dy = ev.rawY - dragDownRawY
        translationX = dragStartTX + dx
        translationY = dragStartTY + dy
        // Once past the 8 dp slop (24 px at density 3) the drag stays "moved" until the next DOWN.
        if (!dragMoved && hypot(dx.toDouble(), dy.toDouble()) > dragSlopPx) dragMoved = true
      }
      MotionEvent.ACTION_UP -> if (dragging) {
        dragging = false
        parent?.requestDisallowInterceptTouchEvent(false)
        // Coordinates are reported in dp.
        val tap = !dragMoved && (ev.eventTime - dragDownMs) < TAP_MAX_MS
        if (tap) {
          // A press without (much) move is a tap.
          emitGesture(GT_TAP, ev.x / scaleF, ev.y / scaleF, 0f, 0f, 0f, 0f, 0f, 1, 0f, 0f)
        } else if (snapCornersPx.isNotEmpty()) {
          // Nearest corner — animate there.
          var best = snapPxX to snapPxY
          var bestD2 = Float.MAX_VALUE
          for ((cx, cy) in snapCornersPx) {
            val ddx = cx - translationX
            val ddy = cy - translationY
            val d2 = ddx * ddx + ddy * ddy
            if (d2 < bestD2) { bestD2 = d2; best = cx to cy }
          }
          snapPxX = best.first
          snapPxY = best.second
          // Classify before animating, so root-size changes during the glide already follow the
          // new edge.
          classifyRestEdge(snapPxX, snapPxY)
          animateSnapTo(snapPxX, snapPxY)
          // Reports the release position; the glide has only started.
          emitGesture(GT_SCROLL_END, translationX / scaleF, translationY / scaleF, 0f, 0f, 0f, 0f, 0f, 1, 0f, 0f)
        } else {
          // No corners: return to the programmatic snapX/snapY home.
          removeCallbacks(snapBackRunnable)
          // The glide home waits 400 ms; a new DOWN removes it.
          postDelayed(snapBackRunnable, SNAP_REDIRECT_MS)
          emitGesture(GT_SCROLL_END, translationX / scaleF, translationY / scaleF, 0f, 0f, 0f, 0f, 0f, 1, 0f, 0f)
        }
      }
      MotionEvent.ACTION_CANCEL -> {
        dragging = false
        parent?.requestDisallowInterceptTouchEvent(false)
      }
    }
  }

  /**
   * Follows root size changes so a widget resting on the right or bottom
   * edge stays on that edge.
   */
  private val rootLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
    val v = rootView ?: return@OnGlobalLayoutListener
    val w = v.width
    val h = v.height
    if (w <= 0 || h <= 0) return@OnGlobalLayoutListener
    // The first measured size after attach is only a baseline; onAttachedToWindow resets it to 0.
    if (lastRootW == 0 || lastRootH == 0) {
      lastRootW = w
      lastRootH = h
      return@OnGlobalLayoutListener
    }
    val dw = (w - lastRootW).toFloat()
    val dh = (h - lastRootH).toFloat()
    lastRootW = w
    lastRootH = h
    if (dw == 0f && dh == 0f) return@OnGlobalLayoutListener
    // While dragging the finger owns the translation; with no corners there is no rest edge to
    // follow.
    if (dragging || snapCornersPx.isEmpty()) return@OnGlobalLayoutListener

    val animating = snapAnimator?.isRunning == true
    // Width change → follow a right-resting widget; height change →
    // follow a bottom-resting one.
    if (dw != 0f && restRight) {
      // During a glide, shifting both tween endpoints moves the whole path. Shifting only
      // translationX would be overwritten on the next animator frame. Example: root width grows by
      // 100 px, so a right-resting widget and its target both move +100 px.
      if (animating) { tweenFromX += dw; tweenToX += dw } else { translationX += dw }
      snapPxX += dw
    }
    if (dh != 0f && restBottom) {
      if (animating) { tweenFromY += dh; tweenToY += dh } else { translationY += dh }
      snapPxY += dh
    }
  }

  private var restRight = false // resting on a right corner (x follows width)

  private fun classifyRestEdge(tx: Float, ty: Float) {
    if (snapCornersPx.isEmpty()) return
    var maxX = Float.NEGATIVE_INFINITY
    var maxY = Float.NEGATIVE_INFINITY
    for ((cx, cy) in snapCornersPx) {
      if (cx > maxX) maxX = cx
      if (cy > maxY) maxY = cy
    }
    // At (or past) the largest corner coordinate counts as resting there.
    restRight = maxX > 0f && tx >= maxX - 0.5f
    restBottom = maxY > 0f && ty >= maxY - 0.5f
  }

  /** Snap corners in px (x, y). */
  private var snapCornersPx: List<Pair<Float, Float>> = emptyList()

  fun setSnapCorners(json: String?) {
    if (json == null) {
      snapCornersPx = emptyList()
      return
    }
    try {
      val arr = JSONArray(json)
      snapCornersPx = (0 until arr.length()).map { i ->
        val o = arr.getJSONObject(i)
        Pair(o.getDouble("x").toFloat() * density, o.getDouble("y").toFloat() * density)
      }
    } catch (_: Exception) {
      snapCornersPx = emptyList()
    }
  }

  fun setSnapX(dp: Float) {
    snapPxX = dp * density
    // Remove-then-post coalesces setSnapX and setSnapY from one prop pass into a single doSnap.
    removeCallbacks(snapRunnable)
    post(snapRunnable)
  }

  fun setSnapY(dp: Float) {
    snapPxY = dp * density
    removeCallbacks(snapRunnable)
    post(snapRunnable)
  }

  private var snapReady = false

  private val snapRunnable = Runnable { doSnap() }

  private val snapBackRunnable = Runnable {
    if (!dragging) animateSnapTo(snapPxX, snapPxY)
  }

  private fun doSnap() {
    removeCallbacks(snapBackRunnable)
    if (dragging) return
    classifyRestEdge(snapPxX, snapPxY)
    // The first snap places the view without animation.
    if (!snapReady) {
      // First snap: jump into place without a visible move.
      snapReady = true
      snapAnimator?.cancel()
      translationX = snapPxX
      translationY = snapPxY
      return
    }
    animateSnapTo(snapPxX, snapPxY)
  }

  /** Glide to the given translation. */
  private fun animateSnapTo(tx: Float, ty: Float) {
    // Already in place: no animator is started, and any running glide is left alone.
    if (translationX == tx && translationY == ty) return
    snapAnimator?.cancel()
    tweenFromX = translationX
    tweenFromY = translationY
    tweenToX = tx
    tweenToY = ty
    val anim = ValueAnimator.ofFloat(0f, 1f)
    anim.duration = SNAP_MS
    anim.interpolator = DecelerateInterpolator()
    // The listener reads the tween fields on every frame rather than capturing them, so
    // rootLayoutListener can shift both endpoints while the glide is running.
    anim.addUpdateListener { a ->
      val t = a.animatedValue as Float
      translationX = tweenFromX + (tweenToX - tweenFromX) * t
      translationY = tweenFromY + (tweenToY - tweenFromY) * t
    }
    snapAnimator = anim
    anim.start()
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // Detach destroys the recognizer, so a view attached again gets a new one.
    if (nativeHandle == 0L && nativeAvailable) nativeHandle = nativeCreate(density)
    lastRootW = 0
    lastRootH = 0
    viewTreeObserver.addOnGlobalLayoutListener(rootLayoutListener)
  }

  override fun onDetachedFromWindow() {
    viewTreeObserver.removeOnGlobalLayoutListener(rootLayoutListener)
    super.onDetachedFromWindow()
    // Closing the stream before the handle goes keeps the registry from holding a stream nobody
    // will end.
    endValueStream() // don't leave an open stream for a dead instance
    pumping = false
    choreographer.removeFrameCallback(frameCallback)
    stopFling()
    removeCallbacks(bubbleHideRunnable)
    revealAnimator?.cancel()
    revealAnimator = null
    if (nativeHandle != 0L) {
      nativeDestroy(nativeHandle)
      // Zero blocks every later native call guarded on the handle.
      nativeHandle = 0L
    }
  }

  fun onNativeGesture(
    type: Int,
    x: Float,
    y: Float,
    dx: Float,
    dy: Float,
    scale: Float,
    velocityX: Float,
    velocityY: Float,
    pointers: Int
  ) {
    // Native reports px; events carry dp. Density 0 falls back to 1.
    val d = if (density > 0) density else 1f
    emitGesture(type, x / d, y / d, dx / d, dy / d, scale, velocityX / d, velocityY / d, pointers, rotationDeg, 0f)
  }

  private fun emitGesture(
    type: Int,
    x: Float,
    y: Float,
    dx: Float,
    dy: Float,
    scale: Float,
    velocityX: Float,
    velocityY: Float,
    pointers: Int,
    rotation: Float,
    value: Float
  ) {
    // Outside a ReactContext, or without a dispatcher for this id, the event is dropped.
    val reactContext = context as? ReactContext ?: return
    val payload = Arguments.createMap().apply {
      putInt("type", type)
      putDouble("x", x.toDouble())
      putDouble("y", y.toDouble())
      putDouble("dx", dx.toDouble())
      putDouble("dy", dy.toDouble())
      putDouble("scale", scale.toDouble())
      putDouble("vx", velocityX.toDouble())
      putDouble("vy", velocityY.toDouble())
      putInt("pointers", pointers)
      putDouble("rotation", rotation.toDouble())
      putDouble("value", value.toDouble())
    }
    UIManagerHelper.getEventDispatcherForReactTag(reactContext, id)
      ?.dispatchEvent(InkGestureEvent(UIManagerHelper.getSurfaceId(reactContext), id, payload))
  }

  private var childPassthrough = false

  // PROP
  fun setChildPassthrough(value: Boolean) {
    childPassthrough = value
  }

  private var dragHitRadiusPx = 0f
  private var dragClaim = false

  // PROP (draggable mode) — drag the whole view as the widget; press
  // without move = tap (onGesture type=2).
  fun setDraggable(value: Boolean) {
    draggable = value
  }

  // PROP (dp; 0 = whole view) — in draggable mode only touches starting
  // within this radius of the view center drag the widget; outside it,
  // touches go to the children.
  fun setDragHitRadius(dp: Float) {
    dragHitRadiusPx = dp * density
  }

  // ── Rotary: animation + input ───────────────────────────────────────

  private var rotary = false
  private var rotaryIdleResetMs = 0L
  private var rotaryResetAnimator: ValueAnimator? = null
  private var rotationDeg = 0f
  private var rotaryBaseDeg = 0f
  private var rotaryTracking = false
  private var rotaryMultiTouch = false
  private var lastAngleRad = 0f
  private var downX = 0f
  private var downY = 0f
  /** Per-pointer angle (rad) about the view center; one entry is a
   *  one-finger spin, two or more entries rotate by the averaged
   *  angular delta. */
  private val rotaryAngles = SparseArray<Float>()
  private var downMs = 0L
  private var rotaryMoved = false
  private var lastMoveMs = 0L
  private var angularVelDps = 0f // smoothed angular velocity (deg/s)
  private var flingHandle = 0L
  private var flingBaseDeg = 0f
  private var flingStartNanos = 0L
  private var kotlinFling: InkPrimitives.InkFling? = null
  private var lastRotationProp = Float.NaN

  fun setRotary(value: Boolean) {
    rotary = value
  }

  fun setRotaryIdleResetMs(value: Double) {
    rotaryIdleResetMs = value.toLong()
  }

  fun setRotationDeg(value: Float) {
    // lastRotationProp starts as NaN, and NaN never equals anything, so the first value always
    // applies. A repeated identical prop is ignored, so a re-render does not undo a user spin.
    // rotaryBaseDeg is where the idle reset returns.
    if (value == lastRotationProp) return
    lastRotationProp = value
    rotationDeg = value
    rotaryBaseDeg = value
    applyChildRotation()
  }

  private fun applyChildRotation() {
    // Only the first child is rotated.
    if (rotary && childCount > 0) getChildAt(0).rotation = rotationDeg
  }

  private fun animateRotationTo(target: Float) {
    // Shortest signed turn in [-180, 180).
    val delta = ((target - rotationDeg) % 360f + 540f) % 360f - 180f
    if (abs(delta) < 0.5f) {
      // Under half a degree it snaps. After an animation, rotationDeg ends at from + delta, which
      // may differ from target by a multiple of 360.
      rotationDeg = target
      applyChildRotation()
      return
    }
    val from = rotationDeg
    val anim = ValueAnimator.ofFloat(0f, 1f)
    anim.duration = ROTARY_RESET_MS
    anim.interpolator = DecelerateInterpolator()
    anim.addUpdateListener { a ->
      rotationDeg = from + delta * (a.animatedValue as Float)
      applyChildRotation()
    }
    rotaryResetAnimator = anim
    anim.start()
  }

  private fun cancelRotaryIdleReset() {
    removeCallbacks(rotaryIdleResetRunnable)
    rotaryResetAnimator?.cancel()
    rotaryResetAnimator = null
  }

  private fun scheduleRotaryIdleReset() {
    // A value of 0 or less disables the idle reset.
    if (rotaryIdleResetMs <= 0) return
    removeCallbacks(rotaryIdleResetRunnable)
    postDelayed(rotaryIdleResetRunnable, rotaryIdleResetMs)
  }

  private fun ringRadiusContains(x: Float, y: Float): Boolean {
    val dx = x - arcCx
    val dy = y - arcCy
    val dist = hypot(dx.toDouble(), dy.toDouble()).toFloat()
    // Ring test: accepts distances in [r - tol, r + tol] from the arc centre. Example: r 100, tol
    // 20 accepts 80 to 120 px.
    return abs(dist - arcR) <= arcTol
  }

  private fun handleRotary(ev: MotionEvent) {
    val cx = width / 2f
    val cy = height / 2f
    when (ev.actionMasked) {
      MotionEvent.ACTION_DOWN -> {
        if (childPassthrough && arcConfigured && !ringRadiusContains(ev.x, ev.y)) {
          rotaryTracking = false
          return
        }
        stopFling()
        cancelRotaryIdleReset()
        rotaryTracking = true
        rotaryMultiTouch = false
        parent?.requestDisallowInterceptTouchEvent(true)
        rotaryMoved = false
        downX = ev.x
        downY = ev.y
        downMs = ev.eventTime
        lastMoveMs = 0L
        angularVelDps = 0f
        // Rotary angles are taken about the view centre, not the arc centre.
        lastAngleRad = atan2((ev.y - cy).toDouble(), (ev.x - cx).toDouble()).toFloat()
        rotaryAngles.clear()
        rotaryAngles.put(ev.getPointerId(0), lastAngleRad)
      }
      MotionEvent.ACTION_POINTER_DOWN -> if (rotaryTracking) {
        // Another finger — rotation now follows the averaged angular
        // delta of all fingers.
        val i = ev.actionIndex
        rotaryAngles.put(
          ev.getPointerId(i),
          atan2(
            (ev.getY(i) - cy).toDouble(),
            (ev.getX(i) - cx).toDouble(),
          ).toFloat()
        )
        // Once a second finger joins, the gesture can no longer end as a tap.
        rotaryMultiTouch = true
        stopFling()
      }
      MotionEvent.ACTION_POINTER_UP -> if (rotaryTracking) {
        // Finger lifted — drop its baseline so the next move can't
        // turn a stale angle into a jump.
        rotaryAngles.remove(ev.getPointerId(ev.actionIndex))
      }
      MotionEvent.ACTION_MOVE -> if (rotaryTracking) {
        var sum = 0.0
        var count = 0
        for (i in 0 until ev.pointerCount) {
          val id = ev.getPointerId(i)
          val a1 = atan2(
            (ev.getY(i) - cy).toDouble(),
            (ev.getX(i) - cx).toDouble(),
          ).toFloat()
          val prev = rotaryAngles.get(id)
          rotaryAngles.put(id, a1)
          // A pointer with no baseline, such as one added between events, only records its angle
          // this time and contributes no turn.
          if (prev == null) continue
          var d = (a1 - prev).toDouble()
          // Wrap each finger's delta into [-pi, pi] so crossing the +/-180 degree seam is a small
          // turn. Example: 179 to -179 degrees is raw -358, taken as +2.
          if (d > Math.PI) d -= 2 * Math.PI        // keep each finger's turn short
          if (d < -Math.PI) d += 2 * Math.PI
          sum += d
          count++
        }
        // Averaging the fingers' deltas means two fingers turning together rotate the child once,
        // not twice. With count 0 (only new baselines this move) the rotation is unchanged.
        val avg = if (count > 0) sum / count else 0.0
        lastAngleRad = atan2((ev.y - cy).toDouble(), (ev.x - cx).toDouble()).toFloat()
        val deltaDeg = Math.toDegrees(avg).toFloat()
        rotationDeg += deltaDeg
        applyChildRotation()
        val now = ev.eventTime
        if (lastMoveMs != 0L) {
          val dtMs = (now - lastMoveMs).toFloat()
          if (dtMs > 0f) {
            val instantDps = deltaDeg / (dtMs / 1000f)
            // Exponential smoothing with weights 0.35 old and 0.65 new. Example: 100 deg/s
            // smoothed with an instant 200 gives 165.
            angularVelDps = angularVelDps * 0.35f + instantDps * 0.65f
          }
        }
        lastMoveMs = now
        // The rotary slop is 10 raw px, measured from the first pointer's down point and not
        // scaled by density.
        if (!rotaryMoved && hypot((ev.x - downX).toDouble(), (ev.y - downY).toDouble()) > ROTARY_SLOP_PX) {
          rotaryMoved = true
        }
      }
      MotionEvent.ACTION_UP -> if (rotaryTracking) {
        rotaryTracking = false
        parent?.requestDisallowInterceptTouchEvent(false)
        // A fling needs a move within 60 ms of lift, so a finger that stopped before lifting does
        // not spin on.
        val dMove = ev.eventTime - lastMoveMs
        rotaryAngles.clear()
        // A tap needs no slop exceeded, only one finger ever down, and under 300 ms.
        if (!rotaryMoved && !rotaryMultiTouch && (ev.eventTime - downMs) < TAP_MAX_MS) {
          val d = if (density > 0f) density else 1f
          emitGesture(GT_TAP, downX / d, downY / d, 0f, 0f, 0f, 0f, 0f, 1, rotationDeg, 0f)
        } else if (rotaryMoved && lastMoveMs != 0L && dMove < FLING_STALE_MS &&
          abs(angularVelDps) > MIN_FLING_DPS
        ) {
          startFling(angularVelDps)
        }
        scheduleRotaryIdleReset()
      }
      MotionEvent.ACTION_CANCEL -> {
        rotaryTracking = false
        rotaryAngles.clear()
        rotaryMultiTouch = false
        parent?.requestDisallowInterceptTouchEvent(false)
        scheduleRotaryIdleReset()
      }
    }
  }

  private fun startFling(velDps: Float) {
    stopFling()
    if (nativeAvailable) {
      flingHandle = nativeFlingCreate(velDps)
      // A zero handle means no fling is started and no frame is posted.
      if (flingHandle == 0L) return
    } else {
      val fb = InkPrimitives.InkFling(velDps)
      if (!fb.valid) return
      kotlinFling = fb
    }
    flingBaseDeg = rotationDeg
    flingStartNanos = System.nanoTime()
    choreographer.postFrameCallback(flingCallback)
  }

  private fun stopFling() {
    if (flingHandle == 0L && kotlinFling == null) return
    if (flingHandle != 0L) nativeFlingDestroy(flingHandle)
    flingHandle = 0L
    kotlinFling = null
    choreographer.removeFrameCallback(flingCallback)
    // Ending a fling restarts the idle-reset countdown.
    scheduleRotaryIdleReset()
  }

  private val flingCallback = object : Choreographer.FrameCallback {
    override fun doFrame(frameTimeNanos: Long) {
      if (flingHandle == 0L && kotlinFling == null) {
        return
      }
      // Elapsed time is taken from System.nanoTime since the fling started, not from
      // frameTimeNanos.
      val t = (System.nanoTime() - flingStartNanos) / 1e9
      val offset: Float? = if (flingHandle != 0L) {
        // A NaN offset from native ends the fling, the same as a null from the Kotlin fallback.
        nativeFlingOffset(flingHandle, t).takeIf { !it.isNaN() }
      } else {
        // Kotlin fallback when the native library is missing.
        kotlinFling?.offsetAt(t)
      }
      if (offset == null) {
        stopFling()
        return
      }
      rotationDeg = flingBaseDeg + offset
      applyChildRotation()
      choreographer.postFrameCallback(this)
    }
  }

  private val rotaryIdleResetRunnable = Runnable {
    if (rotaryTracking || flingHandle != 0L || kotlinFling != null) return@Runnable
    animateRotationTo(rotaryBaseDeg)
  }

  private external fun nativeFlingCreate(velocityDps: Float): Long
  private external fun nativeFlingDestroy(handle: Long)
  private external fun nativeFlingOffset(handle: Long, seconds: Double): Float

  private external fun nativeCreate(density: Float): Long
  private external fun nativeDestroy(handle: Long)
  private external fun nativePump(handle: Long)
  private external fun nativeOnPointer(
    handle: Long,
    id: Int,
    x: Float,
    y: Float,
    pressure: Float,
    timestampSec: Double,
    phase: Int,
    kind: Int
  )

  // ── Trackers ─────────────────────────────────────────────────────────
  //
  // Linear and angular tracks produce a normalized value 0–1 (angular:
  // over the arc sweep); pan tracks add a gained delta to a base value.
  // Angles are in degrees, 0° = up, increasing clockwise.

  private var trackMode = 0 // 0 none, 1 linearX, 2 linearY, 3 angular, 4 panX, 5 panY
  private var valueOut = ""
  private var revealOut = ""
  private var lastValueProp = Float.NaN
  private var trackValue = 0f
  private var revealValue = 0f
  private var streamSlot: String? = null
  private var trackInsetPx = 0f
  private var trackTracking = false
  private var trackMoved = false
  private var trackDownX = 0f
  private var trackDownY = 0f
  private var trackDownMs = 0L
  private var trackPointerId = -1
  private var trackDownRawX = 0f
  private var trackDownRawY = 0f
  private var trackPanBase = 0f

  private var trackGain = 1f
  private var trackMin = Float.NaN
  private var trackMax = Float.NaN

  // PROP
  fun setTrack(mode: String) {
    trackMode = when (mode) {
      "linearX" -> 1
      "linearY" -> 2
      "angular" -> 3
      "panX" -> 4
      "panY" -> 5
      else -> 0
    }
  }

  fun setTrackGain(g: Float) {
    trackGain = g
  }

  fun setTrackInset(dp: Float) {
    trackInsetPx = dp * density
  }

  fun setTrackMax(v: Float) {
    trackMax = v
  }

  fun setTrackMin(v: Float) {
    trackMin = v
  }

  fun setValue(value: Float) {
    // While a finger tracks, the prop is only remembered, not applied, so a re-render can't fight
    // the finger. A later prop equal to the one remembered here is then ignored.
    if (trackTracking) {
      lastValueProp = value
      return
    }
    if (value == lastValueProp) return
    lastValueProp = value
    trackValue = value
    publishValue()
  }

  fun setValueOut(name: String?) {
    val newOut = name ?: ""
    valueOut = newOut
    // Renaming the output mid-track closes the old stream and reopens one under the new name.
    streamSlot?.let { if (it != newOut) { endValueStream(); if (trackTracking) beginValueStream() } }
    if (valueOut.isEmpty()) return
    // An existing registry value wins over the local one; otherwise the registry is seeded from
    // it.
    if (InkValueRegistry.exists(valueOut)) trackValue = InkValueRegistry.current(valueOut)
    else InkValueRegistry.set(valueOut, trackValue)
  }

  private var arcCx = 0f
  private var arcCy = 0f
  private var arcR = 0f
  private var arcStart = 0f
  private var arcEnd = 0f
  private var arcTol = 0f
  private var arcFudge = 0f
  private var arcConfigured = false

  // PROP (lengths in dp, converted to px here; angles in degrees)
  fun setTrackArc(json: String?) {
    // Null keeps the previous arc; a parse failure disables it.
    if (json == null) return
    try {
      val o = JSONObject(json)
      arcCx = o.getDouble("cx").toFloat() * density
      arcCy = o.getDouble("cy").toFloat() * density
      arcR = o.getDouble("r").toFloat() * density
      arcStart = o.getDouble("start").toFloat()
      arcEnd = o.getDouble("end").toFloat()
      arcTol = o.getDouble("tol").toFloat() * density
      arcFudge = o.getDouble("fudge").toFloat()
      arcConfigured = true
    } catch (_: Exception) {
      arcConfigured = false
    }
  }

  private fun degOf(x: Float, y: Float): Float {
    // Degrees about the arc centre with 0 = up, clockwise, screen y pointing down, in [0, 360).
    // The axes are special-cased to avoid dividing by zero. Example: dx = 1, dy = -1 gives
    // atan(-1) = -45, plus 90, so 45.
    if (x == arcCx) return if (y > arcCy) 180f else 0f
    if (y == arcCy) return if (x > arcCx) 90f else 270f
    val m = (y - arcCy) / (x - arcCx)
    return Math.toDegrees(atan(m.toDouble())).toFloat() + if (x > arcCx) 90f else 270f
  }

  private fun angularHitTest(x: Float, y: Float): Boolean {
    val dist = hypot((x - arcCx).toDouble(), (y - arcCy).toDouble()).toFloat()
    if (abs(dist - arcR) > arcTol) return false
    val deg = degOf(x, y)
    // Fudge widens the accepted angle range by that many degrees at both ends.
    return deg >= arcStart - arcFudge && deg <= arcEnd + arcFudge
  }

  private fun angularValue(x: Float, y: Float): Float {
    var deg = degOf(x, y)
    val start = arcStart
    val end = arcEnd
    // Out-of-sweep angles snap to whichever end is closer around the circle. Example: start 30,
    // end 300. Deg 10 is 20 from start and 70 from end, so it takes start. Deg 340 is 40 from end
    // and 50 from start, so it takes end.
    if (!(deg in start..end)) {
      // Outside the sweep: clamp to the nearer end.
      deg = if (deg < start) {
        val distCcw = start - deg
        val distCw = deg + 360f - end
        if (distCcw <= distCw) start else end
      } else {
        val distCw = deg - end
        val distCcw = 360f - deg + start
        if (distCw <= distCcw) end else start
      }
    }
    val sweep = end - start
    // A zero sweep yields 0 instead of dividing by zero.
    return if (sweep == 0f) 0f else ((deg - start) / sweep).coerceIn(0f, 1f)
  }

  /** Track state machine; the native recognizer is not fed in tracking
   *  modes. */
  private fun handleTrack(ev: MotionEvent) {
    when (ev.actionMasked) {
      MotionEvent.ACTION_DOWN -> {
        if (trackMode == 3 && !angularHitTest(ev.x, ev.y)) return
        removeCallbacks(bubbleHideRunnable)
        trackTracking = true
        beginValueStream() // value advances live while tracking
        trackDownMs = ev.eventTime
        trackDownX = ev.x
        trackDownY = ev.y
        trackMoved = false
        parent?.requestDisallowInterceptTouchEvent(true)
        animateReveal(1f)
        if (trackMode >= 4) {
          // Pan modes: the value moves by the finger's window-space delta
          // from where it went down.
          trackPointerId = ev.getPointerId(0)
          trackDownRawX = ev.rawX
          trackDownRawY = ev.rawY
          // Start from the live value so a value another writer moved
          // does not jump.
          trackPanBase = if (valueOut.isNotEmpty() && InkValueRegistry.exists(valueOut)) {
            InkValueRegistry.current(valueOut)
          } else {
            trackValue
          }
        }
        updateTrackValue(ev, GT_TRACK_BEGIN) // track-begin: immediate feedback on tap
      }
      MotionEvent.ACTION_MOVE -> if (trackTracking) {
        val mx: Float
        val smx: Float
        if (trackMode >= 4) {
          mx = panRawX(ev)
          smx = trackDownRawX
        } else {
          mx = ev.x
          smx = trackDownX
        }
        val mdx = mx - smx
        val my: Float
        val smy: Float
        if (trackMode >= 4) {
          my = panRawY(ev)
          smy = trackDownRawY
        } else {
          my = ev.y
          smy = trackDownY
        }
        val mdy = my - smy
        if (!trackMoved &&
          hypot(mdx.toDouble(), mdy.toDouble()) > trackTapSlopPx
        ) {
          trackMoved = true
        }
        updateTrackValue(ev, GT_TRACK_CHANGE)
      }
      MotionEvent.ACTION_POINTER_UP -> if (
        trackTracking && trackMode >= 4 &&
        ev.getPointerId(ev.actionIndex) == trackPointerId
      ) {
        // Tracked finger lifted in pan mode: end the contact here so a
        // remaining finger does not take over.
        trackTracking = false
        parent?.requestDisallowInterceptTouchEvent(false)
        // POINTER_UP still carries the lifted pointer, so its final position is found by id.
        updateTrackValue(ev, GT_TRACK_END)
        endValueStream()
        animateReveal(0f)
      }
      MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (trackTracking) {
        trackTracking = false
        parent?.requestDisallowInterceptTouchEvent(false)
        if (ev.actionMasked == MotionEvent.ACTION_CANCEL) {
          // System took the touch: no tap — hide the bubble now and
          // still send a type-32 end event.
          removeCallbacks(bubbleHideRunnable)
          animateReveal(0f)
          // The final value is published while the stream is still open.
          updateTrackValue(ev, GT_TRACK_END)
          endValueStream()
        } else {
          updateTrackValue(ev, GT_TRACK_END)
          endValueStream()
          val tap = !trackMoved && (ev.eventTime - trackDownMs) < TAP_MAX_MS
          if (tap) {
            // Tap: keep the bubble visible for a moment, then hide it.
            removeCallbacks(bubbleHideRunnable)
            postDelayed(bubbleHideRunnable, BUBBLE_TAP_HOLD_MS)
          } else {
            animateReveal(0f)
          }
        }
      }
    }
  }

  private val trackTapSlopPx = 10f * density

  /** Window-space x of the tracked pointer. */
  private fun panRawX(ev: MotionEvent): Float {
    val index = ev.findPointerIndex(trackPointerId)
    // rawX - getX(0) is the local-to-screen offset taken from pointer 0. Adding it to the tracked
    // pointer's local x gives that pointer's screen x. An id missing from this event falls back to
    // index 0.
    return ev.getX(if (index < 0) 0 else index) + (ev.rawX - ev.getX(0))
  }

  /** Window-space y of the tracked pointer. */
  private fun panRawY(ev: MotionEvent): Float {
    val index = ev.findPointerIndex(trackPointerId)
    return ev.getY(if (index < 0) 0 else index) + (ev.rawY - ev.getY(0))
  }

  private fun updateTrackValue(ev: MotionEvent, type: Int) {
    trackValue = if (trackMode >= 4) {
      computeTrackValue(panRawX(ev), panRawY(ev))
    } else {
      computeTrackValue(ev.x, ev.y)
    }
    // Begin and end publish synchronously and drop any queued change frame, so a stale type-31
    // can't arrive after the type-32 end.
    if (trackMode >= 4 && type != GT_TRACK_CHANGE) {
      // Begin/end publish right away; drop any queued drag frame.
      choreographer.removeFrameCallback(panFrameCallback)
      panPublishPending = false
    }
    if (trackMode >= 4 && type == GT_TRACK_CHANGE) {
      // Pan drags: coalesce publishes to one per frame.
      if (!panPublishPending) {
        panPublishPending = true
        choreographer.postFrameCallback(panFrameCallback)
      }
      // Pan change events are emitted from panFrameCallback, at most one per frame, with x and y
      // of 0.
      return
    }
    publishValue(true)
    val p = if (density > 0f) density else 1f
    emitGesture(type, ev.x / p, ev.y / p, 0f, 0f, 0f, 0f, 0f, 1, 0f, trackValue)
  }

  private fun publishValue(streaming: Boolean = false) {
    if (valueOut.isNotEmpty()) InkValueRegistry.set(valueOut, trackValue, streaming)
  }

  private fun beginValueStream() {
    if (valueOut.isEmpty() || streamSlot != null) return
    streamSlot = valueOut
    InkValueRegistry.beginStream(valueOut)
  }

  private fun endValueStream() {
    streamSlot?.let { InkValueRegistry.endStream(it) }
    streamSlot = null
  }

  private fun computeTrackValue(x: Float, y: Float): Float {
    // Pan modes: base value plus gain times the dp moved since down,
    // clamped to min/max when set.
    if (trackMode >= 4) {
      // Until the tap slop is exceeded, the value stays exactly at the base. That includes the
      // begin event, so a tap never nudges it.
      if (!trackMoved) return trackPanBase // inside tap slop: no jitter
      val d = if (density > 0f) density else 1f
      val deltaPx = if (trackMode == 4) x - trackDownRawX else y - trackDownRawY
      // Delta is converted to dp before gain. Example: base 50, gain 0.5, 90 px moved at density 3
      // is 30 dp, giving 65, then clamped to min/max when those are not NaN.
      var v = trackPanBase + trackGain * (deltaPx / d)
      if (!trackMin.isNaN()) v = maxOf(v, trackMin)
      if (!trackMax.isNaN()) v = minOf(v, trackMax)
      return v
    }
    // The inset shrinks the active span on both sides. Example: width 300 px, inset 20 px gives
    // span 260, so x = 20 maps to 0 and x = 280 maps to 1.
    val w = width.toFloat() - 2f * trackInsetPx
    val h = height.toFloat() - 2f * trackInsetPx
    return when (trackMode) {
      1 -> if (w > 0) ((x - trackInsetPx) / w).coerceIn(0f, 1f) else 0f
      // Inverted so the bottom maps to 0 and the top to 1.
      2 -> if (h > 0) (1f - (y - trackInsetPx) / h).coerceIn(0f, 1f) else 0f
      3 -> angularValue(x, y)
      else -> 0f
    }
  }

  private var lastRootW = 0
  private var lastRootH = 0

  // ── Reveal ───────────────────────────────────────────────────────────

  private var revealAnimator: ValueAnimator? = null
  private val bubbleHideRunnable = Runnable { animateReveal(0f) }

  private fun animateReveal(target: Float) {
    // With no output name, no animation runs and revealValue keeps its value.
    if (revealOut.isEmpty()) return
    revealAnimator?.cancel()
    // Starting from the current revealValue lets a reversal mid-fade continue without a jump.
    val anim = ValueAnimator.ofFloat(revealValue, target)
    anim.duration = BUBBLE_FADE_MS
    anim.interpolator = DecelerateInterpolator()
    anim.addUpdateListener { a ->
      revealValue = a.animatedValue as Float
      InkValueRegistry.set(revealOut, revealValue)
    }
    revealAnimator = anim
    anim.start()
  }

  // PROP
  fun setRevealOut(name: String?) {
    revealOut = name ?: ""
    if (revealOut.isNotEmpty()) InkValueRegistry.set(revealOut, revealValue)
  }

  private var panPublishPending = false
  private val panFrameCallback = Choreographer.FrameCallback {
    panPublishPending = false
    publishValue(true)
    emitGesture(GT_TRACK_CHANGE, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 1, 0f, trackValue)
  }

  companion object {
    // Tracker lifecycle event types (begin / change / end).
    private const val GT_TRACK_BEGIN = 30
    private const val GT_TRACK_CHANGE = 31
    private const val GT_TRACK_END = 32

    private const val SNAP_REDIRECT_MS = 400L
    private const val SNAP_MS = 240L
    // onGesture type for a tap.
    private const val GT_TAP = 2
    // onGesture type sent when a drag is released.
    private const val GT_SCROLL_END = 11
    private const val ROTARY_SLOP_PX = 10.0
    private const val TAP_MAX_MS = 300L
    private const val FLING_STALE_MS = 60L
    private const val MIN_FLING_DPS = 60f
    private const val ROTARY_RESET_MS = 380L
    // Degrees of rotation per scroll-wheel step.
    private const val SCROLL_DEG_PER_STEP = 12.0f
    // How long the bubble stays visible after a tap.
    private const val BUBBLE_TAP_HOLD_MS = 900L
    private const val BUBBLE_FADE_MS = 140L

    @JvmStatic
    var nativeAvailable: Boolean
      private set

    init {
      // The native library is optional; without it tracks and fling use
      // the Kotlin fallbacks (nativeAvailable = false).
      nativeAvailable = try {
        // Loaded once, when the class is first used; every instance shares nativeAvailable.
        System.loadLibrary("ReactNativeInk")
        true
      } catch (e: UnsatisfiedLinkError) {
        Log.w("InkGestureHandler", "ReactNativeInk not packaged — Kotlin-only tracks: ${e.message}")
        false
      }
    }
  }
}
