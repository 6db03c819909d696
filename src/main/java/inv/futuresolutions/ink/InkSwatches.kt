/*
 * Draws a ring of colored band segments between a start and an end angle, each sector optionally
 * labelled, and animates them in and out. The setters take props: the segments JSON becomes Seg
 * entries plus per-segment delay and build arrays, while geometry props only request a redraw.
 * While the view is attached, a shared reveal value from InkValueRegistry drives setReveal, which
 * writes each segment's build state. onDraw reads that state to fade segments and pull them toward
 * the center. A pressed nonce starts a short ValueAnimator that scales one segment.
 */
package inv.futuresolutions.ink

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View
import com.facebook.react.uimanager.ThemedReactContext
import java.util.Random
import kotlin.math.min
import kotlin.math.sin

/**
 * Circular swatch picker: a ring of colored band segments with optional labels.
 *
 *  - **Reveal animation**: the ring builds in per segment, staggered by random
 *    0–200ms delays. Opening uses a spring ease, closing an accelerate/decelerate
 *    ease. Driven by a value from [InkValueRegistry] bound via `revealBind`.
 *  - **Press pulse**: `pressed` carries `{ index, n }`; a new nonce `n` runs one
 *    pulse (scale 1 → 0.92 → 1, 140ms) on the segment at `index`.
 */
class InkSwatches(context: ThemedReactContext) : View(context) {

  /**
   * Parsed segment entry; textColor is either given in the JSON or derived from the fill color.
   */
  private data class Seg(val color: Int, val label: String, val textColor: Int)

  // ---------- Props ----------

  private var segmentsJson: String = "[]"
  private var segs: List<Seg> = emptyList()
  private var startAngle: Float = 280f
  private var endAngle: Float = 350f
  private var innerRadiusDp: Float = 0f
  private var outerRadiusDp: Float = 0f
  private var sizeDp: Float = 0f // fallback size when layout unconstrained

  // ---------- Reveal ----------

  private var revealBindName: String? = null
  /**
   * Last reveal value received, clamped to 0..1. It starts at 1, so segments parsed before any
   * bound value arrives start fully shown.
   */
  private var reveal: Float = 1f
  /**
   * Build state every segment is heading toward: 0 means shown, 1 means hidden.
   */
  private var animTarget: Float = 0f
  private var segDelay: FloatArray = FloatArray(0) // per-segment random build delay (ms)
  private var segV: FloatArray = FloatArray(0) // per-segment 0→1 build state
  /**
   * Build state each segment had when the current direction began; setReveal interpolates from
   * here to animTarget.
   */
  private var segFrom: FloatArray = FloatArray(0)
  private val delayRandom = Random()
  private val revealSub = object : InkValueRegistry.Subscriber {
    override fun onInkValue(value: Float) = setReveal(value)
  }

  // ---------- Press (selected segment) ----------

  private var pressedIndex: Int = -1
  private var pressScale: Float = 1f
  private var pressAnimator: ValueAnimator? = null
  private var lastPressNonce: Int = -1

  // ---------- Drawing ----------

  private val density = resources.displayMetrics.density
  private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
  private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    textAlign = Paint.Align.CENTER
    val ui = InkFonts.ui(context, 600)
    if (ui != null) typeface = ui else isFakeBoldText = true
  }
  private val ovalIn = RectF()
  private val ovalOut = RectF()
  private val segPath = Path()

  // ---------- Prop setters ----------

  fun setSegments(json: String?) {
    segmentsJson = json ?: "[]"
    parse()
    invalidate()
  }

  fun setStartAngle(deg: Float) {
    if (deg == startAngle) return
    startAngle = deg
    invalidate()
  }

  fun setEndAngle(deg: Float) {
    if (deg == endAngle) return
    endAngle = deg
    invalidate()
  }

  fun setInnerRadius(dp: Float) {
    if (dp == innerRadiusDp) return
    innerRadiusDp = dp
    invalidate()
  }

  fun setOuterRadius(dp: Float) {
    if (dp == outerRadiusDp) return
    outerRadiusDp = dp
    invalidate()
  }

  fun setSwatchSize(dp: Float) {
    if (dp == sizeDp) return
    sizeDp = dp
    invalidate()
  }

  fun setRevealBind(name: String?) {
    // An empty name counts as no binding. Subscriptions change only while attached; otherwise
    // onAttachedToWindow subscribes the current name later.
    val next = if (name.isNullOrEmpty()) null else name
    if (next == revealBindName) return
    if (isAttachedToWindow) revealBindName?.let { InkValueRegistry.unsubscribe(it, revealSub) }
    revealBindName = next
    if (isAttachedToWindow) revealBindName?.let { InkValueRegistry.subscribe(it, revealSub) }
  }

  fun setPressed(json: String?) {
    val o = InkNativeAdapters.jsonDict(json) ?: return
    // A missing n reads as 0, which differs from the initial -1, so the first press fires. The
    // nonce is recorded even if the index later proves out of range.
    val nonce = o.optInt("n", 0)
    if (nonce == lastPressNonce) return
    lastPressNonce = nonce
    startPressPulse(o.optInt("index", -1))
  }

  // ---------- Segments ----------

  private fun parse() {
    segs = InkNativeAdapters.jsonArray(segmentsJson)?.let { arr ->
      (0 until arr.length()).mapNotNull { i ->
        val o = arr.optJSONObject(i) ?: return@mapNotNull null
        val color = InkNativeAdapters.parseColor(o.optString("color", "#000000")) ?: Color.BLACK
        val label = o.optString("label", "")
        val text = InkNativeAdapters.parseColor(o.optString("textColor", "")) ?: InkDraw.labelColorFor(color)
        Seg(color, label, text)
      }
    } ?: emptyList()

    val count = segs.size
    // Re-parsing settles every segment in the state that matches the last reveal (shown at 1,
    // hidden below it) and draws fresh random delays.
    val current = if (reveal >= 1f) 0f else 1f // current build state
    segDelay = FloatArray(count) { delayRandom.nextInt(200).toFloat() }
    segV = FloatArray(count) { current }
    segFrom = FloatArray(count) { current }
    animTarget = current
  }

  // ---------- Reveal ----------

  private fun setReveal(value: Float) {
    val r = value.coerceIn(0f, 1f)
    if (r == reveal) return
    val closing = r < reveal
    val targetBuild = if (closing) 1f else 0f

    if (targetBuild != animTarget) {
      // Mid-flight reversal: restart each segment's curve from its CURRENT build
      // progress so it never jumps (the end states are opposite).
      for (i in segV.indices) segFrom[i] = segV[i]
      animTarget = targetBuild
    }
    reveal = r

    val dur = if (closing) CLOSE_MS else OPEN_MS
    // Closing progress grows as r falls from 1 and is clamped to 1, so every segment has finished
    // once r drops to about 0.39.
    val norm = if (closing) {
      ((1f - r) * 1.6470588f).coerceAtMost(1f)
    } else {
      r
    }
    val total = dur + MAX_DELAY_MS

    for (i in segV.indices) {
      // Local progress is the global time, stretched over the duration plus the largest delay,
      // minus this segment's delay. Opening at r = 0.5 with a 100ms delay gives norm*total = 350,
      // so local = (350 - 100) / 500 = 0.5.
      val local = ((norm * total - segDelay[i]) / dur).coerceIn(0f, 1f)
      val eased = if (closing) InkPrimitives.accelDecelEase(local) else InkPrimitives.springEase(local)
      segV[i] = segFrom[i] + (animTarget - segFrom[i]) * eased
    }
    invalidate()
  }

  // ---------- Press pulse ----------

  private fun startPressPulse(index: Int) {
    if (index < 0 || index >= segs.size) return
    // Cancel first. Cancelling runs the old animator's end listener, which clears pressedIndex, so
    // the new index must be set after it.
    pressAnimator?.cancel()
    pressedIndex = index
    pressAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
      duration = PRESS_MS
      addUpdateListener {
        val t = it.animatedValue as Float
        // sin peaks at t = 0.5, so the scale dips to 1 - 0.08 = 0.92 mid-pulse and returns to 1.
        pressScale = 1f - sin(t * Math.PI).toFloat() * PRESS_DIP
        invalidate()
      }
      addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
          // Also runs on cancel, so an interrupted pulse never leaves a segment shrunk.
          pressedIndex = -1
          pressScale = 1f
          invalidate()
        }
      })
      start()
    }
  }

  // ---------- Lifecycle ----------

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    revealBindName?.let { InkValueRegistry.subscribe(it, revealSub) }
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    // Unsubscribing here keeps the registry from calling back into a detached view; reattaching
    // resubscribes.
    revealBindName?.let { InkValueRegistry.unsubscribe(it, revealSub) }
    pressAnimator?.cancel()
    pressAnimator = null
  }

  // ---------- Draw ----------

  override fun onDraw(canvas: Canvas) {
    if (segs.isEmpty()) return
    // The fallback size applies only to a zero measured dimension; if both are zero, nothing is
    // drawn.
    val w = if (width > 0) width.toFloat() else sizeDp * density
    val h = if (height > 0) height.toFloat() else sizeDp * density
    if (w <= 0f || h <= 0f) return
    val cx = w / 2f
    val cy = h / 2f

    // Radii default to fractions of half the width: with w = 200px, inner is 50px, outer 90px, and
    // labels sit at 70px.
    val inner = if (innerRadiusDp > 0f) innerRadiusDp * density else w / 2f * 0.5f
    val outer = if (outerRadiusDp > 0f) outerRadiusDp * density else w / 2f * 0.9f

    val midR = (inner + outer) / 2f
    val count = segs.size
    // Angles split evenly. With 280 to 350 and 5 segments, each span is 14°, and the gap is min(2,
    // 1.68) = 1.68°, half trimmed from each side.
    val span = (endAngle - startAngle) / count
    val gap = min(2f, span * 0.12f)
    val corner = (outer - inner) * 0.18f
    val labelPx = InkDraw.labelFontPx(outer - inner, density)
    textPaint.textSize = labelPx

    for ((i, seg) in segs.withIndex()) {
      val a0 = startAngle + i * span + gap / 2f
      val a1 = startAngle + (i + 1) * span - gap / 2f
      val mid = (a0 + a1) / 2f
      val c = InkDraw.pointAt(cx, cy, midR, mid)

      // Guards against segs and segV differing in size; a missing entry draws as fully shown.
      val build = if (i < segV.size) segV[i] else 0f
      val reveal = 1f - build // 1 fully shown → 0 hidden
      if (reveal <= 0.003f) continue
      // Alpha saturates once reveal reaches about 0.67, so a segment fades only over the last
      // third; reveal 0.5 gives 191.
      val alpha = ((reveal * 1.5f).coerceIn(0f, 1f) * 255f).toInt()

      val isPressed = i == pressedIndex
      val scale = if (isPressed) pressScale else 1f

      canvas.save()
      // Collapse the segment toward the ring center.
      if (reveal != 1f) {
        // k runs from 0 to -1; at reveal 0.5 the segment's center moves halfway toward the ring
        // center, and at 0 it reaches it.
        val k = reveal - 1f
        canvas.translate(k * (c.x - cx), k * (c.y - cy))
      }
      // Tap-pulse scale about the segment center.
      // Applied after the translate, so the pulse centers on the moved segment.
      if (scale != 1f) canvas.scale(scale, scale, c.x, c.y)

      // Only the first and last segments get rounded ends, so the ring reads as one rounded band.
      InkDraw.bandSectorPath(
        segPath, ovalIn, ovalOut, cx, cy, inner, outer, a0, a1,
        roundStart = i == 0, roundEnd = i == count - 1, cornerR = corner,
      )
      InkDraw.setFill(fillPaint, seg.color, alpha / 255f)
      canvas.drawPath(segPath, fillPaint)

      if (seg.label.isNotEmpty()) {
        // The label rotation follows the segment's mid angle shifted by -90°, passed through
        // uprightLabelRot.
        val lp = InkDraw.uprightLabelRot(mid - 90f)
        textPaint.color = seg.textColor
        textPaint.alpha = alpha
        InkDraw.drawRotatedLabel(canvas, textPaint, seg.label, c.x, c.y, lp, labelPx)
      }
      canvas.restore()
    }
  }

  companion object {
    /**
     * Durations in ms. MAX_DELAY_MS must cover the largest random delay so the last segment still
     * finishes.
     */
    private const val OPEN_MS = 500f
    private const val CLOSE_MS = 225f
    private const val MAX_DELAY_MS = 200f
    private const val PRESS_MS = 140L
    private const val PRESS_DIP = 0.08f // 1 → 0.92 → 1
  }
}
