/*
 * Draws a drop shadow for a React Native view group in one of two ways, chosen again on every
 * change. On API 28+ with no horizontal offset, it uses framework elevation: a rounded outline is
 * tinted with the folded shadow color. Otherwise onDraw paints 16 stacked rounded rects, one per
 * ring, whose alphas follow a Gaussian cumulative curve built from erf. Each setter stores a dp
 * value and calls applyShadow only when the value changed. applyShadow picks the path, sets or
 * clears elevation and the outline, and invalidates.
 */
package inv.futuresolutions.ink

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.RectF
import android.os.Build
import android.view.View
import android.view.ViewOutlineProvider
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.views.view.ReactViewGroup
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.max
import kotlin.math.sqrt

class InkShadow(context: ThemedReactContext) : ReactViewGroup(context) {
  /**
   * Every dp field is multiplied by this at use time, never stored in pixels.
   */
  private val density = resources.displayMetrics.density

  private var blurRadiusDp = 12f
  private var cornerRadiusDp = 0f
  private var offsetXDp = 0f
  private var offsetYDp = 6f
  private var shadowArgb = Color.BLACK
  /**
   * This multiplies the color's own alpha rather than replacing it; see totalAlpha.
   */
  private var shadowOpacityMul = 0.28f

  /**
   * The paint and rect are reused by every draw instead of being created per frame.
   */
  private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
  private val ringRect = RectF()

  init {
    // ViewGroups skip onDraw by default, and without this the ring fallback would never paint.
    setWillNotDraw(false)
  }

  companion object {
    /** Polynomial approximation of the error function. */
    private fun erf(x: Float): Float {
      // The approximation is evaluated on |x| and the sign is restored, since erf is odd.
      val sign = if (x < 0f) -1f else 1f
      val ax = abs(x)
      val t = 1f / (1f + 0.3275911f * ax)
      val y = 1f - (((((1.061405429f * t - 1.453152027f) * t) + 1.421413741f) * t -
                      0.284496736f) * t + 0.254829592f) * t * exp((-ax * ax).toDouble()).toFloat()
      return sign * y
    }
  }

  /**
   * For example, opaque black times 0.28 gives 0.28, and a color with alpha 128 gives about 0.14.
   * Out-of-range opacities are clamped here.
   */
  private val totalAlpha: Float
    get() = ((Color.alpha(shadowArgb) / 255f) * shadowOpacityMul).coerceIn(
        0f,
        1f
    )

  private fun foldedColor(): Int {
    // Truncates, so 0.28 becomes 71.4 and then 71; the RGB bits are kept and the top byte is
    // replaced.
    val alpha = (totalAlpha * 255f).toInt()
    return (shadowArgb and 0x00FFFFFF) or (alpha shl 24)
  }

  // Fast path: framework elevation shadow when there is no x-offset on API 28+.
  private val useElevation: Boolean
    get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && offsetXDp == 0f

  private val roundedOutline = object : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
      // The outline reads the current size, so it must be recomputed through invalidateOutline
      // after a resize.
      outline.setRoundRect(0, 0, view.width, view.height, cornerRadiusDp * density)
    }
  }

  /**
   * This must stay below roundedOutline, because Kotlin runs initializers in textual order.
   */
  init {
    // The setters apply only changed values, so the defaults are applied here.
    applyShadow()
  }

  private fun applyShadow() {
    if (useElevation) {
      outlineProvider = roundedOutline
      clipToOutline = false
      // Offset and blur collapse into one elevation; the defaults give 6 + 12/4 = 9 dp, which is
      // 18 px at density 2.
      elevation = (offsetYDp + blurRadiusDp / 4f) * density
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        outlineAmbientShadowColor = foldedColor()
        outlineSpotShadowColor = foldedColor()
      }
      invalidateOutline()
    } else {
      // Clearing both stops a leftover framework shadow from showing under the rings after
      // switching paths.
      elevation = 0f
      outlineProvider = null
    }
    invalidate()
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    // The outline depends on width and height.
    if (useElevation) invalidateOutline()
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    // Framework-elevation path shadows itself; only the blur fallback draws here.
    if (useElevation) return
    val w = width.toFloat()
    val h = height.toFloat()
    // A zero-size view has nothing to shadow.
    if (w <= 0f || h <= 0f) return
    val baseAlpha = totalAlpha
    if (baseAlpha <= 0f) return
    val r = cornerRadiusDp * density
    val blurPx = max(0f, blurRadiusDp * density)
    val dx = offsetXDp * density
    val dy = offsetYDp * density
    // The RGB is forced opaque because each ring sets its own alpha through fillPaint.alpha.
    val opaque = shadowArgb or 0xFF000000.toInt()

    // Under 0.75 px of blur, one solid offset rect at the base alpha is drawn instead of rings.
    if (blurPx < 0.75f) {
      fillPaint.color = opaque
      fillPaint.alpha = (baseAlpha * 255f).toInt()
      ringRect.set(dx, dy, dx + w, dy + h)
      canvas.drawRoundRect(ringRect, r, r, fillPaint)
      return
    }

    val rings = 16
    val sigma = blurPx / 2f
    var prevCum = 0f
    for (i in 0 until rings) {
      val u = (i + 0.5f) / rings.toFloat()
      // d runs from near +blurPx for the outer ring down to near -blurPx for the inset ring. With
      // blurPx = 24, ring 0 has d = 22.5 and ring 15 has d = -22.5, and sigma is 12.
      val d = blurPx - blurPx * 2f * u
      val z = d / sigma
      val cum = 0.5f * (1f + erf(z / sqrt(2f)))
      // The normal CDF at z gives aRing. At z = 1.875 this is about 0.03 × base, and it rises
      // toward base as d falls.
      val aRing = baseAlpha * (1f - cum)
      // Skips rings that add almost nothing over what is already drawn.
      if (aRing <= prevCum + 0.0005f) continue
      // Solves prev + p(1 - prev) = aRing, so overlapping rings composite to aRing. For example,
      // 0.1 → 0.2 needs p ≈ 0.111.
      val portion = ((aRing - prevCum) / (1f - prevCum)).coerceIn(0f, 1f)
      val l = dx - d
      val t = dy - d
      val rr = dx + w + d
      val b = dy + h + d
      // A ring inset past half the view's size collapses and is not drawn.
      if (!(rr <= l || b <= t)) {
        // The ring radius follows d and floors at zero, so deep insets get square corners.
        val rr2 = max(0f, d + r)
        fillPaint.color = opaque
        fillPaint.alpha = (portion * 255f).toInt()
        ringRect.set(l, t, rr, b)
        canvas.drawRoundRect(ringRect, rr2, rr2, fillPaint)
      }
      // This advances even when a collapsed ring was skipped.
      prevCum = aRing
    }
  }

  fun setBlurRadius(dp: Float) { if (dp != blurRadiusDp) { blurRadiusDp = dp; applyShadow() } }
  fun setCornerRadius(dp: Float) { if (dp != cornerRadiusDp) { cornerRadiusDp = dp; applyShadow() } }
  /**
   * Moving offsetX between zero and nonzero switches between elevation and rings.
   */
  fun setOffsetX(dp: Float) { if (dp != offsetXDp) { offsetXDp = dp; applyShadow() } }
  fun setOffsetY(dp: Float) { if (dp != offsetYDp) { offsetYDp = dp; applyShadow() } }
  fun setShadowColor(hex: String?) {
    // A null color falls back to "#000000", and a null parse result falls back to black.
    val parsed = InkNativeAdapters.parseColor(hex ?: "#000000") ?: Color.BLACK
    if (parsed != shadowArgb) { shadowArgb = parsed; applyShadow() }
  }
  /**
   * Not clamped here; totalAlpha clamps at use.
   */
  fun setShadowOpacity(value: Float) { if (value != shadowOpacityMul) { shadowOpacityMul = value; applyShadow() } }
}
