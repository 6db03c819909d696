/*
 * Exercises the layer list, the layer thumbnail and the brush preview. The list reads its rows
 * from InkDataRegistry, either by its bind key or by the shared __layers key with a seed shown
 * until that key is filled. It expands layer children into rows of their own, and reports clicks,
 * a long-press reorder and a swipe delete as events. Thumbnails and previews repaint once
 * InkThumbnailCache receives RGBA bytes for them.
 */
package inv.futuresolutions.ink

import android.graphics.Color
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import android.view.MotionEvent.ACTION_UP
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class InkLayerViewsTest {
  private val k = InkViewKit()

  @Test
  fun layerListShowsBoundRowsExpandsAndSendsItsEvents() {
    InkDataRegistry.set("ll:a", """[{"id":1,"name":"Background"},{"id":2,"name":"Ink","children":[{"id":7,"type":"stroke"},
      {"id":8,"type":"text"}]},{"id":3,"name":"Group","is_group":true},{"id":4,"name":"Child","parent_id":3}]""")
    val l = k.mount<InkLayerList>("InkLayerList", 81, mapOf("bind" to "ll:a"), 400, 800)
    k.run(500)
    val rv = l.getChildAt(0) as RecyclerView
    // In each row, child 3 is read as the name and child 2 as the thumbnail. Children 1, 4 and 5
    // are the controls clicked below to collapse a layer and to send the visible and locked
    // toggles.
    fun row(i: Int) = rv.findViewHolderForAdapterPosition(i)!!.itemView as ViewGroup
    fun names() = (0 until rv.adapter!!.itemCount).map { (row(it).getChildAt(3) as TextView).text.toString() }
    fun sent(name: String, key: String) = k.events(81, name).map { it.getDouble("id") to it.getBoolean(key) }
    // Children of Ink are named from their type and id, so the "stroke" with id 7 shows as "Stroke
    // #7".
    assertEquals(listOf("Background", "Ink", "Stroke #7", "Text #8", "Group", "Child"), names())
    row(0).performClick()
    row(2).performClick()
    row(1).getChildAt(4).performClick()
    row(3).getChildAt(5).performClick()
    // Clicking row 2, the stroke inside Ink, selects its parent layer, id 2.
    assertEquals(listOf(1.0, 2.0), k.events(81, "topSelect").map { it.getDouble("id") })
    assertEquals(listOf(2.0 to true), sent("topToggleVisible", "isLayer"))
    // A child row reports its own id, with isLayer false.
    assertEquals(listOf(8.0 to false), sent("topToggleLocked", "isLayer"))
    row(1).getChildAt(1).performClick()
    k.run(500)
    // Clicking Ink's expand control collapses it and drops its two child rows.
    assertEquals(listOf("Background", "Ink", "Group", "Child"), names())

    InkThumbnailCache.onThumbnailRgba(1, 1, 1, byteArrayOf(0, -1, 0, -1))
    k.run(100)
    assertEquals(Color.GREEN, k.pixels(row(0).getChildAt(2)).getPixel(10, 10))

    k.touch(rv, ACTION_DOWN, 200f, 270f)
    // A second event at the same point 700 ms later turns the press into a long press, which
    // starts dragging the Group row up to the top.
    k.touch(rv, ACTION_MOVE, 200f, 270f, 700)
    for (y in intArrayOf(220, 160, 100, 40, 10)) k.touch(rv, ACTION_MOVE, 200f, y.toFloat(), 50)
    k.touch(rv, ACTION_UP, 200f, 10f)
    k.run(1000)
    assertEquals(listOf("Group", "Background", "Ink", "Child"), names())
    assertEquals(listOf(3.0 to 0.0), k.events(81, "topReorder").map { it.getDouble("id") to it.getDouble("toIndex") })

    // A horizontal swipe across the row then second, Background, deletes it with isLayer true.
    k.drag(rv, 50f, 162f, 410f, 162f, 6)
    k.run(1000)
    assertEquals(listOf(1.0 to true), sent("topDelete", "isLayer"))
    assertEquals(listOf("Group", "Ink", "Child"), names())
  }

  @Test
  fun layerListFallsBackToItsSeedUntilLayersArePublished() {
    // An empty __layers value leaves the list on its seedJson until real layers are published.
    InkDataRegistry.set("__layers", "")
    val l = k.mount<InkLayerList>("InkLayerList", 82, mapOf("seedJson" to """[{"id":5,"name":"Seed"}]"""), 400, 400)
    k.run(500)
    val rv = l.getChildAt(0) as RecyclerView
    fun names() = (0 until rv.adapter!!.itemCount).map { ((rv.findViewHolderForAdapterPosition(it)!!.itemView as ViewGroup).getChildAt(3) as TextView).text.toString() }
    assertEquals(listOf("Seed"), names())
    InkDataRegistry.set("__layers", """[{"id":6,"name":"Live"}]""")
    k.run(500)
    assertEquals(listOf("Live"), names())
  }

  @Test
  fun thumbAndBrushPreviewShowTheCachedBitmapOrAPlaceholder() {
    val t = k.mount<InkLayerThumb>("InkLayerThumb", 91, mapOf("layerId" to 42.0), 40, 40)
    // With nothing cached, the thumbnail paints a fixed placeholder colour, while the brush
    // preview stays transparent.
    assertEquals(0xFFE5E7EB.toInt(), k.pixels(t).getPixel(20, 20))
    InkThumbnailCache.onThumbnailRgba(42, 1, 1, byteArrayOf(0, -1, 0, -1))
    k.run(20)
    assertEquals(Color.GREEN, k.pixels(t).getPixel(20, 20))
    val p = k.mount<InkBrushPreview>("InkBrushPreview", 92, mapOf("brushId" to "pen"), 40, 40)
    assertEquals(0, k.pixels(p).getPixel(20, 20))
    InkThumbnailCache.onBrushPreviewRgba("pen", 1, 1, byteArrayOf(-1, 0, -1, -1))
    k.run(20)
    assertEquals(Color.MAGENTA, k.pixels(p).getPixel(20, 20))
  }
}
