package inv.futuresolutions.ink

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.UIManagerHelper
import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.min
import org.json.JSONObject

/**
 * Colour wheel: a full ring of colour segments, clockwise from the top.
 *
 *  - **Reveal**: the ring shows clockwise as far as `reveal` times the value bound by
 *    `revealBind`; it is drawn and takes taps only while the value bound by `openBind` is ≥ 0.5.
 *  - **Pick**: a tap on a segment writes its colour as a JSON string to [InkDataRegistry] under `colorOut` and
 *    sends `topColorPick` with `{ color, index }`.
 */
class InkWheel(context: ThemedReactContext) : View(context) {

  // ---------- Props ----------

  private var colors: List<String> = emptyList() // `colors`: JSON array of colour strings
  private var selected: String? = null // `selectedColor`: the segment drawn with an outline
  private var colorOut: String? = null // `colorOut`: data registry name the pick is written to
  private var tapHit: String? = null // `tapHit`: "ring" (default, between the radii) or "disc"
  private var innerRadiusDp = 0f // 0 = a quarter of the wheel size
  private var outerRadiusDp = 0f // 0 = half the wheel size
  private var wheelSizeDp = 0f // 0 = the smaller side of the view
  private var showLabels = true // each segment labelled with its colour string
  private var reveal = 1f // `reveal`: 0..1 share of the ring shown

  // ---------- Bound values ----------

  private var revealBindName: String? = null
  private var openBindName: String? = null
  private var revealBound = 1f
  private var open = true
  private val revealSub = object : InkValueRegistry.Subscriber {
    override fun onInkValue(value: Float) { revealBound = value.coerceIn(0f, 1f); invalidate() }
  }
  private val openSub = object : InkValueRegistry.Subscriber {
    override fun onInkValue(value: Float) { open = value >= 0.5f; invalidate() }
  }

  // ---------- Drawing ----------

  private val density = resources.displayMetrics.density
  private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
  private val markPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
  private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
  private val ovalIn = RectF()
  private val ovalOut = RectF()
  private val segPath = Path()

  // ---------- Prop setters ----------

  fun setColors(json: String?) {
    val arr = InkNativeAdapters.jsonArray(json)
    colors = if (arr == null) emptyList() else (0 until arr.length()).map { arr.optString(it) }
    invalidate()
  }

  fun setSelectedColor(color: String?) { selected = color; invalidate() }
  fun setColorOut(name: String?) { colorOut = name }
  fun setTapHit(name: String?) { tapHit = name }
  fun setInnerRadius(dp: Float) { innerRadiusDp = dp; invalidate() }
  fun setOuterRadius(dp: Float) { outerRadiusDp = dp; invalidate() }
  fun setWheelSize(dp: Float) { wheelSizeDp = dp; invalidate() }
  fun setShowLabels(on: Boolean) { showLabels = on; invalidate() }
  fun setReveal(value: Float) { reveal = value.coerceIn(0f, 1f); invalidate() }

  fun setRevealBind(name: String?) {
    revealBindName = rebind(revealBindName, name, revealSub)
    if (revealBindName == null) revealBound = 1f
    invalidate()
  }

  fun setOpenBind(name: String?) {
    openBindName = rebind(openBindName, name, openSub)
    if (openBindName == null) open = true
    invalidate()
  }

  // Only attached views hold a subscription; attach/detach handle the rest.
  private fun rebind(old: String?, name: String?, sub: InkValueRegistry.Subscriber): String? {
    val next = if (name.isNullOrEmpty()) null else name
    if (next == old) return old
    if (isAttachedToWindow) {
      old?.let { InkValueRegistry.unsubscribe(it, sub) }
      next?.let { InkValueRegistry.subscribe(it, sub) }
    }
    return next
  }

  // ---------- Lifecycle ----------

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    revealBindName?.let { InkValueRegistry.subscribe(it, revealSub) }
    openBindName?.let { InkValueRegistry.subscribe(it, openSub) }
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    revealBindName?.let { InkValueRegistry.unsubscribe(it, revealSub) }
    openBindName?.let { InkValueRegistry.unsubscribe(it, openSub) }
  }

  // ---------- Geometry ----------

  private fun size(): Float = if (wheelSizeDp > 0f) wheelSizeDp * density else min(width, height).toFloat()
  private fun inner(): Float = if (innerRadiusDp > 0f) innerRadiusDp * density else size() / 4f
  private fun outer(): Float = if (outerRadiusDp > 0f) outerRadiusDp * density else size() / 2f

  // ---------- Draw ----------

  override fun onDraw(canvas: Canvas) {
    val shown = reveal * revealBound
    if (!open || colors.isEmpty() || shown <= 0f) return
    val cx = width / 2f
    val cy = height / 2f
    val inner = inner()
    val outer = outer()
    val span = 360f / colors.size
    // arcTo degrees: -90 is the top; the ring ends where the reveal stops.
    val end = -90f + 360f * shown
    val labelPx = InkDraw.labelFontPx(outer - inner, density)
    textPaint.textSize = labelPx
    markPaint.strokeWidth = 2f * density

    for ((i, c) in colors.withIndex()) {
      val a0 = -90f + i * span
      if (a0 >= end) break
      val a1 = min(a0 + span, end)
      val color = InkNativeAdapters.parseColor(c) ?: continue
      InkDraw.sectorPath(segPath, ovalIn, ovalOut, cx, cy, inner, outer, a0, a1)
      InkDraw.setFill(fillPaint, color, Color.alpha(color) / 255f)
      canvas.drawPath(segPath, fillPaint)
      if (c.equals(selected, ignoreCase = true)) {
        markPaint.color = InkDraw.labelColorFor(color)
        canvas.drawPath(segPath, markPaint)
      }
      if (showLabels) {
        val mid = (a0 + a1) / 2f
        val p = InkDraw.pointAt(cx, cy, (inner + outer) / 2f, mid + 90f)
        textPaint.color = InkDraw.labelColorFor(color)
        InkDraw.drawRotatedLabel(canvas, textPaint, c, p.x, p.y, InkDraw.uprightLabelRot(mid), labelPx)
      }
    }
  }

  // ---------- Tap ----------

  /** Segment under ([x], [y]) within the tap area, or -1. */
  private fun segmentAt(x: Float, y: Float): Int {
    if (!open || colors.isEmpty()) return -1
    val r = hypot(x - width / 2f, y - height / 2f)
    if (r > outer() || (tapHit != "disc" && r < inner())) return -1
    // Clockwise degrees from the top, 0..360.
    val deg = (Math.toDegrees(atan2((y - height / 2f).toDouble(), (x - width / 2f).toDouble())) + 450.0) % 360.0
    if (deg > 360f * reveal * revealBound) return -1
    return (deg / (360.0 / colors.size)).toInt().coerceAtMost(colors.size - 1)
  }

  override fun onTouchEvent(ev: MotionEvent): Boolean {
    val i = segmentAt(ev.x, ev.y)
    if (ev.actionMasked == MotionEvent.ACTION_UP && i >= 0) pick(i)
    return i >= 0
  }

  private fun pick(i: Int) {
    val color = colors[i]
    colorOut?.takeIf { it.isNotEmpty() }?.let { InkDataRegistry.set(it, JSONObject.quote(color)) }
    val rc = context as? ReactContext ?: return
    val payload = Arguments.createMap().apply {
      putString("color", color)
      putInt("index", i)
    }
    UIManagerHelper.getEventDispatcherForReactTag(rc, id)
      ?.dispatchEvent(InkWheelColorEvent(UIManagerHelper.getSurfaceId(rc), id, payload))
  }
}
