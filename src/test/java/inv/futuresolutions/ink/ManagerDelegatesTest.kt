package inv.futuresolutions.ink

import android.view.View
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.PointerEvents
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import com.facebook.react.views.view.ReactViewGroup
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ManagerDelegatesTest {
    private fun field(o: Any, name: String): Any? = o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o)

    @Test
    fun eachListedManagerTakesAPropToItsView() {
        val app = RuntimeEnvironment.getApplication()
        val rac = ReactApplicationContext(app)
        // component to (prop, JS value, what the view then holds, expected)
        val cases = mapOf<String, List<Any?>>(
            "InkSurface" to listOf("opacity", 0.5, { v: View -> v.alpha }, 0.5f),
            "InkGestureHandler" to listOf("draggable", true, { v: View -> field(v, "draggable") }, true),
            "InkAnimatedView" to listOf("bindCx", 3.0, { v: View -> field(v, "bindCx") }, 3f),
            "InkWheel" to listOf("wheelSize", 50.0, { v: View -> field(v, "wheelSizeDp") }, 50f),
            "InkSwatches" to listOf("startAngle", 30.0, { v: View -> field(v, "startAngle") }, 30f),
            "InkBind" to listOf("bindings", "[]", { v: View -> field(v, "lastBindingsJson") }, "[]"),
            "InkTable" to listOf("columns", """[{"key":"a"}]""", { v: View -> (field(v, "cols") as List<*>).size }, 1),
            "InkLiquidGlass" to listOf("tintOpacity", 0.5, { v: View -> field(field(v, "light")!!, "tintOpacity") }, 0.5f),
            "InkKeyboard" to listOf("valueOut", "kb", { v: View -> field(v, "valueOut") }, "kb"),
            "InkTiming" to listOf("value", "t", { v: View -> field(v, "valueName") }, "t"),
            "InkLayoutTransition" to listOf("durationMs", 300.0, { v: View -> field(v, "durationMs") }, 300L),
            "InkAccordion" to listOf("axis", "x", { v: View -> field(v, "horizontal") }, true),
            "InkBlurView" to listOf("blurRadius", 5.0, { v: View -> field(v, "radiusDp") }, 5f),
            "InkLayerList" to listOf("bind", "b", { v: View -> field(v, "bindName") }, "b"),
            "InkLayerThumb" to listOf("layerId", 3.0, { v: View -> field(v, "layerId") }, 3),
            "InkBrushPreview" to listOf("brushId", "b", { v: View -> field(v, "brushId") }, "b"),
            "InkSwipeable" to listOf("valueOut", "sw", { v: View -> field(v, "valueOut") }, "sw"),
            "InkCamera" to listOf("streamQuality", 50.0, { v: View -> field(v, "streamQuality") }, 50),
            "InkShadow" to listOf("blurRadius", 5.0, { v: View -> field(v, "blurRadiusDp") }, 5f),
        )
        val managers = ReactNativeInkPackage().createViewManagers(rac)
        assertEquals(cases.keys, managers.map { it.name }.toSet())
        for ((tag, m) in managers.withIndex()) {
            @Suppress("UNCHECKED_CAST") val vm = m as ViewManager<View, Any?>
            val (prop, value, read, want) = cases.getValue(vm.name)
            val view = vm.createView(tag + 1, ThemedReactContext(rac, app, 1))
            vm.updateProperties(view, mapOf(prop as String to value))
            @Suppress("UNCHECKED_CAST")
            assertEquals(vm.name, want, (read as (View) -> Any?)(view))
            // pointerEvents is set on each container by the manager's own delegate
            if (view is ReactViewGroup) {
                vm.updateProperties(view, mapOf("pointerEvents" to "box-none"))
                assertEquals(vm.name, PointerEvents.BOX_NONE, view.pointerEvents)
            }
        }
    }
}
