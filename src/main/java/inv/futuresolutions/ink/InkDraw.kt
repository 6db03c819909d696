package inv.futuresolutions.ink

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * Shared pie / polar drawing + radial-label helpers.
 *
 * Angle convention for [pointAt] and [bandSectorPath]: `0` degrees = top (12 o'clock),
 * `90` = right (3 o'clock), increasing clockwise.
 */
internal object InkDraw {
  /** Point on a circle of [r] at pie-angle [deg] (`0` = top, clockwise), offset to [cx],[cy]. */
  fun pointAt(cx: Float, cy: Float, r: Float, deg: Float): PointF {
    // Shifts pie angles so 0 is at 12 o'clock. With y growing downward, deg 0 gives (cx, cy - r)
    // and deg 90 gives (cx + r, cy).
    val rad = Math.toRadians((deg - 90f).toDouble())
    return PointF(
      cx + (r * cos(rad)).toFloat(),
      cy + (r * sin(rad)).toFloat(),
    )
  }

  /**
   * Band-sector path between radii [ri]..[ro] over the clockwise span [a0]..[a1]
   * (`0` = top), with the start and/or end radial sides optionally rounded by [cornerR]
   * (capped at half the band thickness). [ovalIn]/[ovalOut] are caller-owned scratch rects.
   */
  fun bandSectorPath(
    path: Path,
    ovalIn: RectF,
    ovalOut: RectF,
    cx: Float,
    cy: Float,
    ri: Float,
    ro: Float,
    a0: Float,
    a1: Float,
    roundStart: Boolean,
    roundEnd: Boolean,
    cornerR: Float,
  ) {
    fun px(r: Float, deg: Float): Float = cx + (cos(Math.toRadians(deg - 90.0)) * r).toFloat()
    fun py(r: Float, deg: Float): Float = cy + (sin(Math.toRadians(deg - 90.0)) * r).toFloat()

    // The cap keeps the inner and outer roundings on one radial side from overlapping. For
    // example, ri 40, ro 60 and cornerR 15 give a corner of 10.
    val corner = min(cornerR, (ro - ri) * 0.5f)
    // Angular extent the corner radius takes up on the inner and outer arcs.
    val cornerDegIn = Math.toDegrees((corner / ri).toDouble()).toFloat()
    // An arc length of `corner` spans corner / r radians, so the outer arc gives up fewer degrees.
    // A corner of 10 takes about 14.3° at ri 40 and 9.5° at ro 60.
    val cornerDegOut = Math.toDegrees((corner / ro).toDouble()).toFloat()
    val inStart = a0 + (if (roundStart) cornerDegIn else 0f)
    val outStart = a0 + (if (roundStart) cornerDegOut else 0f)
    val outEnd = a1 - (if (roundEnd) cornerDegOut else 0f)
    val inEnd = a1 - (if (roundEnd) cornerDegIn else 0f)
    ovalIn.set(cx - ri, cy - ri, cx + ri, cy + ri)
    ovalOut.set(cx - ro, cy - ro, cx + ro, cy + ro)
    path.reset()
    if (roundStart) {
      val r = ri + corner
      path.moveTo(px(r, a0), py(r, a0))
      // The control point sits on the sharp corner, so the curve leaves the radial side and joins
      // the inner arc tangentially.
      path.quadTo(px(ri, a0), py(ri, a0), px(ri, inStart), py(ri, inStart))
    } else {
      path.moveTo(px(ri, a0), py(ri, a0))
    }
    // arcTo counts 0 at 3 o'clock, hence the -90. Passing false joins the arc to the current point
    // with a line instead of starting a new contour.
    path.arcTo(ovalIn, inStart - 90f, inEnd - inStart, false)
    if (roundEnd) {
      val cornerX = px(ri, a1)
      val cornerY = py(ri, a1)
      val rInner = ri + corner
      path.quadTo(cornerX, cornerY, px(rInner, a1), py(rInner, a1))
      val rOuter = ro - corner
      path.lineTo(px(rOuter, a1), py(rOuter, a1))
      path.quadTo(px(ro, a1), py(ro, a1), px(ro, outEnd), py(ro, outEnd))
    } else {
      path.lineTo(px(ro, a1), py(ro, a1))
    }
    // The negative sweep runs the outer arc counter-clockwise, from the end side back to the start
    // side.
    path.arcTo(ovalOut, outEnd - 90f, outStart - outEnd, false)
    if (roundStart) {
      val cornerX = px(ro, a0)
      val cornerY = py(ro, a0)
      val rOuter = ro - corner
      path.quadTo(cornerX, cornerY, px(rOuter, a0), py(rOuter, a0))
    } else {
      path.lineTo(px(ro, a0), py(ro, a0))
    }
    path.close()
  }

  /**
   * Donut-sector path between radii [rIn]..[rOut] over [startDeg]..[endDeg], given in
   * [Path.arcTo] degrees. [ovalIn]/[ovalOut] are caller-owned scratch rects.
   */
  fun sectorPath(
    path: Path,
    ovalIn: RectF,
    ovalOut: RectF,
    cx: Float,
    cy: Float,
    rIn: Float,
    rOut: Float,
    startDeg: Float,
    endDeg: Float,
  ) {
    // The angles go to arcTo unchanged, so 0 is 3 o'clock here, unlike in bandSectorPath.
    path.reset()
    ovalIn.set(cx - rIn, cy - rIn, cx + rIn, cy + rIn)
    ovalOut.set(cx - rOut, cy - rOut, cx + rOut, cy + rOut)
    val sweep = endDeg - startDeg
    // Passing true starts a fresh contour at the inner arc's start. The outer arc is then traced
    // backward with -sweep, so close() seals the band.
    path.arcTo(ovalIn, startDeg, sweep, true)
    path.arcTo(ovalOut, endDeg, -sweep, false)
    path.close()
  }

  /**
   * Sets [paint] to [colorRgb] (`0xRRGGBB`, opaque alpha forced) at [alpha] (`0..1`).
   */
  fun setFill(paint: Paint, colorRgb: Int, alpha: Float) {
    // The OR forces an opaque colour first. The next line then replaces only the alpha byte.
    paint.color = colorRgb or 0xFF000000.toInt()
    // Adding 0.5 rounds to the nearest step, so alpha 0.5 gives 128.
    paint.alpha = (alpha.coerceIn(0f, 1f) * 255f + 0.5f).toInt()
  }

  /**
   * Caption rotation for a label slice whose midpoint is [midDeg] (clockwise-from-top).
   * `+90` reads the text around the wheel; it about-faces (`- 180`) when it would land
   * upside-down.
   */
  fun uprightLabelRot(midDeg: Float): Float {
    var rot = midDeg + 90f
    // midDeg 135 gives rot 225, which flips to 45. midDeg 0 gives 90, which is left as is.
    if (rot > 90f && rot < 270f) rot -= 180f
    return rot
  }

  /**
   * Label font size: `bandPx * 0.20` with a 6 dp floor.
   */
  fun labelFontPx(bandPx: Float, density: Float): Float =
    maxOf(density * 6f, bandPx * 0.20f)

  /**
   * Caption colour that reads on an opaque slice [fill]: dark text on a bright fill,
   * light text on a dark one.
   */
  fun labelColorFor(fill: Int): Int =
    if (InkPrimitives.brightness(fill) > 128f) Color.BLACK else Color.WHITE

  /**
   * Draws [text] at ([x], [y]) rotated by [rotDeg].
   */
  fun drawRotatedLabel(
    canvas: Canvas,
    paint: Paint,
    text: String,
    x: Float,
    y: Float,
    rotDeg: Float,
    fontPx: Float,
  ) {
    // The canvas is saved and restored so the translate and rotate affect only this label.
    canvas.save()
    canvas.translate(x, y)
    canvas.rotate(rotDeg)
    // Vertical centre: baseline nudged down by ~a third of the em size.
    canvas.drawText(text, 0f, fontPx / 3f, paint)
    canvas.restore()
  }
}
