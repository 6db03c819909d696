/*
 * Checks view manager delegates by sending props through setProperty. Each delegate gets an M
 * whose interface methods are implemented by a proxy from rec, which only records the method name
 * and arguments into the shared calls list. For each setter of the interface, the prop name comes
 * from the method name. A sample JS value and then null are sent, and exactly one recorded call
 * carrying the view and the converted value is expected. Opacity must then be handled by the base
 * delegate: it sets alpha and records nothing.
 */
package app.views

import android.view.View
import com.facebook.react.bridge.Dynamic
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManagerDelegate
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Shared by every proxy. Each check clears it first, so it only ever holds the calls made by one
 * setProperty.
 */
private val calls = ArrayList<Pair<String, Array<Any?>>>()

/**
 * Each call through the proxy appends the method name and argument array to calls, then returns
 * null.
 */
private inline fun <reified I> rec(): I = Proxy.newProxyInstance(I::class.java.classLoader, arrayOf(I::class.java)) { _, m, a ->
    calls.add(m.name to a); null } as I

/** Stands for the caller's manager: its interface setters are recorded. */
private abstract class M : SimpleViewManager<View>() {
    override fun getName() = "M"
    override fun createViewInstance(c: ThemedReactContext) = View(c)
}

@RunWith(RobolectricTestRunner::class)
class UnusedDelegatesTest {
    @Test
    fun eachPropReachesItsSetterAndTheRestTheBaseDelegate() {
        val arr = JavaOnlyArray(); val map = JavaOnlyMap()
        // JS value for a setter parameter type, and what the setter must receive
        fun sample(t: Class<*>): Pair<Any, Any> = when (t) {
            java.lang.Double.TYPE -> 2.0 to 2.0
            // JS numbers arrive as Double, so a float setter must receive 2f, and primitive or
            // boxed int setters must receive 2.
            java.lang.Float.TYPE -> 2.0 to 2f
            Integer.TYPE, Integer::class.java -> 2.0 to 2
            java.lang.Boolean.TYPE -> true to true
            String::class.java -> "s" to "s"
            // A Dynamic parameter is fed 2.0 and compared as a double after it is unwrapped
            // further down.
            Dynamic::class.java -> 2.0 to 2.0
            ReadableArray::class.java -> arr to arr
            ReadableMap::class.java -> map to map
            else -> error("$t")
        }
        // Each delegate is paired with the interface whose setters it must route. A null interface
        // means only the base opacity check runs.
        val table: List<Pair<ViewManagerDelegate<*>, Class<*>?>> = listOf(
            ArithmeticManagerDelegate(object : M(), ArithmeticManagerInterface by rec() {}) to ArithmeticManagerInterface::class.java,
            ColorMatrixManagerDelegate(object : M(), ColorMatrixManagerInterface by rec() {}) to ColorMatrixManagerInterface::class.java,
            FloodManagerDelegate(object : M(), FloodManagerInterface by rec() {}) to FloodManagerInterface::class.java,
            GaussianBlurManagerDelegate(object : M(), GaussianBlurManagerInterface by rec() {}) to GaussianBlurManagerInterface::class.java,
            MergeManagerDelegate(object : M(), MergeManagerInterface by rec() {}) to MergeManagerInterface::class.java,
            OffsetManagerDelegate(object : M(), OffsetManagerInterface by rec() {}) to OffsetManagerInterface::class.java,
            SvgCircleManagerDelegate(object : M(), SvgCircleManagerInterface by rec() {}) to SvgCircleManagerInterface::class.java,
            MarkdownTextViewManagerDelegate(object : M(), MarkdownTextViewManagerInterface by rec() {}) to MarkdownTextViewManagerInterface::class.java,
            MarkdownViewManagerDelegate(object : M(), MarkdownTextViewManagerInterface by rec() {}) to MarkdownTextViewManagerInterface::class.java,
            ScreenModeManagerDelegate(object : M(), ScreenModeManagerInterface by rec() {}) to ScreenModeManagerInterface::class.java,
            RenderStateManagerDelegate(object : M(), RenderStateManagerInterface by rec() {}) to RenderStateManagerInterface::class.java,
            RenderStateSecondaryManagerDelegate(object : M(), RenderStateSecondaryManagerInterface by rec() {}) to RenderStateSecondaryManagerInterface::class.java,
            NameManagerDelegate(object : M(), NameManagerInterface by rec() {}) to NameManagerInterface::class.java,
            BasicManagerDelegate(object : M() {}) to null,
            EmptyManagerDelegate(object : M() {}) to null,
            PassthroughManagerDelegate(object : M() {}) to null,
            StubManagerDelegate(object : M() {}) to null,
        )
        for ((d, iface) in table) {
            // The cast lets setProperty take a plain View, which is what M creates.
            @Suppress("UNCHECKED_CAST") val del = d as ViewManagerDelegate<View>
            val view = View(RuntimeEnvironment.getApplication())
            for (m in iface?.methods.orEmpty()) {
                // setFooBar maps to prop fooBar. Parameter 1 is the value and parameter 0 is the
                // view.
                val prop = m.name.removePrefix("set").replaceFirstChar { it.lowercase() }
                val (js, want) = sample(m.parameterTypes[1])
                // null must also reach the same setter exactly once, though only non-null values
                // are compared.
                for (v in listOf(js, null)) {
                    calls.clear()
                    del.setProperty(view, prop, v)
                    // single() fails unless exactly one interface call was recorded.
                    val (name, args) = calls.single()
                    assertEquals("$iface $prop", m.name, name)
                    assertEquals(view, args[0])
                    // A Dynamic is unwrapped to null or its double so that it compares with the
                    // sample.
                    val got = args[1].let { if (it is Dynamic) if (it.isNull) null else it.asDouble() else it }
                    if (v != null) assertEquals("$iface $prop", want, got)
                }
            }
            calls.clear()
            // Opacity must be applied as alpha 0.5 by the base delegate without touching the
            // interface.
            del.setProperty(view, "opacity", 0.5)
            assertEquals(0.5f, view.alpha)
            assertEquals(0, calls.size)
        }
    }
}
