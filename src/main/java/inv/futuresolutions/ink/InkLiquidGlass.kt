package inv.futuresolutions.ink

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.RenderEffect
import android.graphics.RuntimeShader
import android.graphics.Shader
import android.graphics.SweepGradient
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.ViewTreeObserver
import android.widget.FrameLayout

/**
 * Two-layer liquid glass primitive:
 *
 * - [LensView] is the bottom layer. It samples a captured backdrop and
 *   applies a clamped SDF bezel refraction shader (API 33+), plus
 *   RenderEffect saturation and blur (API 31+). Below API 31 no effect
 *   is applied.
 *
 * - [LightView] is the top layer. Draws the tinted fill, the sheen ring
 *   and the rim ring. Works on all levels.
 */
class InkLiquidGlass(context: Context) : FrameLayout(context) {

  private val density = context.resources.displayMetrics.density
  private val lens = LensView(context, density)
  private val light = LightView(context, density)

  init {
    // This container draws nothing itself; only its children paint.
    setWillNotDraw(true)
    // Child order is draw order, so the lens sits below and the light draws on top.
    addView(lens, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    addView(light, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    // The glass is a rounded card: clip its own layer to the rounded shape.
    outlineProvider = object : ViewOutlineProvider() {
      override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, lens.cornerRadiusDp * density)
      }
    }
    clipToOutline = true
  }

  // Bezel width pushes BOTH lens (sampling band) and light (rim band).
  fun setBezelWidth(dp: Float) {
    lens.bezelDp = dp
    light.bezelDp = dp
    lens.applyEffect()
    light.invalidate()
  }

  fun setBlurRadius(dp: Float) {
    lens.blurRadiusDp = dp
    lens.applyEffect()
  }

  fun setChromaticAberration(v: Float) {
    lens.chroma = v
    lens.applyEffect()
  }

  fun setCornerRadius(dp: Float) {
    lens.cornerRadiusDp = dp
    light.cornerRadiusDp = dp
    invalidateOutline() // pixel-rounded clip to match the new corners
    lens.applyEffect()
    light.invalidate()
  }

  fun setIor(v: Float) {
    lens.ior = v
    lens.applyEffect()
  }

  fun setLightAngle(deg: Float) {
    light.lightAngle = deg
    light.invalidate()
  }

  /**
   * Refraction map LUT: evenly spaced samples across the bezel, each a 0..1
   * displacement factor that the lens shader interpolates. Setting it
   * (re)applies the effect. Null or fewer than three values disables the
   * refraction shader.
   */
  fun setRefractionProfile(values: FloatArray?) {
    lens.setProfile(values)
  }

  fun setRefractionStrength(dp: Float) {
    lens.strengthDp = dp
    lens.applyEffect()
  }

  /** Rim stops (-1..1): positive = light, negative = dark, 0 = transparent. */
  fun setRimStops(values: FloatArray?) {
    light.rimStops = values
    light.invalidate()
  }

  fun setSaturation(v: Float) {
    lens.saturation = v
    lens.applyEffect()
  }

  fun setSheenStops(values: FloatArray?) {
    light.sheenStops = values
    light.invalidate()
  }

  fun setThickness(dp: Float) {
    lens.thicknessDp = dp
    // Stored only; not used for drawing.
  }

  fun setTintColor(rgb: String?) {
    light.setTint(rgb)
    light.invalidate()
  }

  fun setTintOpacity(v: Float) {
    light.tintOpacity = v
    light.invalidate()
  }

  // ---- LensView ----------------------------------------------------

  private class LensView(context: Context, private val density: Float) : View(context) {

    companion object {
      /**
       * Signed distance to the rounded rect gives d, the depth inside the edge. Only pixels with 0
       * < d < bezel are bent; the rest pass through. The bend points inward along the edge normal,
       * which is diagonal in the corners and straight on the flat sides. Its size is the LUT value
       * at s = d/bezel times strength.
       */
      private const val LENS_AGSL = """
                uniform shader content;
                uniform shader lut;
                uniform float2 size;
                uniform float radius;
                uniform float bezel;
                uniform float strength;
                uniform float lutN;
                uniform float3 caScale;
                half4 main(float2 xy) {
                    float2 c = size * 0.5;
                    float2 q = abs(xy - c) - (c - float2(radius));
                    float2 qp = max(q, float2(0.0));
                    float outside = length(qp) + min(max(q.x, q.y), 0.0) - radius;
                    float d = -outside;
                    if (d <= 0.0 || d >= bezel) return content.eval(xy);
                    float2 sgn = float2(xy.x < c.x ? -1.0 : 1.0, xy.y < c.y ? -1.0 : 1.0);
                    float2 n;
                    if (q.x > 0.0 && q.y > 0.0) n = normalize(qp) * sgn;
                    else if (q.x > q.y) n = float2(sgn.x, 0.0);
                    else n = float2(0.0, sgn.y);
                    float s = d / bezel;
                    float disp = lut.eval(float2(s * lutN + 0.5, 0.5)).r * strength;
                    float2 inward = -n * disp;
                    half r = content.eval(xy + inward * caScale.x).r;
                    half g = content.eval(xy + inward * caScale.y).g;
                    half b = content.eval(xy + inward * caScale.z).b;
                    return half4(r, g, b, 1.0);
                }
            """
    }

    var cornerRadiusDp: Float = 0f
    var blurRadiusDp: Float = 3f
    var saturation: Float = 1.5f
    var strengthDp: Float = 22f
    var bezelDp: Float = 34f
    var thicknessDp: Float = 24f // reserved
    var ior: Float = 1.5f // refractive index; refraction runs only above 1
    var chroma: Float = 0.18f // dispersion (chromatic aberration) strength

    // Backdrop captured by re-rendering the view tree beneath the lens at
    // reduced resolution.
    private var backdrop: Bitmap? = null
    private val downsample = 2
    private val selfLoc = IntArray(2)
    private val rootLoc = IntArray(2)
    private var capturing = false

    private fun captureBackdrop() {
      if (capturing || width == 0 || height == 0 || !isShown) return
      val root = rootView as? ViewGroup ?: return
      val cw = (width / downsample).coerceAtLeast(1)
      val ch = (height / downsample).coerceAtLeast(1)
      val b = backdrop?.takeIf { it.width == cw && it.height == ch }
        ?: Bitmap.createBitmap(cw, ch, Bitmap.Config.ARGB_8888).also { backdrop = it }
      // Our top-left relative to the root, window-absolute (for SurfaceView copies).
      this.getLocationInWindow(selfLoc)
      root.getLocationInWindow(rootLoc)
      val lensLeft = (selfLoc[0] - rootLoc[0]).toFloat()
      val lensTop = (selfLoc[1] - rootLoc[1]).toFloat()

      // SurfaceView content (e.g. video) is not drawn by the view tree, so it is
      // fetched asynchronously with PixelCopy; the last finished copy is kept in
      // surfaceCopy and used as the floor of the backdrop.
      val sv = findSurfaceView(root)
      if (sv != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !pixelCopyBusy) {
        val surf = sv.holder.surface
        if (surf != null && surf.isValid) {
          // rootLoc is reused as scratch here; lensLeft and lensTop were already taken from it.
          sv.getLocationInWindow(rootLoc)
          val sx = selfLoc[0] - rootLoc[0]
          val sy = selfLoc[1] - rootLoc[1]
          val sr = Rect(sx, sy, sx + width, sy + height)
          // The rect is in SurfaceView coordinates. No copy is requested when the lens does not
          // overlap the surface.
          if (sr.intersect(0, 0, sv.width, sv.height)) {
            val sc = surfaceCopy?.takeIf { it.width == cw && it.height == ch }
              ?: Bitmap.createBitmap(cw, ch, Bitmap.Config.ARGB_8888).also { surfaceCopy = it }
            // The copy fills the whole bitmap, so it is drawn back over only the part of the lens
            // that the clipped rect covers, in downsampled pixels.
            val ds = downsample.toFloat()
            val dst = RectF((sr.left - sx) / ds, (sr.top - sy) / ds, (sr.right - sx) / ds, (sr.bottom - sy) / ds)
            // The result arrives on the main handler in a later frame, so this frame draws the
            // previous copy.
            pixelCopyBusy = true
            try {
              PixelCopy.request(sv, sr, sc, {
                pixelCopyBusy = false
                surfaceCopyDst.set(dst)
              }, mainHandler)
            } catch (e: Exception) {
              pixelCopyBusy = false
            }
          }
        }
      }

      val c = Canvas(b)
      // The bitmap is reused across frames, so old pixels are cleared first.
      c.drawColor(0, PorterDuff.Mode.CLEAR)
      // 1. The latest captured surface frame (if any) as the floor.
      this.surfaceCopy?.let { c.drawBitmap(it, null, surfaceCopyDst, null) }
      // 2. Re-draw the content beneath the lens over it.
      c.save()
      // Scale comes before translate, so the shift is in full-resolution pixels. A lens at
      // (40,100) moves by (-40,-100) and then shrinks by half.
      c.scale(1f / downsample, 1f / downsample)
      c.translate(-lensLeft, -lensTop)
      // Guards against re-entry and makes draw() skip the lens itself during the re-render.
      capturing = true
      try {
        drawBehindGlass(root, c)
      } catch (e: Exception) {
        // A failed re-render must not crash drawing.
      } finally {
        capturing = false
      }
      c.restore()
      // The refraction samples a fresh backdrop, so the lens redraws itself.
      invalidate() // refraction samples a fresh backdrop -> redraw ourselves
    }

    /**
     * Software re-render of everything drawn before us in draw order along our
     * ancestor chain: at each level the group's background and the children
     * before the one leading to the lens are drawn, then the walk descends.
     * The capture canvas already carries the shift to the lens and the
     * downsample scale.
     */
    private fun drawBehindGlass(root: ViewGroup, canvas: Canvas) {
      val chain = ArrayList<View>()
      var v: View? = parent as? View ?: return
      while (v != null && v !== root) {
        chain.add(v)
        v = v.parent as? View
      }
      // Not our ancestor (shouldn't happen) — degrade rather than misdraw.
      if (v !== root) { root.draw(canvas); return }
      chain.reverse() // root ... parent
      drawLevel(root, chain, 0, canvas)
    }

    private fun drawLevel(group: ViewGroup, chain: List<View>, sub: Int, canvas: Canvas) {
      group.background?.draw(canvas)
      val target = chain[sub]
      val n = group.childCount
      var i = 0
      while (i < n) {
        val ch = group.getChildAt(i)
        if (ch === target) {
          // The lens site: descend into the chain once below, stop here.
          if (sub + 1 < chain.size && ch is ViewGroup) {
            withChildTransform(group, ch, canvas) { drawLevel(ch, chain, sub + 1, canvas) }
          }
          // Children after the target draw on top of the lens, so they are left out. The walk ends
          // at our parent, whose own background and children are not redrawn.
          break
        }
        if (ch.visibility == View.VISIBLE && ch.width != 0 && ch.height != 0) {
          // A child drawn directly skips its parent's placement of its own scroll, so it is
          // applied here, after the child's matrix.
          withChildTransform(group, ch, canvas) {
            canvas.translate(-ch.scrollX.toFloat(), -ch.scrollY.toFloat())
            ch.draw(canvas)
          }
        }
        i++
      }
    }

    private inline fun withChildTransform(
      parent: ViewGroup, child: View, canvas: Canvas, body: () -> Unit,
    ) {
      val saved = canvas.save()
      // Matches ViewGroup placement: the child's offset minus the parent's scroll, then the
      // child's own matrix.
      canvas.translate((child.left - parent.scrollX).toFloat(), (child.top - parent.scrollY).toFloat())
      if (!child.matrix.isIdentity) canvas.concat(child.matrix)
      val a = child.alpha
      // Alpha 0.5 gives a layer alpha of 127.
      if (a < 1f) canvas.saveLayerAlpha(0f, 0f, child.width.toFloat(), child.height.toFloat(), (a * 255).toInt())
      body()
      // Restores the alpha layer too, when one was saved.
      canvas.restoreToCount(saved)
    }

    private fun findSurfaceView(v: View): SurfaceView? {
      if (v is SurfaceView) return v
      if (v is ViewGroup) for (i in 0 until v.childCount) findSurfaceView(v.getChildAt(i))?.let { return it }
      return null
    }

    override fun draw(canvas: Canvas) {
      if (capturing) return // never draw ourselves into the backdrop we sample
      super.draw(canvas)
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private var surfaceCopy: Bitmap? = null
    private val surfaceCopyDst = RectF()
    // A new PixelCopy is requested only when no copy is in flight.
    private var pixelCopyBusy = false

    private val preDrawListener = ViewTreeObserver.OnPreDrawListener {
      captureBackdrop()
      // Returning true lets the frame go on. Capture runs before every draw pass.
      true
    }

    override fun onAttachedToWindow() {
      super.onAttachedToWindow()
      rootView?.viewTreeObserver?.addOnPreDrawListener(preDrawListener)
    }

    override fun onDetachedFromWindow() {
      rootView?.viewTreeObserver?.removeOnPreDrawListener(preDrawListener)
      super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
      val b = backdrop ?: return
      // Bitmap is downsampled; scale it back to our local coords (0,0) = our top-left.
      canvas.save()
      canvas.scale(downsample.toFloat(), downsample.toFloat())
      canvas.drawBitmap(b, 0f, 0f, null)
      canvas.restore()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
      super.onSizeChanged(w, h, oldw, oldh)
      // Until the next capture onDraw draws nothing, instead of a bitmap sized for the old bounds.
      backdrop = null
      // The shader uniforms depend on width and height, so the effect must be rebuilt.
      applyEffect()
    }

    // Refraction profile LUT, sampled by the shader at image-space
    // x = t*(N-1)+0.5, y = 0.5.
    private var lutBitmap: Bitmap? = null

    /**
     * Build the N x 1 LUT bitmap from the sampled 0..1 displacements and
     * reinstall the effect. Null or fewer than three values clears the LUT.
     */
    fun setProfile(values: FloatArray?) {
      lutBitmap = null
      // At least three values are needed; otherwise the LUT stays null and applyEffect leaves out
      // refraction.
      if (values != null && values.size > 2) {
        val n = values.size
        val px = IntArray(n)
        for (i in 0 until n) {
          val k = values[i].coerceIn(0f, 1f)
          // Rounded to 8 bits, so 0.5 becomes 128.
          val v = (k * 255f + 0.5f).toInt()
          px[i] = (0xFF shl 24) or (v shl 16) or (v shl 8) or v  // gray; the shader reads R
        }
        lutBitmap = Bitmap.createBitmap(px, n, 1, Bitmap.Config.ARGB_8888)
      }
      applyEffect()
    }

    /**
     * Apply the render effect chain: on API 33+ with a LUT installed, the SDF
     * bezel refraction shader; then the saturation color matrix; then the blur.
     * Below API 31 nothing is applied.
     */
    fun applyEffect() {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
      var refract: RenderEffect? = null
      // ior only switches refraction on or off here; its value never reaches the shader.
      val canRefract = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
        strengthDp > 0f && ior > 1.0f && width > 0 && height > 0
      if (canRefract && lutBitmap != null) {
        try {
          val sh = RuntimeShader(LENS_AGSL)
          sh.setInputShader("lut", BitmapShader(
            lutBitmap!!, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP))
          sh.setFloatUniform("size", width.toFloat(), height.toFloat())
          // Clamped to half the shorter side, or the SDF breaks. At 100x60 px, 80 px becomes 30.
          sh.setFloatUniform("radius", minOf(cornerRadiusDp * density, minOf(width, height) / 2f))
          sh.setFloatUniform("bezel", minOf(bezelDp * density, minOf(width, height) / 2f))
          sh.setFloatUniform("strength", strengthDp * density)
          // LUT x = s*(N-1)+0.5 lands on texel centres. With 5 values, s = 0.5 gives x = 2.5, the
          // centre of the third texel, so both ends read exactly the first and last sample.
          sh.setFloatUniform("lutN", (lutBitmap!!.width - 1).toFloat())
          // Per-channel bend scale for chromatic aberration.
          sh.setFloatUniform("caScale", 1f - chroma * 0.10f, 1f, 1f + chroma * 0.14f)
          refract = RenderEffect.createRuntimeShaderEffect(sh, "content")
        } catch (e: Exception) {
          // Continue without refraction.
        }
      }

      var base: RenderEffect? = null
      if (saturation != 1.0f) {
        val m = ColorMatrix()
        // A saturation of exactly 1 skips the filter; other values are clamped to 0..4.
        m.setSaturation(saturation.coerceIn(0f, 4f))
        base = RenderEffect.createColorFilterEffect(ColorMatrixColorFilter(m))
      }
      // In createChainEffect(outer, inner) the inner runs first, so refraction feeds saturation.
      refract?.let { base = if (base == null) it else RenderEffect.createChainEffect(base!!, it) }

      val radiusPx = blurRadiusDp * density
      // Below 0.1 px no blur effect is added.
      if (radiusPx > 0.1f) {
        val blur = RenderEffect.createBlurEffect(radiusPx, radiusPx, Shader.TileMode.CLAMP)
        // Blur is the outermost step, so it runs last, on the refracted and saturated image.
        base = if (base == null) blur else RenderEffect.createChainEffect(blur, base!!)
      }
      setRenderEffect(base)
    }
  }

  // ---- LightView ---------------------------------------------------

  private class LightView(context: Context, private val density: Float) : View(context) {

    var cornerRadiusDp: Float = 0f
    var bezelDp: Float = 34f
    var tintOpacity: Float = 0.04f
    private var tintR = 255; private var tintG = 255; private var tintB = 255
    var lightAngle: Float = -35f
    var sheenStops: FloatArray? = null // sampled -1..1 (positive = light, negative = dark)
    var rimStops: FloatArray? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()
    private val matrix = Matrix()
    private val rect = RectF()

    init { setWillNotDraw(false) }

    private fun argb(alpha: Float, r: Int, g: Int, b: Int): Int {
      val a = (alpha.coerceIn(0f, 1f) * 255f + 0.5f).toInt()
      return Color.argb(a, r, g, b)
    }

    /**
     * Draws a ring of width [pad] inside the rounded rect, colored by a
     * SweepGradient built from the stops (positive = white, negative = dark)
     * and rotated by the light angle. Needs at least two stops.
     */
    private fun drawRing(canvas: Canvas, stops: FloatArray?, pad: Float, w: Float, h: Float, cr: Float) {
      if (stops == null || stops.size < 2) return
      val n = stops.size
      val colors = IntArray(n)
      val positions = FloatArray(n)
      for (i in 0 until n) {
        // A full stop reaches alpha 209 (0.82*255), never fully opaque.
        val v = stops[i] * 0.82f
        colors[i] = when {
          v >= 0f -> argb(v, 255, 255, 255)
          else -> argb(-v, 10, 14, 22)
        }
        // Stops are evenly spaced round the sweep: 5 stops sit at 0, 0.25, 0.5, 0.75 and 1.
        positions[i] = i.toFloat() / (n - 1)
      }
      val cx = w / 2f
      val cy = h / 2f
      val shader = SweepGradient(cx, cy, colors, positions)
      // Orient so the light direction lands over the chosen stops.
      matrix.setRotate(lightAngle - 90f, cx, cy)
      shader.setLocalMatrix(matrix)
      path.reset()
      // Even-odd between the outer and inset rects fills only the band of width pad.
      path.fillType = Path.FillType.EVEN_ODD
      rect.set(0f, 0f, w, h)
      path.addRoundRect(rect, cr, cr, Path.Direction.CW)
      // The inner corners shrink with the inset, down to square at 0.
      val inner = maxOf(0f, cr - pad)
      rect.set(pad, pad, w - pad, h - pad)
      path.addRoundRect(rect, inner, inner, Path.Direction.CW)
      paint.shader = shader
      canvas.drawPath(path, paint)
    }

    override fun onDraw(canvas: Canvas) {
      val w = width.toFloat(); val h = height.toFloat()
      if (w <= 0f || h <= 0f) return
      val cr = minOf(cornerRadiusDp * density, minOf(w, h) / 2f)

      // 1. Tint fill (grounds the glass).
      paint.shader = LinearGradient(
        0f, 0f, 0f, h,
        argb(tintOpacity * 1.2f, tintR, tintG, tintB),
        argb(tintOpacity * 0.85f, tintR, tintG, tintB),
        Shader.TileMode.CLAMP
      )
      rect.set(0f, 0f, w, h)
      canvas.drawRoundRect(rect, cr, cr, paint)

      val bezelPx = minOf(bezelDp * density, minOf(w, h) / 2f)
      if (bezelPx > 0f) {
        // Sheen ring — wide.
        drawRing(canvas, sheenStops, maxOf(density * 2f, bezelPx * 0.45f), w, h, cr)
      }

      // Rim-light ring — thin, on the outer edge.
      drawRing(canvas, rimStops, density * 1f, w, h, cr)

      // Drops the last ring shader so it does not linger on the shared paint.
      paint.shader = null
    }

    /** Accept "r,g,b" as comma-separated numbers, each clamped to 0..255. */
    fun setTint(rgb: String?) {
      if (rgb == null) return
      // "12.7" becomes 12 after truncation. Fewer than three parts or any non-number leaves the
      // tint unchanged, and extra parts are ignored.
      val parts = rgb.split(",").map { it.trim().toFloatOrNull() }
      if (parts.size >= 3 && parts.all { it != null }) {
        tintR = parts[0]!!.toInt().coerceIn(0, 255)
        tintG = parts[1]!!.toInt().coerceIn(0, 255)
        tintB = parts[2]!!.toInt().coerceIn(0, 255)
      }
    }
  }
}
