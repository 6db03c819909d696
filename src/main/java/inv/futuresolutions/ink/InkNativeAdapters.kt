/*
 * Applies style, text and SVG values to Android views that React Native and react-native-svg have
 * created, and parses JSON strings into JSONObject or JSONArray. Border props are matched by name
 * against three lookup tables and then the borderStyle key, and each match goes to
 * BackgroundStyleApplicator. Text updates either edit an EditText in place or rebuild a TextView's
 * text with its old character spans laid over the new string. SVG setters are found by walking the
 * class hierarchy, and all of them share one cache keyed by class and method name. Nothing must be
 * called first, but that cache keeps its entries, misses included, for the life of the process.
 */
package inv.futuresolutions.ink


import android.text.SpannableString
import android.text.Spanned
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewParent
import android.widget.EditText
import android.widget.TextView

import com.facebook.react.bridge.ColorPropConverter
import com.facebook.react.bridge.Dynamic
import com.facebook.react.bridge.DynamicFromObject
import com.facebook.react.uimanager.BackgroundStyleApplicator
import com.facebook.react.uimanager.LengthPercentage
import com.facebook.react.uimanager.style.BorderRadiusProp
import com.facebook.react.uimanager.style.BorderStyle
import com.facebook.react.uimanager.style.LogicalEdge

import java.lang.reflect.Method
import java.util.HashMap
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * Host setup: the small reflective/accessor surface that can't live in plain Kotlin.
 *
 * It isolates two areas:
 *   1. `com.horcrux.svg` reflection (`svgMethodCache` / `svgMethod` / `svgStringMethod`): SVG props are
 *      driven by method name.
 *   2. `BaseViewManager` dispatch (`applyBorderStyleProp` / `applyBackgroundColor` / `applyBorderColor`).
 * Colour helpers route through InkPrimitives.
 */
object InkNativeAdapters {

    // MARK: - Backgrounds / borders

    fun applyBackgroundColor(view: View, color: Int) {
        BackgroundStyleApplicator.setBackgroundColor(view, color)
    }

    /**
     * Sets the colour on every edge at once through LogicalEdge.ALL.
     */
    fun applyBorderColor(view: View, color: Int) {
        BackgroundStyleApplicator.setBorderColor(view, LogicalEdge.ALL, color)
    }

    /** Shorthand border* props → RN `BaseViewManager` dispatch. */
    fun applyBorderStyleProp(view: View, name: String, value: Any?): Boolean {
        // Tables are tried in a fixed order: radius, then width, then colour, then the borderStyle
        // key. A null value passes a null radius.
        BORDER_RADIUS_PROPS[name]?.let { edge ->
            BackgroundStyleApplicator.setBorderRadius(view, edge, value?.let { LengthPercentage.setFromDynamic(DynamicFromObject(it)) })
            return true
        }
        // asFloat turns a non-numeric value, such as a string, into null.
        BORDER_WIDTH_EDGES[name]?.let { edge ->
            BackgroundStyleApplicator.setBorderWidth(view, edge, asFloat(value))
            return true
        }
        // ColorPropConverter resolves the value against the view's context.
        BORDER_COLOR_EDGES[name]?.let { edge ->
            BackgroundStyleApplicator.setBorderColor(view, edge, ColorPropConverter.getColor(value, view.context))
            return true
        }
        // A non-string value gives a null style.
        if (name == "borderStyle") {
            BackgroundStyleApplicator.setBorderStyle(view, (value as? String)?.let { BorderStyle.fromString(it) })
            return true
        }
        // Returning false tells the caller that the name is not a border prop, so it can handle
        // the prop another way.
        return false
    }

    /** Only Double, Float and Int values are taken as widths; anything else clears it. */
    private fun asFloat(value: Any?): Float? = when (value) {
        is Double -> value.toFloat()
        is Float -> value
        is Int -> value.toFloat()
        else -> null
    }

    private val BORDER_RADIUS_PROPS: Map<String, BorderRadiusProp> = mapOf(
        "borderRadius" to BorderRadiusProp.BORDER_RADIUS,
        "borderTopLeftRadius" to BorderRadiusProp.BORDER_TOP_LEFT_RADIUS,
        "borderTopRightRadius" to BorderRadiusProp.BORDER_TOP_RIGHT_RADIUS,
        "borderBottomRightRadius" to BorderRadiusProp.BORDER_BOTTOM_RIGHT_RADIUS,
        "borderBottomLeftRadius" to BorderRadiusProp.BORDER_BOTTOM_LEFT_RADIUS,
        "borderTopStartRadius" to BorderRadiusProp.BORDER_TOP_START_RADIUS,
        "borderTopEndRadius" to BorderRadiusProp.BORDER_TOP_END_RADIUS,
        "borderBottomStartRadius" to BorderRadiusProp.BORDER_BOTTOM_START_RADIUS,
        "borderBottomEndRadius" to BorderRadiusProp.BORDER_BOTTOM_END_RADIUS,
    )

    /**
     * Widths have no block edges, so names such as borderBlockWidth fall through and return false.
     */
    private val BORDER_WIDTH_EDGES: Map<String, LogicalEdge> = mapOf(
        "borderWidth" to LogicalEdge.ALL, "borderLeftWidth" to LogicalEdge.LEFT, "borderRightWidth" to LogicalEdge.RIGHT,
        "borderTopWidth" to LogicalEdge.TOP, "borderBottomWidth" to LogicalEdge.BOTTOM,
        "borderStartWidth" to LogicalEdge.START, "borderEndWidth" to LogicalEdge.END,
    )

    /**
     * Unlike widths, colours also accept the block edges.
     */
    private val BORDER_COLOR_EDGES: Map<String, LogicalEdge> = mapOf(
        "borderColor" to LogicalEdge.ALL, "borderLeftColor" to LogicalEdge.LEFT, "borderRightColor" to LogicalEdge.RIGHT,
        "borderTopColor" to LogicalEdge.TOP, "borderBottomColor" to LogicalEdge.BOTTOM,
        "borderStartColor" to LogicalEdge.START, "borderEndColor" to LogicalEdge.END,
        "borderBlockColor" to LogicalEdge.BLOCK, "borderBlockEndColor" to LogicalEdge.BLOCK_END,
        "borderBlockStartColor" to LogicalEdge.BLOCK_START,
    )

    // MARK: - React Native Text (reconciler-backed) content

    /** Swap a Text view's content, preserving nested-Text style spans and respecting focus. */
    fun applyTextValue(tv: TextView, text: String, stripColor: Boolean = false) {
        // An EditText takes its own path and always returns before the layout pinning and span
        // handling below.
        if (tv is EditText) {
            if (!tv.isFocused) {                     // typing owns the value while focused
                val e = tv.text
                // An EditText with no Editable gets a plain setText.
                if (e == null) { tv.setText(text); return }
                // The Editable is edited in place, and only when the text differs, so an equal
                // value leaves it untouched.
                if (e.toString() != text) { e.replace(0, e.length, text) }
            }
            return
        }
        // Pin the layout params to the view's current measured size.
        tv.layoutParams?.let { lp ->
            if (tv.width > 0 && tv.height > 0 && (lp.width != tv.width || lp.height != tv.height)) {
                // For example, measured 200x40 with wrap_content params becomes fixed 200x40
                // params, so the new text is laid out in the old size. This is skipped while
                // either measured size is still 0.
                lp.width = tv.width; lp.height = tv.height; tv.layoutParams = lp
            }
        }
        val existing = tv.text
        // Only non-empty spanned text has spans to carry over. Plain or empty text is replaced by
        // the raw string.
        val final: CharSequence = if (existing is Spanned && existing.isNotEmpty()) {
            val out = SpannableString(text)
            for (span in existing.getSpans(0, existing.length, CharacterStyle::class.java)) {
                if (stripColor && span is ForegroundColorSpan) continue   // optionally drop foreground colour spans
                // Each old span is stretched over the whole new string, from 0 to text.length,
                // whatever range it covered before.
                out.setSpan(span, 0, text.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            }
            out
        } else text
        tv.text = final
    }

    /** Rounds to at most N decimals and trims trailing zeros (and a trailing dot). */
    fun formatNumber(value: Double, decimals: Int): String {
        // With zero or negative decimals the value is rounded to a whole number, so 2.5 gives "3"
        // and -2.5 gives "-2".
        if (decimals <= 0) return Math.round(value).toString()
        val p = Math.pow(10.0, decimals.toDouble())
        // Example with 3.14159 and 2 decimals: p=100, round(314.159)=314, r=3.14, giving "3.14".
        val r = Math.round(value * p) / p
        val f = String.format(Locale.US, "%.${decimals}f", r)
        // Trailing zeros, then a lone dot, are removed: 4.0 gives "4.00", then "4.", then "4".
        // Locale.US keeps '.' as the separator.
        return if (f.contains('.')) f.trimEnd('0').trimEnd('.') else f
    }

    /**
     * Matches any class whose fully qualified name contains the react-native-svg package string.
     */
    fun isSvgNode(v: View): Boolean = v.javaClass.name.contains("com.horcrux.svg")

    // MARK: - react-native-svg reflection
    private val svgMethodCache = HashMap<String, Method?>()

    /** react-native-svg has no public prop-setter API; its SVG props are driven by method name via
     *  reflection. Lookups (including misses) are cached per class and method name, and a missing
     *  method degrades to a no-op. The setters used here:
     *   - setD/setX/setY/setCx/setCy
     *   - setOpacity/setStrokeDashoffset
     *   - setContent
     *  Number setters take either a `Dynamic` or a primitive `float`, chosen by `dynamic`. */
    private fun svgMethod(node: View, name: String, dynamic: Boolean): Method? {
        // The key uses the runtime class name, so subclasses get separate entries.
        val key = "${node.javaClass.name}#$name"
        // Checking with `in` rather than by value lets a cached null, a miss, return without a
        // fresh search.
        if (key in svgMethodCache) return svgMethodCache[key]
        val argType = if (dynamic) Dynamic::class.java else Float::class.javaPrimitiveType
        var found: Method? = null
        var c: Class<*>? = node.javaClass
        // getDeclaredMethod only sees methods declared on one class, so the loop climbs
        // superclasses until it finds one or reaches null. isAccessible lets non-public setters be
        // called.
        while (c != null) {
            try { found = c.getDeclaredMethod(name, argType); found.isAccessible = true; break }
            catch (_: NoSuchMethodException) { c = c.superclass }
        }
        svgMethodCache[key] = found
        return found
    }
    private fun numberDynamic(value: Float): Dynamic =
        DynamicFromObject(value.toDouble())
    private fun svgStringMethod(node: View, name: String): Method? {
        // The "(String)" suffix keeps these entries apart from the number-setter entries in the
        // shared cache.
        val key = "${node.javaClass.name}#$name(String)"
        if (key in svgMethodCache) return svgMethodCache[key]
        var found: Method? = null
        var c: Class<*>? = node.javaClass
        while (c != null) {
            try { found = c.getDeclaredMethod(name, String::class.java); found.isAccessible = true; break }
            catch (_: NoSuchMethodException) { c = c.superclass }
        }
        svgMethodCache[key] = found
        return found
    }
    fun applySvgProp(node: View, prop: String, value: Float) {
        // "cx" becomes "setCx". opacity and strokeDashoffset take a primitive float, while x, y,
        // cx and cy take a Dynamic holding a Double. Any other prop name does nothing, and any
        // exception from the call is swallowed.
        when (prop) {
            "opacity", "strokeDashoffset" ->
                try { svgMethod(node, "set${prop.replaceFirstChar{it.uppercaseChar()}}", false)?.invoke(node, value) } catch (_: Throwable) {}
            "x", "y", "cx", "cy" ->
                try { svgMethod(node, "set${prop.replaceFirstChar{it.uppercaseChar()}}", true)?.invoke(node, numberDynamic(value)) } catch (_: Throwable) {}
        }
    }
    fun applySvgPath(node: View, d: String): Boolean {
        // Returns true only when setD exists and the call does not throw. A missing method or a
        // failure gives false.
        return try { svgStringMethod(node, "setD")?.let { it.invoke(node, d); true } ?: false } catch (_: Throwable) { false }
    }
    fun applySvgText(node: View, text: String) {
        // A missing setContent or a failing call is ignored.
        try { svgStringMethod(node, "setContent")?.invoke(node, text) } catch (_: Throwable) {}
    }

    // MARK: - Shared helpers

    fun lerpColor(from: Int, to: Int, f: Float) = InkPrimitives.lerpColor(from, to, f)
    fun lerpColorStops(stops: IntArray, f: Float) = InkPrimitives.lerpColorStops(stops, f)
    fun parseColor(hex: String): Int? = InkPrimitives.parseColor(hex)

    /**
     * Views that are not TextViews are left unchanged.
     */
    fun applyTextColor(view: View, color: Int) { (view as? TextView)?.setTextColor(color) }

    /**
     * Returns the nearest ancestor whose class name is exactly com.horcrux.svg.SvgView, or null if
     * there is none. Subclasses of SvgView do not match.
     */
    fun svgRootOf(node: View): View? {
        var p: ViewParent? = node.parent
        while (p != null) {
            if (p is View && p.javaClass.name == "com.horcrux.svg.SvgView") return p
            p = p.parent
        }
        return null
    }

    fun jsonDict(json: String?): JSONObject? {
        // Null or empty input gives null without any parsing.
        if (json.isNullOrEmpty()) return null
        // Malformed JSON is caught and also gives null, so callers need only one null check.
        return try { JSONObject(json) } catch (_: Exception) { null }
    }

    fun jsonArray(json: String?): JSONArray? {
        // Uses the same rules as jsonDict: empty or unparseable input gives null.
        if (json.isNullOrEmpty()) return null
        return try { JSONArray(json) } catch (_: Exception) { null }
    }
}
