package inv.futuresolutions.ink

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.UIManagerHelper
import com.facebook.react.views.view.ReactViewGroup

import org.json.JSONArray

import kotlin.math.abs
import kotlin.math.roundToInt

class InkTable(context: Context) : ReactViewGroup(context) {
  // Column model — parsed from the `columns` JSON prop (spec):
  //   [{ key, width (dp), min, max, alignEnd }]
  private data class Col(val key: String, val width: Float, val min: Float, val max: Float, val alignEnd: Boolean)

  private var cols: List<Col> = emptyList()
  private val density = context.resources.displayMetrics.density
  private val slopPx = 8f * density            // touch slop, dp→px
  private val dividerHitPadPx = 10f * density  // divider hit band, dp→px
  private val textEndPadPx = 6f * density      // end padding text keeps off its right edge

  // ---- divider touch (candidate → tracking) ----
  private var candidateKey: String = ""        // divider under initial down; empty = not captured
  private var tracking = false                 // past slop = owning the drag
  private var pointerId = -1
  private var downRawX = 0f

  // ---- the ONE column being resized (while tracking) ----
  private var ownerIdx = -1
  private var live = 0f                        // live width (dp) — the source for emit + frames
  private val ownerCells = ArrayList<CellSnap>()       // owner's cell → live right
  private val shiftViews = ArrayList<ShiftSnap>()      // sibling cells w/ k>own, dividers w/ j>=own → offsetLeftAndRight
  private val slideViews = ArrayList<SlideSnap>()      // alignEnd owner-cell children → slide with the shift
  private val ownerTexts = ArrayList<TextSnap>()       // own text → live truncation (set text only on char change)

  private class CellSnap(val view: View, val right: Int)
  private class ShiftSnap(val view: View, val left: Int)
  private class SlideSnap(val view: View, val left: Int)
  private class TextSnap(val tv: TextView, val full: String, val availBase: Float, val head: Boolean) { var last: String? = null }

  /**
   * Linear scan; with duplicate keys the first match wins.
   */
  private fun colIndex(key: String): Int { for (i in cols.indices) if (cols[i].key == key) return i; return -1 }

  // ---- subtree walk ----
  private fun nodeIdOf(v: View): String? =
    (v.getTag(com.facebook.react.R.id.view_tag_native_id) as? String) ?: (v.getTag(com.facebook.react.R.id.react_test_id) as? String)

  private fun screenLeft(v: View): Int { val l = IntArray(2); v.getLocationOnScreen(l); return l[0] }

  private fun walk(root: View, visit: (View, String) -> Unit) {
    nodeIdOf(root)?.let { visit(root, it) }
    if (root is ViewGroup) for (i in 0 until root.childCount) walk(root.getChildAt(i), visit)
  }

  // Owner's text cell is a wrapper child; walk UP to that ancestor cell if it lives under the owner column.
  private fun findAncestorCell(v: View, ownerKey: String): View? {
    val target = "it:cell:$ownerKey"
    var cur: View? = v
    while (cur != null && cur !== this) {
      if (nodeIdOf(cur) == target) return cur
      cur = cur.parent as? View
    }
    return null
  }

  private fun beginDrag() {
    val oi = colIndex(candidateKey)
    // The captured divider's column may have been removed by a columns update since the down
    // event.
    if (oi < 0) { candidateKey = ""; return }
    ownerIdx = oi
    tracking = true
    live = cols[oi].width
    val ownKey = cols[oi].key
    val alignEnd = cols[oi].alignEnd
    ownerCells.clear(); shiftViews.clear(); slideViews.clear(); ownerTexts.clear()
    val startLeft = screenLeft(this)
    walk(this) { v, id ->
      when {
        id.contains("it:cell:") -> {
          val k = colIndex(id.removePrefix("it:cell:"))
          when {
            k == oi -> {
              ownerCells.add(CellSnap(v, v.right))
              // End-aligned content moves with the right edge, so each child slides by dx.
              if (alignEnd && v is ViewGroup) for (i in 0 until v.childCount) {
                val c = v.getChildAt(i)
                slideViews.add(SlideSnap(c, c.left))
              }
            }
            k > oi -> shiftViews.add(ShiftSnap(v, v.left))
          }
        }
        // Includes the owner's own divider, which sits on its right edge and must move with it.
        id.contains("it:div:") -> if (colIndex(id.removePrefix("it:div:")) >= oi) shiftViews.add(ShiftSnap(v, v.left))
        id.contains("it:text:") -> {
          if (colIndex(id.removePrefix("it:text:")) == oi && v is TextView) {
            // Returning here skips only this node; the walk continues.
            val ownerCell = findAncestorCell(v, ownKey) ?: return@walk
            // end-aligned text keeps its right edge, so it may grow from the cell's left; else up to the cell's right
            val avail = if (alignEnd) {
              ((screenLeft(v) + v.width) - screenLeft(ownerCell)).toFloat()
            } else {
              val right = screenLeft(ownerCell) + ownerCell.width
              (right - screenLeft(v)).toFloat()
            }
            // availBase is the width at drag start; applyFrames adds dx to it.
            ownerTexts.add(TextSnap(v, v.text.toString(), avail - textEndPadPx, alignEnd))
          }
        }
      }
    }
    if (startLeft == Int.MIN_VALUE) return
    parent?.requestDisallowInterceptTouchEvent(true)
    emitResize(ownKey, live, "begin")
  }

  // ---- live frame: set RIGHT (one prop), offsetLeftAndRight for shifts, text only on char change ----
  // The neighbor (k=oi+1) already sits flush because its left == owner.right; setRight(oldR+dx) = flush.
  private fun applyFrames() {
    val cL = cols[ownerIdx]
    // Frames are placed from the snapshot taken at drag start, so repeated moves never accumulate.
    // E.g. width 100dp, live 130dp, density 2 gives dx=60px.
    val dx = ((live - cL.width) * density).roundToInt()
    // The parent is redrawn too, because the cell's bounds change inside it.
    for (c in ownerCells) { val nr = c.right + dx; if (c.view.right != nr) { c.view.setRight(nr); c.view.invalidate(); (c.view.parent as? View)?.invalidate() } }
    for (s in slideViews) { val nl = s.left + dx; if (s.view.left != nl) s.view.offsetLeftAndRight(nl - s.view.left) }
    for (s in shiftViews) { val nl = s.left + dx; if (s.view.left != nl) s.view.offsetLeftAndRight(nl - s.view.left) }
    for (t in ownerTexts) {
      val avail = t.availBase + dx
      val eff = when {
        // A band this narrow shows nothing rather than a lone ellipsis.
        avail <= 1f -> ""
        t.tv.paint.measureText(t.full) <= avail -> t.full
        else -> {
          val w = t.full
          val ell = "…"
          val budget = (avail - t.tv.paint.measureText(ell)).coerceAtLeast(0f)
          // count the chars that fit the budget, from the end for head truncation
          val n = t.tv.paint.breakText(w, !t.head, budget, null)
          if (n <= 0) ell else if (t.head) "…" + w.substring(w.length - n) else w.substring(0, n) + "…"
        }
      }
      // Text is only pushed when the truncated string changes, not on every pixel of drag.
      if (t.last != eff) { t.last = eff; InkNativeAdapters.applyTextValue(t.tv, eff, false) }
    }
    invalidate()
  }

  private fun emitResize(key: String, width: Float, phase: String) {
    val r = context as? ReactContext ?: return
    val m = Arguments.createMap().apply {
      putString("colKey", key); putDouble("width", width.toDouble()); putString("phase", phase)
    }
    UIManagerHelper.getEventDispatcherForReactTag(r, id)?.dispatchEvent(InkTableResizeEvent(UIManagerHelper.getSurfaceId(r), id, m))
  }

  private fun endDrag() {
    if (!tracking) return
    tracking = false
    candidateKey = ""
    parent?.requestDisallowInterceptTouchEvent(false)
    // A single "end" carries the final clamped width.
    emitResize(cols[ownerIdx].key, live, "end")   // one commit
  }

  private fun rawX(ev: MotionEvent): Float {
    val idx = ev.findPointerIndex(pointerId); val i = if (idx < 0) 0 else idx
    // Applies pointer 0's raw-minus-local offset to the tracked pointer's local X, falling back to
    // index 0 if that pointer is gone. E.g. getX(0)=50, rawX=250 gives offset 200; tracked local
    // 80 gives 280.
    return ev.getX(i) + (ev.rawX - ev.getX(0))
  }

  // ONE pass decides AND captures: down over a divider (within the hit band) → own the gesture; else pass through (incl. taps).
  override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
    if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
      candidateKey = ""
      tracking = false
      if (cols.isEmpty()) return false
      val rx = ev.rawX
      val ry = ev.rawY
      val loc = IntArray(2)
      walk(this) { v, id ->
        if (candidateKey.isEmpty() && id.contains("it:div:") && v.isShown) {
          v.getLocationOnScreen(loc)
          val l = loc[0] - dividerHitPadPx
          val r = loc[0] + v.width + dividerHitPadPx
          // The horizontal hit band is widened by dividerHitPadPx on each side; the vertical
          // bounds are exact.
          if (rx >= l && rx <= r && ry >= loc[1] && ry <= loc[1] + v.height) candidateKey = id.removePrefix("it:div:")
        }
      }
      if (candidateKey.isNotEmpty()) {
        pointerId = ev.getPointerId(0)
        downRawX = ev.rawX
        parent?.requestDisallowInterceptTouchEvent(true)
        // Capturing on down means the parent never sees this gesture; the drag itself waits for
        // slop in onTouchEvent.
        return true
      }
    }
    return false
  }

  // intercepted gesture (or a stray candidate) → we own it; cancel owns cleanup via ACTION_CANCEL.
  override fun onTouchEvent(ev: MotionEvent): Boolean {
    if (candidateKey.isEmpty() && !tracking) return super.onTouchEvent(ev)
    when (ev.actionMasked) {
      MotionEvent.ACTION_MOVE -> {
        if (!tracking) {
          // Below slop nothing is emitted, so a tap on a divider produces no events.
          if (abs(rawX(ev) - downRawX) > slopPx) beginDrag()
          return true
        }
        val cL = cols[ownerIdx]
        // Width is computed from the down position, not per move. The first change therefore
        // already includes the slop distance. E.g. 100dp + 60px/2 = 130dp.
        val raw = cL.width + (rawX(ev) - downRawX) / density
        // Min is applied first, so a max below min wins.
        val newWidth = raw.coerceAtLeast(cL.min).coerceAtMost(cL.max)
        // Clamped or identical widths trigger no relayout and no event.
        if (newWidth != live) {
          live = newWidth
          applyFrames()
          emitResize(cL.key, live, "change")
        }
        return true
      }
      MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
        // Without tracking, only the candidate is cleared and no "end" is emitted.
        if (tracking) endDrag() else candidateKey = ""
        parent?.requestDisallowInterceptTouchEvent(false)
        return true
      }
      MotionEvent.ACTION_POINTER_UP -> {
        // only end if the lifted pointer is OUR tracked pointer (else a second finger lifting would end a drag earlier)
        if (tracking && ev.getPointerId(ev.actionIndex) == pointerId) endDrag()
        return true
      }
    }
    return true
  }

  // prop setter (setColumns) — parse into cols
  fun setColumnsJson(json: String?) {
    val list = ArrayList<Col>()
    try {
      // Null parses as an empty array, which clears all columns.
      val a = JSONArray(json ?: "[]")
      for (i in 0 until a.length()) {
        val o = a.getJSONObject(i)
        val key = o.getString("key")
        // Defaults are in dp: width 100, min 48, max 360.
        val width = o.optDouble("width", 100.0).toFloat()
        val min = o.optDouble("min", 48.0).toFloat()
        val max = o.optDouble("max", 360.0).toFloat()
        val alignEnd = o.optBoolean("alignEnd", false)
        list.add(Col(key, width, min, max, alignEnd))
      }
    } catch (e: Exception) { /* malformed JSON → keep the columns parsed so far */ }
    cols = list
  }
}
