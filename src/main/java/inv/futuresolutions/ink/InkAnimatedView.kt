/*
 * Drives a React Native view group's translate, opacity, rotate and scale from one progress value,
 * placed between each configured prop's from and to values. Progress comes from setProgress, from
 * a named InkValueRegistry value remapped into 0..1, or from testing two registry values as a
 * point against a center and radius. Every path ends in applyAt, which stores currentProgress,
 * publishes it under valueOut and sets the pose. Motion toward a target runs through either a
 * ValueAnimator or a Choreographer spring; both share currentProgress, and each is cancelled
 * before the other starts.
 */
package inv.futuresolutions.ink

import android.animation.ValueAnimator
import android.view.Choreographer
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator

import com.facebook.react.uimanager.ThemedReactContext

import org.json.JSONObject

/**
 * View que anima suas props (translate/opacity/rotate/scale) por um progresso
 * 0..1, via ValueAnimator ou spring. O progresso pode vir do React (`progress`),
 * de um valor do InkValueRegistry (`progressBind`) ou da proximidade de um ponto
 * (`progressBind` = x, `progressBind2` = y) a um centro com raio.
 */
class InkAnimatedView(context: ThemedReactContext) : com.facebook.react.views.view.ReactViewGroup(context) {

  /**
   * Translation and pivot values are multiplied by this to get pixels; opacity, rotate and scale
   * are used as given.
   */
  private val density = resources.displayMetrics.density

  /** Uma propriedade animada como fração from→to da duração. */
  private data class AnimBinding(val p: String, val from: Float, val to: Float)

  /**
   * Holds either the one-shot animateTo animator or the infinite loop; onAttachedToWindow restarts
   * the loop only when this is null.
   */
  private var animator: ValueAnimator? = null
  private var bindCx = 0f
  private var bindCy = 0f
  private var bindInMin = 0f
  private var bindRadius = 0f
  private var bindReleaseMs = 0L
  private var bindSelfCenter = false
  private var bindSnap = false
  /**
   * Snap-mode goal: 1 while the bound value is positive, 0 once released; onBindSample skips
   * further positive samples while it is already 1.
   */
  private var bindTarget = 0f
  private var configPivotX: Float? = null
  private var configPivotY: Float? = null
  private var configured = false
  /**
   * Last applied progress; it is the start value of the next ValueAnimator and the spring's
   * position.
   */
  private var currentProgress = 0f
  private var hasOpacityBinding = false
  private var loop = false
  private var progressBind2Name: String? = null
  private var progressBindName: String? = null
  /**
   * Guards against posting releaseRunnable twice while the bound value stays at 0.
   */
  private var releaseScheduled = false
  /**
   * 0 means the next spring frame only records its timestamp.
   */
  private var springLastNanos = 0L
  private var springRunning = false
  private var springV = 0f
  /**
   * Latest requested progress and the spring's goal; setAnimConfig compares it with
   * currentProgress to decide whether to animate.
   */
  private var targetProgress = 0f
  private var useSpring = false
  private var bindings: List<AnimBinding> = emptyList()
  private var durationMs = 200L
  private var easing = "linear"
  private var valueOut = ""
  private var animateMount = true
  /**
   * True until the first setProgress call, which may skip the mount animation.
   */
  private var firstProgress = true
  private var bindInMax = 1f

  /**
   * Runs bindReleaseMs after the bound value falls to 0 and animates back to 0 instead of jumping.
   */
  private val releaseRunnable = Runnable {
    releaseScheduled = false
    bindTarget = 0f
    animateTo(0f)
  }

  /**
   * Reused buffer for getLocationOnScreen in self-center mode.
   */
  private val selfCenterLoc = IntArray(2)

  /** Última amostra de x/y do modo proximidade (NaN = ainda sem valor). */
  private var lastProxX = Float.NaN
  private var lastProxY = Float.NaN

  /**
   * Supplies the y coordinate; each update re-tests proximity with the last x.
   */
  private val progressSub2 = object : InkValueRegistry.Subscriber {
    override fun onInkValue(value: Float) {
      lastProxY = value
      applyProx()
    }
  }

  private val progressSub = object : InkValueRegistry.Subscriber {
    override fun onInkValue(value: Float) {
      // With a second bind name, this value is treated as the raw x coordinate and is not
      // remapped.
      if (progressBind2Name != null) {
        lastProxX = value
        applyProx()
        return
      }
      onBindSample(remapBind(value))
    }
  }

  /**
   * These defaults match the fallbacks read in setAnimConfig.
   */
  private var springDamping = 26f
  private var springStiffness = 260f
  private var springMass = 1f
  private val choreographer = Choreographer.getInstance()

  /** Integra a mola em 8 subpassos por frame até assentar no alvo. */
  private val springCallback = object : Choreographer.FrameCallback {
    override fun doFrame(frameTimeNanos: Long) {
      if (!springRunning) return
      // The first frame after a start only records its time, so dt is never measured from 0.
      if (springLastNanos == 0L) {
        springLastNanos = frameTimeNanos
        choreographer.postFrameCallback(this)
        return
      }
      val dt = (frameTimeNanos - springLastNanos) / 1e9f
      springLastNanos = frameTimeNanos
      // dt is capped at 64 ms and split into 8 steps: a 16 ms frame gives h = 0.002 s, and a 200
      // ms stall still advances only 64 ms.
      val h = (if (dt > 0.064f) 0.064f else dt) / 8
      val k = springStiffness
      val c = springDamping
      // A mass of 0 is treated as 1 to avoid dividing by zero.
      val m = if (springMass == 0f) 1f else springMass
      var x = currentProgress
      var v = springV
      val target = targetProgress
      repeat(8) {
        // Velocity is updated from the spring force -k(x-target) and damping -c·v, then position
        // moves by the new velocity.
        v += (-k * (x - target) - c * v) / m * h
        x += v * h
      }
      springV = v
      // Once within these thresholds, the spring lands exactly on target, clears its state and
      // posts no further frame.
      if (Math.abs(x - target) < 0.001f && Math.abs(v) < 0.01f) {
        springV = 0f
        springRunning = false
        springLastNanos = 0L
        applyAt(target)
        return
      }
      applyAt(x)
      choreographer.postFrameCallback(this)
    }
  }

  /**
   * If a spring is already running, only its target changes, so motion continues with the current
   * velocity; a ValueAnimator always starts from currentProgress, so an interrupted animation
   * resumes where it stood.
   */
  private fun animateTo(target: Float) {
    if (useSpring) {
      animator?.cancel()
      animator = null
      targetProgress = target
      if (!springRunning) {
        springRunning = true
        springLastNanos = 0L
        choreographer.postFrameCallback(springCallback)
      }
      return
    }
    animator?.cancel()
    val anim = ValueAnimator.ofFloat(currentProgress, target)
    anim.duration = durationMs
    anim.interpolator = interpolatorFor(easing)
    // Each frame goes through applyAt, so valueOut also receives the interpolated values.
    anim.addUpdateListener { applyAt(it.animatedValue as Float) }
    animator = anim
    anim.start()
  }

  private fun applyAt(p: Float) {
    currentProgress = p
    if (valueOut.isNotEmpty()) {
      InkValueRegistry.set(valueOut, p)
    }
    applyPose(p)
  }

  private fun applyPose(p: Float) {
    configPivotX?.let { pivotX = it * density }
    configPivotY?.let { pivotY = it * density }
    for (binding in bindings) {
      // Linear blend: from 0 to 20 at p = 0.25 gives 5, so translateX becomes 5·density px.
      // Unknown names are ignored, and a later binding overrides an earlier one for the same
      // property.
      val v = binding.from + (binding.to - binding.from) * p
      when (binding.p) {
        "translateX" -> translationX = v * density
        "translateY" -> translationY = v * density
        "opacity" -> alpha = v
        "rotate" -> rotation = v
        "scaleX" -> scaleX = v
        "scaleY" -> scaleY = v
        "scale" -> {
          scaleX = v
          scaleY = v
        }
      }
    }
  }

  /** Modo proximidade: 1 se o ponto (x, y) está dentro do raio, senão 0. */
  private fun applyProx() {
    // Both coordinates must have arrived, and a radius of 0 or less turns the test off.
    if (lastProxX.isNaN() || lastProxY.isNaN()) return
    if (bindRadius <= 0f) return
    var cx = bindCx
    var cy = bindCy
    // In self-center mode, the view's own center in screen pixels replaces bindCx/bindCy.
    if (bindSelfCenter) {
      getLocationOnScreen(selfCenterLoc)
      cx = selfCenterLoc[0] + width / 2f
      cy = selfCenterLoc[1] + height / 2f
    }
    val dx = lastProxX - cx
    val dy = lastProxY - cy
    // Compares squared distances and counts the boundary as inside: with radius 50 and offset (30,
    // 40), 2500 <= 2500 gives 1.
    onBindSample(if (dx * dx + dy * dy <= bindRadius * bindRadius) 1f else 0f)
  }

  private fun cancelRelease() {
    if (releaseScheduled) {
      removeCallbacks(releaseRunnable)
      releaseScheduled = false
    }
  }

  /**
   * Any name not listed, including "linear", gives a linear interpolator.
   */
  private fun interpolatorFor(name: String): Interpolator = when (name) {
    "easeOut" -> DecelerateInterpolator()
    "easeIn" -> AccelerateInterpolator()
    "backOut" -> OvershootInterpolator()
    "easeInOut" -> AccelerateDecelerateInterpolator()
    else -> LinearInterpolator()
  }

  /**
   * A positive sample cancels any pending release. In snap mode it animates to 1; otherwise
   * progress only follows rises and holds its peak until the value reaches 0. For example, samples
   * 0.4, 0.7, 0.5 give 0.4, 0.7, 0.7. A 0 sample releases at once or after bindReleaseMs.
   */
  private fun onBindSample(t: Float) {
    if (t > 0f) {
      cancelRelease()
      if (bindSnap) {
        if (bindTarget == 1f) return
        bindTarget = 1f
        animateTo(1f)
        return
      }
      if (t > currentProgress) {
        animator?.cancel()
        stopSpring()
        applyAt(t)
      }
    } else if (currentProgress > 0f || bindTarget > 0f) {
      if (bindReleaseMs <= 0L) {
        releaseImmediately()
        return
      }
      if (!releaseScheduled) {
        scheduleRelease()
      }
    }
  }

  /**
   * Snap mode eases back to 0; otherwise the pose jumps to 0.
   */
  private fun releaseImmediately() {
    bindTarget = 0f
    if (bindSnap) {
      animateTo(0f)
      return
    }
    animator?.cancel()
    applyAt(0f)
  }

  /** Mapeia o valor bindado de [bindInMin, bindInMax] para 0..1, limitado. */
  private fun remapBind(value: Float): Float {
    val range = bindInMax - bindInMin
    if (range == 0f) {
      return if (value >= bindInMax) 1f else 0f
    }
    val t = (value - bindInMin) / range
    if (t < 0f) return 0f
    if (t > 1f) return 1f
    return t
  }

  private fun scheduleRelease() {
    releaseScheduled = true
    postDelayed(releaseRunnable, bindReleaseMs)
  }

  /**
   * Always cycles 0→1 from the start, whatever currentProgress is.
   */
  private fun startLoop() {
    animator?.cancel()
    val anim = ValueAnimator.ofFloat(0f, 1f)
    anim.duration = durationMs
    anim.interpolator = interpolatorFor(easing)
    anim.repeatCount = ValueAnimator.INFINITE
    anim.addUpdateListener { applyAt(it.animatedValue as Float) }
    animator = anim
    anim.start()
  }

  private fun stopSpring() {
    springRunning = false
    springLastNanos = 0L
    springV = 0f
    // Removes a pending frame so doFrame does not run again.
    choreographer.removeFrameCallback(springCallback)
  }

  /**
   * Returning false when opacity is not animated lets the framework apply alpha without an
   * offscreen pass.
   */
  override fun hasOverlappingRendering(): Boolean = hasOpacityBinding

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // After detach, animator is null, so a configured loop restarts here; the pose is then
    // reapplied from the kept currentProgress.
    if (loop && configured && animator == null) {
      startLoop()
    }
    progressBindName?.let { InkValueRegistry.subscribe(it, progressSub) }
    progressBind2Name?.let { InkValueRegistry.subscribe(it, progressSub2) }
    reassertPose()
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    animator?.cancel()
    animator = null
    stopSpring()
    cancelRelease()
    progressBindName?.let { InkValueRegistry.unsubscribe(it, progressSub) }
    progressBind2Name?.let { InkValueRegistry.unsubscribe(it, progressSub2) }
  }

  /**
   * Skipped in loop mode because the animator owns the pose there.
   */
  fun reassertPose() {
    if (configured && !loop) {
      applyPose(currentProgress)
    }
  }

  fun setAnimConfig(json: String?) {
    animator?.cancel()
    animator = null
    stopSpring()
    // A null config clears bindings, but the pose already on the view stays.
    if (json == null) {
      bindings = emptyList()
      configured = false
      return
    }
    val list = ArrayList<AnimBinding>()
    // Fields read before a failure keep their new values; a missing props array still leaves the
    // view configured with no bindings.
    try {
      val obj = JSONObject(json)
      durationMs = obj.optLong("durationMs", 200L)
      easing = obj.optString("easing", "linear")
      loop = obj.optBoolean("loop", false)
      configPivotX = if (obj.has("pivotX")) obj.getDouble("pivotX").toFloat() else null
      configPivotY = if (obj.has("pivotY")) obj.getDouble("pivotY").toFloat() else null
      val spring = obj.optJSONObject("spring")
      if (spring != null) {
        useSpring = true
        springDamping = spring.optDouble("damping", 26.0).toFloat()
        springStiffness = spring.optDouble("stiffness", 260.0).toFloat()
        springMass = spring.optDouble("mass", 1.0).toFloat()
      } else {
        useSpring = false
      }
      val props = obj.getJSONArray("props")
      for (i in 0 until props.length()) {
        val item = props.getJSONObject(i)
        list.add(AnimBinding(item.getString("p"), item.getDouble("from").toFloat(), item.getDouble("to").toFloat()))
      }
    } catch (e: Exception) {
      // Config malformada: fica com o que já foi lido.
    }
    bindings = list
    hasOpacityBinding = list.any { it.p == "opacity" }
    configured = true
    // Syncing here makes snap mode treat a visible view as already at its goal.
    bindTarget = currentProgress
    if (loop) {
      startLoop()
    } else if (currentProgress == targetProgress) {
      applyAt(currentProgress)
    } else {
      animateTo(targetProgress)
    }
  }

  fun setAnimateMount(value: Boolean) { animateMount = value }
  fun setBindCx(value: Float) { bindCx = value }
  fun setBindCy(value: Float) { bindCy = value }
  fun setBindInMax(value: Float) { bindInMax = value }
  fun setBindInMin(value: Float) { bindInMin = value }
  fun setBindRadius(value: Float) { bindRadius = value }
  /**
   * Fractional milliseconds are truncated.
   */
  fun setBindReleaseMs(value: Double) { bindReleaseMs = value.toLong() }
  fun setBindSelfCenter(value: Boolean) { bindSelfCenter = value }
  fun setBindSnap(value: Boolean) { bindSnap = value }

  fun setProgress(value: Float) {
    // Com progressBind ativo o progresso vem só do registro.
    if (progressBindName != null) return
    targetProgress = value
    // In loop mode the target is stored but the loop keeps control.
    if (loop) return
    // Before configuration the value is applied later without animation, and it uses up the mount
    // flag.
    if (!configured) {
      currentProgress = value
      firstProgress = false
      return
    }
    val first = firstProgress
    firstProgress = false
    // The first value after configuration skips animation when animateMount is off.
    if (first && !animateMount) {
      applyAt(value)
      return
    }
    if (value == currentProgress) return
    animateTo(value)
  }

  fun setProgressBind(name: String?) {
    // An empty name counts as no binding. Subscriptions change here only while attached; otherwise
    // onAttachedToWindow subscribes.
    val key = if (name.isNullOrEmpty()) null else name
    if (key == progressBindName) return
    if (isAttachedToWindow) {
      progressBindName?.let { InkValueRegistry.unsubscribe(it, progressSub) }
    }
    progressBindName = key
    if (isAttachedToWindow) {
      progressBindName?.let { InkValueRegistry.subscribe(it, progressSub) }
    }
  }

  /**
   * Setting this switches progressSub from remapped progress to proximity x.
   */
  fun setProgressBind2(name: String?) {
    val key = if (name.isNullOrEmpty()) null else name
    if (key == progressBind2Name) return
    if (isAttachedToWindow) {
      progressBind2Name?.let { InkValueRegistry.unsubscribe(it, progressSub2) }
    }
    progressBind2Name = key
    if (isAttachedToWindow) {
      progressBind2Name?.let { InkValueRegistry.subscribe(it, progressSub2) }
    }
  }

  /**
   * The current progress is published at once, so readers have a value before the next change;
   * null or empty turns output off.
   */
  fun setValueOut(name: String?) {
    valueOut = name ?: ""
    if (valueOut.isNotEmpty()) {
      InkValueRegistry.set(valueOut, currentProgress)
    }
  }
}
