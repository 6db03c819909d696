package inv.futuresolutions.ink

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import com.facebook.react.uimanager.PointerEvents
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.views.view.ReactViewGroup
import org.json.JSONArray

/**
 * A container that subscribes to Ink registry values and writes the mapped
 * results straight into view properties of itself or of tagged descendants.
 *
 * Bindings are configured via a single JSON prop:
 *   [{ "value":"rumble", "target":"self"|"<nodeId>", "prop":"translateX"|...,
 *      "from":0, "to":1.6 }]
 * target "self" acts on this container; a specific nodeId (from the view's node
 * id tag) resolves the view in this container's subtree and caches it on first use.
 */
class InkBind(context: ThemedReactContext) : ReactViewGroup(context) {

    /**
     * Used as a HashMap key with data-class equality. Because `colors` is a new IntArray for every
     * entry, two entries with identical JSON are still distinct keys.
     */
    private data class Binding(
        val value: String,
        val target: String,
        val prop: String,
        val from: Float,
        val to: Float,
        // Optional input remap [inMin..inMax] → [0..1]:
        val hasRange: Boolean,
        val inMin: Float,
        val inMax: Float,
        // Optional text output range + number formatting (prop == "text"):
        val min: Double,
        val max: Double,
        val decimals: Int,
        val prefix: String,
        val suffix: String,
        // Positive-only wrap for text output:
        val wrap: Double,
        // Second value for a two-value text label, joined by `mid`:
        val value2: String,
        val mid: String,
        val fromColor: Int,
        val toColor: Int,
        // Multi-stop colors; when non-empty they replace fromColor/toColor:
        val colors: IntArray,
        val colorDriven: Boolean,
        // Input is a packed 24-bit RGB value, applied fully opaque.
        val packed: Boolean,
        // Tween duration (ms) for non-streaming jumps larger than tweenSnap.
        val tweenMs: Int,
        val tweenSnap: Float,
        // Width-aware clip: the full string, and whether to clip at the head.
        val clipText: String,
        val clipHead: Boolean,
        // Optional keyframes sampled across the input [0..1] instead of the
        // from→to lerp.
        val frames: FloatArray?,
        // Path keyframes for the 'd' prop (see PathMorph).
        val dFrames: List<String>?,
        // Optional curve mapping the input to a frame position for 'd'.
        val curve: FloatArray?,
    )

    // Screen density: dp → px.
    private val density: Float = resources.displayMetrics.density

    private var bindings: List<Binding> = emptyList()
    private var writingBoundVisibility = false
    private val tweenAnims    = HashMap<Binding, ValueAnimator>()
    private val lastApplied   = HashMap<Binding, Float>()
    private val lastInput     = HashMap<Binding, Float>()
    // Same change gate for SVG sinks: skip re-set when the mapped output is
    // unchanged.
    private val svgOutLast    = HashMap<Binding, Pair<View, Float>>()
    // SVG roots touched in one dispatch — invalidated once at its end instead
    // of once per binding.
    private val dirtyRoots    = HashSet<View>()
    private val subs = HashMap<String, InkValueRegistry.Subscriber>()
    private val nodeCache = HashMap<String, View>()
    private val textLast = HashMap<String, String>()
    // Parsed 'd' morphs keyed by binding; built lazily, cleared with the
    // subscriptions.
    private val morphCache = HashMap<Binding, PathMorph?>()
    private var boundVisibility: Int? = null

    // Pointer events saved when a bound view is hidden, restored when it is
    // shown again.
    private val savedPointerEvents = HashMap<View, PointerEvents>()

    fun setBindings(json: String) {
        // An identical JSON string is skipped only while bindings exist, so a string that parsed
        // to nothing is parsed again on every call.
        if (bindings.isNotEmpty() && json == lastBindingsJson) return
        lastBindingsJson = json
        val out = ArrayList<Binding>()
        try {
            // A null array clears all bindings.
            val arr = InkNativeAdapters.jsonArray(json) ?: JSONArray()
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                val cArr = o.optJSONArray("colors")
                val colors = if (cArr != null)
                    // An unparseable color becomes 0, which is fully transparent.
                    IntArray(cArr.length()) { j -> InkNativeAdapters.parseColor(cArr.optString(j, "")) ?: 0 }
                else IntArray(0)
                out.add(
                    Binding(
                        value   = o.getString("value"),
                        target  = o.optString("target", "self"),
                        prop    = o.getString("prop"),
                        from    = o.optDouble("from", 0.0).toFloat(),
                        to      = o.optDouble("to", 1.0).toFloat(),
                        hasRange = o.has("inMin") || o.has("inMax"),
                        inMin   = o.optDouble("inMin", 0.0).toFloat(),
                        inMax   = o.optDouble("inMax", 1.0).toFloat(),
                        min      = o.optDouble("min", 0.0),
                        max      = o.optDouble("max", 1.0),
                        decimals = o.optInt("decimals", 0),
                        prefix   = o.optString("prefix", ""),
                        suffix   = o.optString("suffix", ""),
                        wrap     = o.optDouble("wrap", 0.0),
                        value2   = o.optString("value2", ""),
                        mid      = o.optString("mid", ""),
                        fromColor = InkNativeAdapters.parseColor(o.optString("fromColor", "")) ?: 0,
                        toColor   = InkNativeAdapters.parseColor(o.optString("toColor", "")) ?: 0,
                        colors    = colors,
                        colorDriven = o.optBoolean("colorDriven", false),
                        packed    = o.optBoolean("packed", false),
                        tweenMs   = o.optInt("tweenMs", 0),
                        tweenSnap = o.optDouble("tweenSnap", 0.12).toFloat(),
                        clipText  = o.optString("clipText", ""),
                        clipHead  = o.optBoolean("clipHead", false),
                        frames = o.optJSONArray("frames")?.let { a -> FloatArray(a.length()) { i -> a.optDouble(i, 0.0).toFloat() } },
                        dFrames = o.optJSONArray("dFrames")?.let { a -> ArrayList<String>(a.length()).apply { for (i in 0 until a.length()) add(a.optString(i, "")) } },
                        curve = o.optJSONArray("curve")?.let { a -> FloatArray(a.length()) { i -> a.optDouble(i, 0.0).toFloat() } },
                    )
                )
            }
        } catch (_: Exception) {
            // Keep whatever parsed before a malformed entry; never crash the tree.
        }
        bindings = out
        // Reset so that a binding list without a self "visible" entry stops pinning this
        // container's visibility.
        boundVisibility = null   // adopt the new "visible" binding (or none)
        nodeCache.clear()
        textLast.clear()
        // When not attached, subscriptions are built in onAttachedToWindow instead.
        if (isAttachedToWindow) rebuildSubs()
        kbTrace("rebind n=" + out.size)
    }

    private var lastBindingsJson: String? = null

    // Plain view properties; translations and sizes are given in dp.
    private fun applyProp(v: View, prop: String, value: Float) {
        when (prop) {
            "scale"       -> { v.scaleX = value; v.scaleY = value }
            "scaleX"      -> v.scaleX = value
            "scaleY"      -> v.scaleY = value
            "translateX"  -> v.translationX = value * density
            "translateY"  -> v.translationY = value * density
            "rotate"      -> v.rotation = value
            // Width/height move the view's right/bottom edge directly.
            "width"       -> {
                // For example, 100dp at density 2 places the right edge 200px past left.
                val w = Math.round(value * density).coerceAtLeast(0)
                val r = v.left + w
                if (v.right != r) { v.right = r; v.invalidate(); (v.parent as? View)?.invalidate() }
            }
            "height"      -> {
                val h = Math.round(value * density).coerceAtLeast(0)
                val b = v.top + h
                if (v.bottom != b) { v.bottom = b; v.invalidate(); (v.parent as? View)?.invalidate() }
            }
            // Unknown prop: ignore.
        }
    }

    // Logs this view's screen position when tracing is on and its node id
    // contains "kbtrace".
    private fun kbTrace(where: String) {
        if (!InkKbTrace.on) return
        val nid = nodeIdOf(this) ?: return
        if (!nid.contains("kbtrace")) return
        val loc = IntArray(2)
        getLocationOnScreen(loc)
        val h = bottom - top
        InkKbTrace.log(
            "$where $nid screenTop=${loc[1]} screenBottom=${loc[1] + h} h=$h " +
                "ty=${translationY.toInt()} layoutTop=$top layoutBottom=$bottom")
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (changed) kbTrace("layout")
    }

    // Apply one binding at input u; the target resolves through the node cache.
    private fun applyBinding(b: Binding, inU: Float) {
        val target = resolveTarget(b.target) ?: return
        // Optional input remap: [inMin..inMax] → [0..1], clamped.
        val u = if (b.hasRange) remapInput(b.inMin, b.inMax, inU) else inU
        // Change gate: skip when the input hasn't moved. Text and two-value
        // bindings are exempt; text compares the formatted string instead.
        if (b.prop != "text" && b.value2.isEmpty()) {
            val prevU = lastInput[b]
            if (prevU != null && prevU == u) return
            lastInput[b] = u
        }
        when (b.prop) {
            "opacity" -> {
                val m = mapped(b, u)
                if (InkNativeAdapters.isSvgNode(target)) {
                    if (svgUnchanged(b, target, m)) return
                    InkNativeAdapters.applySvgProp(target, "opacity", m)
                    InkNativeAdapters.svgRootOf(target)?.let { dirtyRoots.add(it) }
                    return
                }
                target.alpha = m
            }
            "text" -> {
                // Formatted number with prefix/suffix; with value2, two numbers
                // joined by `mid`: '<prefix><a><mid><b><suffix>'.
                val str: String
                if (b.value2.isNotEmpty()) {
                    // Both numbers come from the registry's current values, not from inU. A tween
                    // of this binding therefore doesn't change the shown text.
                    val a0 = InkValueRegistry.current(b.value)
                    val a1 = InkValueRegistry.current(b.value2)
                    val u0 = if (b.hasRange) remapInput(b.inMin, b.inMax, a0) else a0
                    val u1 = if (b.hasRange) remapInput(b.inMin, b.inMax, a1) else a1
                    val lo0 = b.min + (b.max - b.min) * u0
                    val lo1 = b.min + (b.max - b.min) * u1
                    str = b.prefix +
                        InkNativeAdapters.formatNumber(wrapDisplay(lo0, b), b.decimals) +
                        b.mid +
                        InkNativeAdapters.formatNumber(wrapDisplay(lo1, b), b.decimals) +
                        b.suffix
                } else {
                    // Example: min 0, max 100 and u 0.25 show 25.
                    val logical = wrapDisplay(b.min + (b.max - b.min) * u, b)
                    str = b.prefix + InkNativeAdapters.formatNumber(logical, b.decimals) + b.suffix
                }
                // Only write when the formatted string changed.
                if (textLast[b.target] == str) return
                textLast[b.target] = str
                val tv = target as? TextView
                if (tv != null) InkNativeAdapters.applyTextValue(tv, str, b.colorDriven)
                else if (InkNativeAdapters.isSvgNode(target)) {
                    InkNativeAdapters.applySvgText(target, str)
                    InkNativeAdapters.svgRootOf(target)?.let { dirtyRoots.add(it) }
                }
            }
            "color" -> {
                InkNativeAdapters.applyTextColor(target, colorFor(b, u))
            }
            "visible" -> {   // mapped>=0.5 → VISIBLE; below → GONE
                // Mapped output of 0.5 or more shows the view.
                val vis = if (mapped(b, u) >= 0.5f) View.VISIBLE else View.GONE
                if (target === this) {
                    boundVisibility = vis
                    if (visibility != vis) {
                        // The flag lets the setVisibility override accept this write. The finally
                        // block clears it again even if the write throws.
                        writingBoundVisibility = true
                        try {
                            visibility = vis
                        } finally {
                            writingBoundVisibility = false
                        }
                    }
                }
                if (target.visibility != vis) target.visibility = vis
                if (target is ReactViewGroup) {
                    if (vis == View.GONE) {
                        // Pointer events are saved only on the first hide. A repeated GONE would
                        // otherwise store NONE and lose the original value.
                        if (!savedPointerEvents.containsKey(target)) {
                            savedPointerEvents[target] = target.pointerEvents
                            target.pointerEvents = PointerEvents.NONE
                        }
                    } else savedPointerEvents.remove(target)?.let { target.pointerEvents = it }
                }
            }
            "borderColor" -> InkNativeAdapters.applyBorderColor(target, colorFor(b, u))
            "backgroundColor" -> InkNativeAdapters.applyBackgroundColor(target, colorFor(b, u))
            "clipText" -> {
                // Width-aware clip: shorten the full string with an ellipsis until
                // it fits the mapped width (dp); a width of 1px or less clears it.
                val tv = target as? TextView ?: return
                val maxW = mapped(b, u) * density
                val full = b.clipText
                val s = if (maxW <= 1f) ""
                else if (tv.paint.measureText(full) <= maxW) full
                else {
                    // Space for the ellipsis is reserved first. breakText counts from the end when
                    // clipping at the head.
                    val budget = (maxW - tv.paint.measureText("…")).coerceAtLeast(0f)
                    val keep = tv.paint.breakText(full, !b.clipHead, budget, null)
                    // If no character fits beside the ellipsis, only the ellipsis is shown.
                    if (keep <= 0) "…" else if (b.clipHead) "…" + full.substring(full.length - keep) else full.substring(0, keep) + "…"
                }
                if (textLast[b.target] == s) return
                textLast[b.target] = s
                InkNativeAdapters.applyTextValue(tv, s, false)
            }
            "d" -> {
                // Path morph: the input picks a (fractional) keyframe position, through
                // `curve` if given, else linearly across the frames.
                val morph = morphFor(b)
                val fs = b.dFrames
                if (morph != null && fs != null && fs.isNotEmpty()) {
                    // Fractional frame position. Without a curve, 5 frames at u=0.5 give f=2.0.
                    val f = b.curve?.let { c -> sampleFrames(c, u) } ?: (u.coerceIn(0f, 1f) * (fs.size - 1))
                    if (svgUnchanged(b, target, f)) return
                    InkNativeAdapters.applySvgPath(target, morph.build(f))
                    InkNativeAdapters.svgRootOf(target)?.let { dirtyRoots.add(it) }
                }
            }
            "strokeDashoffset", "x", "y", "cx", "cy" -> {
                // Vector SVG sinks; the root invalidate is deferred to the end of
                // the dispatch so same-tick sinks share one redraw.
                val m = mapped(b, u)
                if (svgUnchanged(b, target, m)) return
                InkNativeAdapters.applySvgProp(target, b.prop, m)
                InkNativeAdapters.svgRootOf(target)?.let { dirtyRoots.add(it) }
            }
            else -> applyProp(target, b.prop, mapped(b, u))
        }
    }

    // Numeric output: piecewise `frames` curve if given, else the plain linear
    // from→to lerp.
    private fun mapped(b: Binding, u: Float): Float {
        val fs = b.frames
        return if (fs != null) sampleFrames(fs, u) else b.from + (b.to - b.from) * u
    }

    // SVG change gate: true when this binding last wrote the same output to the
    // same target; records the output otherwise.
    private fun svgUnchanged(b: Binding, target: View, out: Float): Boolean {
        val last = svgOutLast[b]
        if (last != null && last.first === target && last.second == out) return true
        svgOutLast[b] = target to out
        return false
    }

    /**
     * A failed parse is cached as null (containsKey), so mismatched frames are not parsed again
     * until the cache is cleared.
     */
    private fun morphFor(b: Binding): PathMorph? =
        if (morphCache.containsKey(b)) morphCache[b]
        else PathMorph.parse(b.dFrames ?: emptyList()).also { morphCache[b] = it }

    // Linear interpolation over evenly spaced samples at position u ∈ [0..1].
    private fun sampleFrames(f: FloatArray, u: Float): Float {
        if (f.isEmpty()) return 0f
        if (f.size == 1) return f[0]
        // Example: frames [0,10,20] at u=0.75 give xc=1.5 and i=1, so the result is 15. At u=1, i
        // clamps to 1 and the result is 20.
        val xc = u.coerceIn(0f, 1f) * (f.size - 1)
        val i = xc.toInt().coerceIn(0, f.size - 2)
        val a = f[i]
        return a + (f[i + 1] - a) * (xc - i)
    }

    // When wrap > 0: rounds to `decimals` places, then wraps into [0, wrap).
    private fun wrapDisplay(x: Double, b: Binding): Double {
        // Rounding happens before the wrap, so with wrap=360 and decimals=0, 359.6 rounds to 360
        // and shows 0 rather than "360". A value of -10 shows 350.
        if (b.wrap <= 0) return x
        val f = Math.pow(10.0, maxOf(0, b.decimals).toDouble())
        val xr = Math.round(x * f) / f
        var d = xr % b.wrap
        if (d < 0) d += b.wrap
        return d
    }

    // Packed input is an RGB value made opaque; otherwise t clamps to [0..1]
    // and lerps across the color stops, or from/to when there are none.
    private fun colorFor(b: Binding, u: Float): Int {
        // Packed RGB up to 0xFFFFFF fits a Float's 24-bit mantissa exactly. For example, 16711680f
        // becomes 0xFFFF0000.
        if (b.packed) return (u.toInt() and 0xFFFFFF) or 0xFF000000.toInt()
        val t = u.coerceIn(0f, 1f)
        val cs = b.colors
        return if (cs.isNotEmpty()) InkNativeAdapters.lerpColorStops(cs, t)
        else InkNativeAdapters.lerpColor(b.fromColor, b.toColor, t)
    }

    // Morphs between path keyframes sharing one skeleton: the text between
    // numbers comes from the first frame, the numbers interpolate per frame.
    // build(f) reuses one StringBuilder.
    private class PathMorph(private val parts: List<String>, private val frames: List<FloatArray>) {
        // Appends x with two decimals, locale-free; never writes "-0.00".
        private fun appendNum(sb: StringBuilder, x: Float) {
            // Rounds |x| to hundredths first, so a value that rounds to zero drops its sign. For
            // example, -0.004 gives "0.00" and -1.5 gives "-1.50".
            val c = Math.round(kotlin.math.abs(x) * 100f)
            if (x < 0f && c != 0) sb.append('-')
            sb.append(c / 100).append('.')
            val frac = c % 100
            if (frac < 10) sb.append('0')
            sb.append(frac)
        }

        /**
         * Shared across calls, so build is not reentrant. Each call returns a fresh String copy.
         */
        private val sb = StringBuilder(4096)

        fun build(idx: Float): String {
            val n = frames.size
            val i = idx.coerceIn(0f, (n - 1).toFloat())
            // i0 is kept at most n-2 so frames[i0 + 1] exists. At idx = n-1, i0 = n-2 and w = 1,
            // which gives the last frame exactly.
            val i0 = i.toInt().coerceIn(0, maxOf(0, n - 2))
            // With a single frame, the weight is 0 and both ends are that frame.
            val w = if (n > 1) i - i0 else 0f
            val a = frames[i0]
            val b = if (n > 1) frames[i0 + 1] else a
            sb.setLength(0)
            for (k in a.indices) {
                sb.append(parts[k])
                appendNum(sb, a[k] + (b[k] - a[k]) * w)
            }
            // The skeleton has one more part than there are numbers.
            sb.append(parts[a.size])
            return sb.toString()
        }

        companion object {
            /**
             * Matches integers, decimals, leading-dot numbers and exponents. A leading '-' belongs
             * to the number, so "1-2" yields the two numbers 1 and -2.
             */
            private val NUM = Regex("-?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?")
            fun parse(dFrames: List<String>): PathMorph? {
                if (dFrames.isEmpty()) return null
                val first = dFrames[0]
                // Skeleton: the text around the numbers (one more part than numbers).
                val parts = ArrayList<String>()
                var last = 0
                for (mt in NUM.findAll(first)) {
                    parts.add(first.substring(last, mt.range.first))
                    last = mt.range.last + 1
                }
                parts.add(first.substring(last))
                val slots = parts.size - 1
                val frames = ArrayList<FloatArray>(dFrames.size)
                for (d in dFrames) {
                    val nums = NUM.findAll(d).map { it.value.toFloat() }.toList()
                    // Every frame must have the same number count as the first one, since numbers
                    // are paired by position.
                    if (nums.size != slots) return null  // a frame with a different number count can't morph
                    frames.add(FloatArray(slots) { k -> nums[k] })
                }
                return PathMorph(parts, frames)
            }
        }
    }

    // Resolves a target node id in this container's subtree, caching hits;
    // "self" is this view.
    private fun resolveTarget(target: String): View? {
        if (target == "self") return this
        // A cached view with no parent is treated as stale and searched for again.
        nodeCache[target]?.let { if (it.parent != null) return it }
        val found = findTaggedNode(this, target)
        // A miss drops the entry so that a stale view is never returned.
        if (found != null) nodeCache[target] = found else nodeCache.remove(target)
        return found
    }


    // Subscribes once per value name, including each non-empty `value2`.
    private fun rebuildSubs() {
        clearSubs()
        val names = HashSet<String>()
        for (b in bindings) { names.add(b.value); if (b.value2.isNotEmpty()) names.add(b.value2) }
        for (name in names) {
            val sub = object : InkValueRegistry.Subscriber {
                // The single-argument form counts as non-streaming, so it may tween.
                override fun onInkValue(value: Float) = onInkValue(value, false)
                override fun onInkValue(value: Float, streaming: Boolean) {
                    // Fan out only the bindings this value feeds (by value OR value2).
                    dirtyRoots.clear()
                    for (b in bindings) {
                        if (b.value == name || b.value2 == name) applyOrTween(b, value, streaming)
                    }
                    for (root in dirtyRoots) root.invalidate()
                    kbTrace("apply $name=" + "%.1f".format(value))
                }
            }
            subs[name] = sub
            InkValueRegistry.subscribe(name, sub)
        }
    }

    private fun applyOrTween(b: Binding, raw: Float, streaming: Boolean = false) {
        if (b.tweenMs > 0 && !streaming) {
            val prev = lastApplied[b]
            // Tweening needs a previously applied value. Jumps within tweenSnap apply directly:
            // with snap 0.12, a change from 0.2 to 0.5 tweens. A NaN difference also counts as a
            // jump.
            if (prev != null && !(Math.abs(raw - prev) <= b.tweenSnap)) {
                // The new tween starts from lastApplied, which a running tween updates every
                // frame, so a retarget continues from the value currently shown.
                tweenAnims.remove(b)?.cancel()
                val anim = ValueAnimator.ofFloat(prev, raw)
                anim.duration = b.tweenMs.toLong()
                anim.interpolator = DecelerateInterpolator()
                anim.addUpdateListener { a ->
                    val v = a.animatedValue as Float
                    lastApplied[b] = v
                    dirtyRoots.clear()
                    applyBinding(b, v)
                    for (root in dirtyRoots) root.invalidate()
                }
                anim.start()
                tweenAnims[b] = anim
                return
            }
        }
        // A direct apply cancels any running tween so that a later frame of it cannot overwrite
        // this value.
        tweenAnims.remove(b)?.cancel()
        lastApplied[b] = raw
        applyBinding(b, raw)
    }

    // Input remap: [inMin..inMax] → [0..1], clamped. A zero span is a
    // threshold step.
    private fun remapInput(inMin: Float, inMax: Float, u: Float): Float {
        val span = inMax - inMin
        // A zero span acts as a step: with inMin = inMax = 0.5, any u ≥ 0.5 gives 1.
        if (span == 0f) return if (u >= inMax) 1f else 0f
        // Example: inMin 10, inMax 20 and u 15 give 0.5.
        return ((u - inMin) / span).coerceIn(0f, 1f)
    }

    /**
     * All gates and caches reset here, so after reattachment every binding writes again.
     */
    private fun clearSubs() {
        for ((name, sub) in subs) InkValueRegistry.unsubscribe(name, sub)
        subs.clear()
        for (a in tweenAnims.values) a.cancel()
        tweenAnims.clear()
        lastApplied.clear()
        lastInput.clear()
        textLast.clear()
        svgOutLast.clear()
        morphCache.clear()
    }

    // Node id from the view's id tags; the first tag wins.
    private fun nodeIdOf(v: View): String? {
        (v.getTag(com.facebook.react.R.id.react_test_id) as? String)?.let { return it }
        (v.getTag(com.facebook.react.R.id.view_tag_native_id) as? String)?.let { return it }
        return null
    }

    private fun findTaggedNode(root: View, nodeId: String): View? {
        // Depth-first search with the root included; the first match in child order wins.
        if (nodeIdOf(root) == nodeId) return root
        if (root is ViewGroup) {
            for (i in 0 until root.childCount) {
                findTaggedNode(root.getChildAt(i), nodeId)?.let { return it }
            }
        }
        return null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        rebuildSubs()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        clearSubs()
        nodeCache.clear()
    }

    /**
     * While a "visible" binding on this container holds a value, outside visibility writes are
     * replaced by the bound value. Only the binding's own write, flagged by
     * writingBoundVisibility, may differ from it.
     */
    override fun setVisibility(visibility: Int) {
        val bound = boundVisibility
        if (bound != null && !writingBoundVisibility && visibility != bound) {
            super.setVisibility(bound)
            return
        }
        super.setVisibility(visibility)
    }

    init {
        InkValueRegistry.installRotationSignal(context)
    }

}
