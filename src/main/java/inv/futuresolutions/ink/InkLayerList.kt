/*
 * Shows a React Native layer tree as a flat, scrolling list of rows, built from JSON that
 * InkDataRegistry publishes under a bind name, with seed JSON as the fallback. parseRows,
 * walkLayer and walkItem flatten the tree into Row objects, keeping only the children of expanded
 * nodes. applyData diffs that list against the current one and pushes the changes to LayerAdapter.
 * Taps, drags and swipes become events through emit. While a drag is in progress, incoming data is
 * ignored, so the local order stands until clearView reports it.
 */
package inv.futuresolutions.ink

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.UIManagerHelper
import com.facebook.react.views.view.ReactViewGroup

import org.json.JSONArray
import org.json.JSONObject

/**
 * RecyclerView-based layer panel.
 *
 * Rows come from the JSON bound under `bindName` (default "__layers"),
 * falling back to `seedJson`. Layers can be expanded to show their child
 * layers or items; top-level layers can be reordered by dragging and any
 * row can be swiped to delete.
 *
 * Events dispatched through InkLayerEvent:
 *   topSelect          { id }
 *   topToggleVisible   { id, isLayer }
 *   topToggleLocked    { id, isLayer }
 *   topReorder         { id, toIndex (among top-level layers) }
 *   topDelete          { id, isLayer }
 */
class InkLayerList(context: ThemedReactContext) : ReactViewGroup(context) {

  // ── Props ────────────────────────────────────────────────────────────────
  private val density = resources.displayMetrics.density
  /**
   * Registry key that the subscription uses; setBindName swaps it and moves the subscription with
   * it.
   */
  private var bindName = "__layers"
  /**
   * Fallback JSON, used when the registry holds an empty string for bindName.
   */
  private var seedJson = ""
  /**
   * Pixel heights come from dp() at construction, so they are whole pixels for the current
   * density; setRowHeight changes only layerRowH, and item rows keep itemRowH.
   */
  private var layerRowH = dp(54f)
  private var itemRowH = dp(36f)
  private var indentPx = dp(16f)

  // ── Row model ────────────────────────────────────────────────────────────
  data class Row(
    val nodeId: String,           // "layer-<id>" / "item-<id>" — stable across rebuilds so RecyclerView diffing reuses holders
    val isLayer: Boolean,
    val id: Long,
    val name: String,
    val visible: Boolean,
    val locked: Boolean,
    val opacity: Float,
    val active: Boolean,
    val level: Int,
    val hasChildren: Boolean,
    val expanded: Boolean,
    val itemType: String,         // stroke|text|image|group ("" for layers)
  )

  /**
   * Node ids ("layer-<id>"/"item-<id>") of expanded nodes; entries carry over across data updates,
   * and only toggleExpand removes one.
   */
  private val expanded = HashSet<String>()
  /**
   * Set on the first parse that finds at least one layer, so auto-expansion happens once: layers 1
   * and 2 seen then stay expanded, but a layer 3 arriving later starts collapsed.
   */
  private var didInitialExpand = false
  /**
   * True from the start of a long-press drag until clearView; data pushed meanwhile is dropped,
   * not queued.
   */
  private var dragging = false
  /**
   * Flattened rows the adapter reads; applyData, onMove and onSwiped each replace it with a new
   * list rather than mutating it.
   */
  private var rows: List<Row> = emptyList()

  // ── Tree builder ────────────────────────────────────────────────────────
  private fun parseRows(json: String): List<Row> {
    // Unparseable JSON yields no rows, which DiffUtil then turns into removal of every existing
    // row.
    val arr = try { JSONArray(json) } catch (_: Throwable) { return emptyList() }
    // Build lookup so children can be rendered under their parent layer
    // regardless of where they live in the flat input. Iterating the
    // original layer array preserves input order.
    val layerById = HashMap<Long, JSONObject>()
    // Keyed by parent_id; a parent id that never appears as a layer is never walked, so its
    // children are not shown.
    val childrenByParent = HashMap<Long, MutableList<Long>>()
    val topLevelLayerIds = mutableListOf<Long>()
    for (i in 0 until arr.length()) {
      val l = arr.optJSONObject(i) ?: continue
      val id = l.optLong("id", -1L)
      // Entries with a missing or negative id are skipped entirely.
      if (id < 0) continue
      layerById[id] = l
      // Missing parent_id reads as 0, meaning top level.
      val pid = l.optLong("parent_id", 0L)
      // A repeated id keeps the last object in layerById but is listed once per occurrence, giving
      // duplicate rows with the same nodeId.
      if (pid == 0L) topLevelLayerIds.add(id)
      else childrenByParent.getOrPut(pid) { mutableListOf() }.add(id)
    }
    // First build pass: auto-expand every layer so its children are visible.
    if (!didInitialExpand && layerById.isNotEmpty()) {
      didInitialExpand = true
      for ((id, _) in layerById) expanded.add("layer-$id")
    }
    val out = ArrayList<Row>()
    // Only top-level ids start a walk; nested layers are reached through their group parent.
    for (topId in topLevelLayerIds) {
      layerById[topId]?.let { walkLayer(it, 0, layerById, childrenByParent, out) }
    }
    return out
  }

  /**
   * Appends the layer's row, then, if the layer is expanded, its descendants depth-first at level
   * + 1, so children immediately follow their parent.
   */
  private fun walkLayer(
    l: JSONObject, level: Int,
    byId: Map<Long, JSONObject>,
    childrenByParent: Map<Long, List<Long>>,
    out: ArrayList<Row>,
  ) {
    val id = l.optLong("id", -1L)
    val isGroup = l.optBoolean("is_group", false)
    val childIds = childrenByParent[id] ?: emptyList()
    // Group layers own child layers; other layers list their items
    // under `children`.
    val childrenHint = l.optJSONArray("children")
    // hasChildren decides whether the chevron shows. Groups check their child layers; other layers
    // check for a non-empty children array.
    val hl = if (isGroup) childIds.isNotEmpty() else (childrenHint != null && childrenHint.length() > 0)
    val nodeId = "layer-$id"
    val isExp = expanded.contains(nodeId)
    out.add(Row(
      nodeId = nodeId, isLayer = true, id = id,
      name = l.optString("name", "Layer"),
      visible = l.optBoolean("visible", true),
      locked = l.optBoolean("locked", false),
      opacity = l.optDouble("opacity", 1.0).toFloat(),
      active = l.optBoolean("active", false),
      level = level, hasChildren = hl, expanded = isExp, itemType = "",
    ))
    // Collapsed layers still get their own row, but nothing beneath it.
    if (!isExp) return
    // A group ignores its children array, and a non-group ignores child layers pointing at it.
    if (isGroup) {
      for (cid in childIds) {
        byId[cid]?.let { walkLayer(it, level + 1, byId, childrenByParent, out) }
      }
    } else {
      childrenHint?.let { arr ->
        for (i in 0 until arr.length()) {
          arr.optJSONObject(i)?.let { walkItem(it, level + 1, out) }
        }
      }
    }
  }

  /**
   * Item rows never report active, so item rows never get the highlight.
   */
  private fun walkItem(o: JSONObject, level: Int, out: ArrayList<Row>) {
    val id = o.optLong("id", -1L)
    val type = o.optString("type", "")
    val isGroup = type == "group"
    val childrenArr = o.optJSONArray("children")
    // Only items of type "group" can expand; children under other types are ignored.
    val hl = isGroup && childrenArr != null && childrenArr.length() > 0
    val nodeId = "item-$id"
    val isExp = expanded.contains(nodeId)
    out.add(Row(
      nodeId = nodeId, isLayer = false, id = id,
      name = itemLabel(type, id),
      visible = o.optBoolean("visible", true),
      locked = o.optBoolean("locked", false),
      opacity = o.optDouble("opacity", 1.0).toFloat(),
      active = false,
      level = level, hasChildren = hl, expanded = isExp, itemType = type,
    ))
    // Nested group items recurse with the same expanded set, under "item-<id>" keys.
    if (isExp && isGroup && childrenArr != null) {
      for (i in 0 until childrenArr.length()) {
        childrenArr.optJSONObject(i)?.let { walkItem(it, level + 1, out) }
      }
    }
  }

  /**
   * Builds the visible label from type and id, e.g. ("text", 7) gives "Text #7", an unknown
   * "shape" gives "Shape #3", and an item with no id and no type gives "Item #-1".
   */
  private fun itemLabel(type: String, id: Long): String {
    val human = when (type) {
      "group" -> "Group"
      "stroke" -> "Stroke"
      "text" -> "Text"
      "image" -> "Image"
      "" -> "Item"
      else -> type.replaceFirstChar { it.uppercase() }
    }
    return "$human #$id"
  }

  // ── UI ──────────────────────────────────────────────────────────────────
  private fun dp(v: Float) = (v * density).toInt()

  /**
   * Must be initialised before recycler below, which reads it during construction.
   */
  private val adapter = LayerAdapter()

  private val recycler = RecyclerView(context).apply {
    layoutManager = LinearLayoutManager(context)
    adapter = this@InkLayerList.adapter
    // Row heights vary by kind, so the recycler is told its size is not fixed.
    setHasFixedSize(false)
    itemAnimator = DefaultItemAnimator()
  }

  init {
    addView(recycler, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    // Dragging and swiping both go through SwipeDragCallback.
    ItemTouchHelper(SwipeDragCallback()).attachToRecyclerView(recycler)
  }

  // ── Events ──────────────────────────────────────────────────────────────
  private fun emit(name: String, build: (WritableMap) -> Unit) {
    // Outside a ReactContext the event is silently dropped, as it is when no dispatcher exists for
    // this view's tag.
    val ctx = context as? ReactContext ?: return
    val map = Arguments.createMap().apply(build)
    UIManagerHelper.getEventDispatcherForReactTag(ctx, id)
      ?.dispatchEvent(InkLayerEvent(UIManagerHelper.getSurfaceId(ctx), id, name, map))
  }
  /**
   * Ids and indices go out as doubles, since the event map carries numbers that way.
   */
  private fun emitSelect(layerId: Long) = emit(EV_SELECT) { it.putDouble("id", layerId.toDouble()) }
  private fun emitToggleVisible(r: Row) = emit(EV_TOGGLE_VISIBLE) { it.putDouble("id", r.id.toDouble()); it.putBoolean("isLayer", r.isLayer) }
  private fun emitToggleLocked(r: Row) = emit(EV_TOGGLE_LOCKED) { it.putDouble("id", r.id.toDouble()); it.putBoolean("isLayer", r.isLayer) }
  private fun emitReorder(id: Long, toIndex: Int) = emit(EV_REORDER) { it.putDouble("id", id.toDouble()); it.putDouble("toIndex", toIndex.toDouble()) }
  private fun emitDelete(r: Row) = emit(EV_DELETE) { it.putDouble("id", r.id.toDouble()); it.putBoolean("isLayer", r.isLayer) }

  // ── Data plumbing ───────────────────────────────────────────────────────
  private val dataSub = object : InkDataRegistry.Subscriber {
    override fun onInkData(json: String) {
      // Ignore external updates mid-drag so the local reorder isn't
      // overwritten.
      if (dragging) return
      // An empty push falls back to seedJson, so clearing the bound data shows the seed rows
      // again.
      applyData(json.ifEmpty { seedJson })
    }
  }
  private val thumbListener = object : InkThumbnailCache.Listener {
    override fun onThumbnailUpdated(layerId: Int) {
      // Posted so the rebind runs on the recycler's UI thread queue; the cache's Int id is widened
      // to match Row.id.
      recycler.post { rebindLayer(layerId.toLong()) }
    }
  }

  private fun rebindLayer(layerId: Long) {
    val idx = rows.indexOfFirst { it.isLayer && it.id == layerId }
    // The payload limits the rebind to the thumbnail (see the three-argument onBindViewHolder); a
    // layer that is not currently in rows is skipped.
    if (idx >= 0) adapter.notifyItemChanged(idx, PAYLOAD_THUMB)
  }

  private fun applyData(json: String) {
    // Reads expanded, and on the first non-empty data fills it too, so the flatten reflects the
    // current expand state.
    val newRows = parseRows(json)
    val diff = DiffUtil.calculateDiff(RowDiff(rows, newRows))
    // rows must hold the new list before dispatchUpdatesTo, because the adapter reads rows while
    // handling the update callbacks.
    rows = newRows
    diff.dispatchUpdatesTo(adapter)
    // Lays the recycler out at once so the changes show without waiting for a parent layout pass.
    relayoutRecycler()
  }

  private fun relayoutRecycler() {
    // Size the recycler to this view right away.
    val w = width; val h = height
    // Before this view has a size there is nothing to fit, and onLayout will size the recycler
    // later.
    if (w > 0 && h > 0) {
      recycler.measure(
        MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY),
      )
      recycler.layout(0, 0, w, h)
    }
  }

  private fun currentJson(): String {
    val b = InkDataRegistry.current(bindName)
    // Same fallback as onInkData: an empty bound string means the seed is used.
    return if (b.isNotEmpty()) b else seedJson
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // Subscription is tied to window attachment, and the detach call below undoes exactly this
    // pair.
    InkDataRegistry.subscribe(bindName, dataSub)
    InkThumbnailCache.subscribe(thumbListener)
  }
  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    InkDataRegistry.unsubscribe(bindName, dataSub)
    InkThumbnailCache.unsubscribe(thumbListener)
  }

  // Lay the recycler out to fill this view.
  override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    val w = r - l; val h = b - t
    recycler.measure(
      MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
      MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY),
    )
    recycler.layout(0, 0, w, h)
  }

  // Re-run measure and layout of this view on the next frame.
  override fun requestLayout() {
    super.requestLayout()
    // The posted pass measures and lays out at the current bounds, so children that request layout
    // still get laid out on the next frame.
    post(measureAndLayout)
  }
  private val measureAndLayout = Runnable {
    measure(
      MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
      MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY),
    )
    layout(left, top, right, bottom)
  }

  // Seed rows only when nothing has been pushed under the bind name yet.
  fun setSeedJson(v: String?) {
    // Null clears the seed.
    seedJson = v ?: ""
    // Applies the seed only for a list that is still empty with nothing bound, so a later seed
    // never overwrites live data; otherwise it serves only as the fallback.
    if (rows.isEmpty() && InkDataRegistry.current(bindName).isEmpty() && seedJson.isNotEmpty()) {
      applyData(seedJson)
    }
  }
  fun setBindName(v: String?) {
    // Null or empty falls back to the default key.
    val n = if (v.isNullOrEmpty()) "__layers" else v
    if (n != bindName) {
      // Only re-subscribes while attached; otherwise onAttachedToWindow subscribes under the new
      // name.
      if (isAttachedToWindow) InkDataRegistry.unsubscribe(bindName, dataSub)
      bindName = n
      if (isAttachedToWindow) InkDataRegistry.subscribe(bindName, dataSub)
    }
  }
  /**
   * Non-positive heights are ignored; already bound rows keep their old height until rebound.
   */
  fun setRowHeight(v: Float) { if (v > 0f) layerRowH = dp(v) }
  /**
   * Zero is accepted and removes indentation, while negative values are ignored.
   */
  fun setIndentWidth(v: Float) { if (v >= 0f) indentPx = dp(v) }

  // ── Glyph helper ────────────────────────────────────────────────────────
  private fun glyph(ctx: Context, w: Int) = TextView(ctx).apply {
    // Fixed-width, full-height tappable text cell for the chevron, eye and lock symbols.
    gravity = Gravity.CENTER
    setTextColor(SECONDARY)
    setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
    layoutParams = LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT)
    isClickable = true
  }

  // ── Adapter ─────────────────────────────────────────────────────────────
  private inner class LayerAdapter : RecyclerView.Adapter<RowHolder>() {
    override fun getItemCount(): Int = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
      val ctx = parent.context
      // The child order built here (indent, chevron, thumb, name, eye, lock) must match the
      // indices RowHolder reads.
      val root = LinearLayout(ctx).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        isClickable = true
        isFocusable = true
        // Initial height only; onBindViewHolder resets it per row kind.
        layoutParams = RecyclerView.LayoutParams(
          RecyclerView.LayoutParams.MATCH_PARENT, layerRowH,
        )
        setPadding(dp(8f), 0, dp(8f), 0)
      }
      val indent = View(ctx).apply {
        layoutParams = LinearLayout.LayoutParams(0, 1)
      }
      root.addView(indent)
      val chevron = glyph(ctx, dp(28f)).apply { setTextColor(SECONDARY) }
      root.addView(chevron)
      val thumb = android.widget.ImageView(ctx).apply {
        scaleType = android.widget.ImageView.ScaleType.CENTER_CROP
        setBackgroundColor(THUMB_BG)
        layoutParams = LinearLayout.LayoutParams(dp(40f), dp(40f)).apply {
          marginEnd = dp(8f)
        }
      }
      root.addView(thumb)
      val name = TextView(ctx).apply {
        setTextColor(PRIMARY)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        maxLines = 1
        ellipsize = android.text.TextUtils.TruncateAt.END
        InkFonts.ui(ctx)?.let { typeface = it }
        layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
      }
      root.addView(name)
      val eye = glyph(ctx, dp(40f))
      root.addView(eye)
      val lock = glyph(ctx, dp(40f))
      root.addView(lock)

      // Listeners are attached once per holder and look up the row at tap time by position, so
      // recycled holders act on whatever row they now show.
      val holder = RowHolder(root)
      root.setOnClickListener {
        val pos = holder.bindingAdapterPosition
        // NO_POSITION occurs while an update is pending, and the tap is then ignored.
        if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
        val r = rows[pos]
        if (r.isLayer) emitSelect(r.id)
        else {
          // For item rows, select the owning layer; rows without one
          // emit nothing.
          val ownerId = parentLayerIdOf(pos)
          if (ownerId >= 0) emitSelect(ownerId)
        }
      }
      chevron.setOnClickListener {
        val pos = holder.bindingAdapterPosition
        if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
        val r = rows[pos]
        // Expanding is local only: no event is sent, and the list is rebuilt from current data.
        if (r.hasChildren) toggleExpand(r.nodeId)
      }
      eye.setOnClickListener {
        val pos = holder.bindingAdapterPosition
        if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
        emitToggleVisible(rows[pos])
      }
      lock.setOnClickListener {
        val pos = holder.bindingAdapterPosition
        if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
        emitToggleLocked(rows[pos])
      }
      return holder
    }

    override fun onBindViewHolder(h: RowHolder, pos: Int) {
      val r = rows[pos]
      val row = h.root
      val lp = row.layoutParams as RecyclerView.LayoutParams
      // Heights differ by kind, and each holder can show either kind, so the height is set on
      // every bind.
      lp.height = if (r.isLayer) layerRowH else itemRowH
      row.layoutParams = lp
      row.background = if (r.isLayer && r.active) ColorDrawable(ACTIVE_BG) else null
      // Hidden rows stay listed but are dimmed.
      row.alpha = if (r.visible) 1f else 0.45f

      // Indent grows linearly with depth, e.g. 16 dp × level 2 = 32 dp before the chevron.
      h.indent.layoutParams = (h.indent.layoutParams).also { it.width = indentPx * r.level }
      // INVISIBLE rather than GONE keeps the chevron's width, so names line up whether or not a
      // row can expand.
      h.chevron.visibility = if (r.hasChildren) View.VISIBLE else View.INVISIBLE
      h.chevron.text = if (r.expanded) GLYPH_CHEVRON_DOWN else GLYPH_CHEVRON_RIGHT
      h.name.text = r.name
      h.name.setTextColor(if (r.isLayer) PRIMARY else SECONDARY)
      h.name.setTypeface(InkFonts.ui(row.context), if (r.isLayer) Typeface.BOLD else Typeface.NORMAL)
      // Item rows drop the thumbnail, and with GONE it takes no space.
      h.thumb.visibility = if (r.isLayer) View.VISIBLE else View.GONE
      if (r.isLayer) bindThumb(h, r)
      h.eye.text = if (r.visible) GLYPH_EYE_ON else GLYPH_EYE_OFF
      h.eye.setTextColor(if (r.visible) ACCENT else SECONDARY)
      h.lock.text = if (r.locked) GLYPH_LOCK_ON else GLYPH_LOCK_OFF
      h.lock.setTextColor(if (r.locked) ACCENT else SECONDARY)
    }

    private fun bindThumb(h: RowHolder, row: Row) {
      if (!row.isLayer) return
      // The cache is keyed by Int, so the Long id is narrowed with toInt.
      val bm = InkThumbnailCache.get(row.id.toInt())
      // Clearing on a miss stops a recycled holder from showing another layer's thumbnail.
      if (bm != null) h.thumb.setImageBitmap(bm)
      else h.thumb.setImageDrawable(null)
    }

    override fun onBindViewHolder(h: RowHolder, pos: Int, payloads: MutableList<Any>) {
      // A thumbnail payload rebinds only the image; any other or missing payload does a full bind.
      if (payloads.contains(PAYLOAD_THUMB)) bindThumb(h, rows[pos])
      else onBindViewHolder(h, pos)
    }
  }

  private inner class RowHolder(val root: LinearLayout) : RecyclerView.ViewHolder(root) {
    /**
     * Children are found by position, matching the order onCreateViewHolder adds them.
     */
    val indent: View = root.getChildAt(0)
    val chevron: TextView = root.getChildAt(1) as TextView
    val thumb: android.widget.ImageView = root.getChildAt(2) as android.widget.ImageView
    val name: TextView = root.getChildAt(3) as TextView
    val eye: TextView = root.getChildAt(4) as TextView
    val lock: TextView = root.getChildAt(5) as TextView
  }

  private fun parentLayerIdOf(pos: Int): Long {
    // Scans upward from pos to the first layer row; -1 only when no layer row lies above.
    for (i in pos downTo 0) if (rows[i].isLayer) return rows[i].id
    return -1L
  }

  private fun toggleExpand(nodeId: String) {
    // Flips membership, so the same call both expands and collapses.
    if (expanded.contains(nodeId)) expanded.remove(nodeId) else expanded.add(nodeId)
    // Rebuild from the last known data so the flatten picks up the
    // new expanded set; DiffUtil then adds/removes only the changed
    // rows with animation.
    applyData(currentJson())
  }

  // ── Diff ────────────────────────────────────────────────────────────────
  private class RowDiff(
    val old: List<Row>,
    val new: List<Row>,
  ) : DiffUtil.Callback() {
    override fun getOldListSize() = old.size
    override fun getNewListSize() = new.size
    /**
     * Identity is the nodeId, so a layer and an item with equal numeric ids stay distinct.
     */
    override fun areItemsTheSame(a: Int, b: Int) = old[a].nodeId == new[b].nodeId
    /**
     * Row is a data class, so a change in any field, including expanded, rebinds the row.
     */
    override fun areContentsTheSame(a: Int, b: Int) = old[a] == new[b]
  }

  // ── Drag + swipe ────────────────────────────────────────────────────────
  private val bgPaint = android.graphics.Paint()

  private inner class SwipeDragCallback : ItemTouchHelper.Callback() {
    override fun isLongPressDragEnabled(): Boolean = true
    override fun isItemViewSwipeEnabled(): Boolean = true

    // Drag only top-level layer rows; swipe is available on all rows.
    override fun getMovementFlags(rv: RecyclerView, vh: RecyclerView.ViewHolder): Int {
      val pos = vh.bindingAdapterPosition
      val row = rows.getOrNull(pos)
      // Only level-0 layer rows get drag flags.
      val isLayer = row?.isLayer == true && row?.level == 0
      val drag = if (isLayer) (ItemTouchHelper.UP or ItemTouchHelper.DOWN) else 0
      // Swipe is allowed both ways on every row.
      return makeMovementFlags(drag, ItemTouchHelper.START or ItemTouchHelper.END)
    }

    override fun onMove(
      rv: RecyclerView,
      vh: RecyclerView.ViewHolder,
      target: RecyclerView.ViewHolder,
    ): Boolean {
      val from = vh.bindingAdapterPosition
      val to = target.bindingAdapterPosition
      val fromRow = rows.getOrNull(from) ?: return false
      val toRow = rows.getOrNull(to) ?: return false
      // Only top-level layers can swap places.
      if (!(fromRow.isLayer && fromRow.level == 0 && toRow.isLayer && toRow.level == 0)) return false
      val mutable = rows.toMutableList()
      // Only the dragged row moves and children stay in place: dropping B (index 2) on A (index 0)
      // gives [B, A, a1].
      mutable.add(to, mutable.removeAt(from))
      rows = mutable
      adapter.notifyItemMoved(from, to)
      return true
    }

    override fun onSwiped(vh: RecyclerView.ViewHolder, direction: Int) {
      val pos = vh.bindingAdapterPosition
      val row = rows.getOrNull(pos) ?: return
      // Mirror the delete locally so the row doesn't reappear before
      // updated data arrives.
      val mutable = rows.toMutableList()
      // Only the swiped row is removed locally; its child rows stay until new data arrives.
      mutable.removeAt(pos)
      rows = mutable
      adapter.notifyItemRemoved(pos)
      emitDelete(row)
    }

    override fun onChildDraw(
      c: android.graphics.Canvas,
      rv: RecyclerView,
      vh: RecyclerView.ViewHolder,
      dX: Float,
      dY: Float,
      actionState: Int,
      isCurrentlyActive: Boolean,
    ) {
      // Paints the background only in the strip the row has uncovered, on the side it is swiped
      // from, then lets the default drawing move the row.
      if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
        val item = vh.itemView
        bgPaint.color = DELETE_BG
        when {
          dX > 0 -> c.drawRect(
            item.left.toFloat(), item.top.toFloat(),
            item.left + dX, item.bottom.toFloat(), bgPaint,
          )
          dX < 0 -> c.drawRect(
            item.right + dX, item.top.toFloat(),
            item.right.toFloat(), item.bottom.toFloat(), bgPaint,
          )
        }
      }
      super.onChildDraw(c, rv, vh, dX, dY, actionState, isCurrentlyActive)
    }

    override fun onSelectedChanged(vh: RecyclerView.ViewHolder?, actionState: Int) {
      super.onSelectedChanged(vh, actionState)
      // Set only for drags; swipes leave onInkData running.
      if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) dragging = true
    }

    override fun clearView(rv: RecyclerView, vh: RecyclerView.ViewHolder) {
      super.clearView(rv, vh)
      // clearView also runs after swipes, so dragging is the guard that tells a finished drag
      // apart.
      if (dragging) {
        dragging = false
        // Report the new position as an index among top-level layers.
        val pos = vh.bindingAdapterPosition
        val row = rows.getOrNull(pos) ?: return
        if (!row.isLayer) return
        var topIdx = 0
        // toIndex counts level-0 layers above the final position, e.g. [A, a1, B, C] with C
        // dropped at 3 gives 2.
        for (i in 0 until pos) {
          if (rows[i].isLayer && rows[i].level == 0) topIdx++
        }
        // Also fires when the row ends where it started.
        emitReorder(row.id, topIdx)
      }
    }
  }

  companion object {
    const val EV_SELECT = "topSelect"
    const val EV_TOGGLE_VISIBLE = "topToggleVisible"
    const val EV_TOGGLE_LOCKED = "topToggleLocked"
    const val EV_REORDER = "topReorder"
    const val EV_DELETE = "topDelete"
    private const val TAG = "InkLayerList"

    // Palette
    private val PRIMARY = Color.parseColor("#111827")
    private val SECONDARY = Color.parseColor("#6B7280")
    private val ACCENT = Color.parseColor("#6366F1")
    private val ACTIVE_BG = Color.argb(26, 99, 102, 241)
    private val THUMB_BG = Color.parseColor("#E5E7EB")
    private val DELETE_BG = Color.parseColor("#C0392B")

    private const val GLYPH_CHEVRON_RIGHT = "▸"
    private const val GLYPH_CHEVRON_DOWN = "▾"
    private const val GLYPH_EYE_ON = "●"
    private const val GLYPH_EYE_OFF = "○"
    private const val GLYPH_LOCK_ON = "■"
    private const val GLYPH_LOCK_OFF = "□"
    /**
     * Must match the payload value that rebindLayer sends and the three-argument onBindViewHolder
     * checks.
     */
    private const val PAYLOAD_THUMB = "thumb"
  }
}
