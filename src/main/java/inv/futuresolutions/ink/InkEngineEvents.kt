package inv.futuresolutions.ink

import android.content.res.Resources
import android.util.Log
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min

/**
 * Engine state bridging. The native engine listener calls [onEngineEvent] with a JSON
 * payload per event; this object updates the `__`-prefixed value bindings those events
 * own and republishes the cached layer tree via [InkDataRegistry.set]. On install it seeds
 * the view-transform defaults and the resting stroke position, then attaches the native
 * sink.
 *
 * The property wire name `blendMode` maps to the storage field `blend_mode`.
 */
internal object InkEngineEvents {
  const val LAYERS = "__layers"
  const val ACTIVE_LAYER_ID = "__activeLayerId"
  const val VIEW_ZOOM = "__viewZoom"
  const val VIEW_ZOOM_T = "__viewZoomT"
  const val VIEW_PAN_X = "__viewPanX"
  const val VIEW_PAN_Y = "__viewPanY"
  const val VIEW_ROTATION = "__viewRotation"
  const val STROKE_X = "__strokeX"
  const val STROKE_Y = "__strokeY"
  const val STROKE_ACTIVE = "__strokeActive"

  // Upper bound of the clamped `zoom * 100` value used for `__viewZoomT`.
  private const val ENGINE_ZOOM_T_MAX = 1600.0

  /**
   * The native library loads on first access to this object, before any external call.
   */
  init {
    System.loadLibrary("ReactNativeInk")
  }

  private var installed = false

  // Cache of the last-published layers tree (seeded by `layersChanged`).
  private var layersJson: String = "[]"

  /** Attach the engine-event sink + seed the resting bindings. Idempotent. */
  @JvmStatic
  fun install() {
    if (installed) return
    // The flag is set before seeding, so a failed sink install is never retried.
    installed = true

    // Seed the view-transform + stroke bindings at rest.
    InkValueRegistry.set(VIEW_ZOOM, 1f)
    // zoomT(1.0) = ln 100 / ln 1600 ≈ 0.624.
    InkValueRegistry.set(VIEW_ZOOM_T, zoomT(1.0))
    InkValueRegistry.set(VIEW_PAN_X, 0f)
    InkValueRegistry.set(VIEW_PAN_Y, 0f)
    InkValueRegistry.set(VIEW_ROTATION, 0f)
    InkValueRegistry.set(STROKE_X, getRestX())
    InkValueRegistry.set(STROKE_Y, getRestY())

    try {
      nativeInstallEngineEventSink()
    } catch (t: Throwable) {
      // Failure is logged and not rethrown, so the seeded bindings stay in place.
      Log.e("InkEngineEvents", "nativeInstallEngineEventSink failed", t)
    }
  }

  /** Invoked by the native sink per engine event. [json] is the event payload. */
  @Suppress("unused")
  @JvmStatic
  fun onEngineEvent(
    type: String,
    json: String,
  ) {
    when (type) {
      "layersChanged" -> {
        // Later patches parse this cache, so it is replaced before anything is published.
        layersJson = json
        publishActiveFromTree(json)
        InkDataRegistry.set(LAYERS, json)
      }

      "activeLayerChanged" -> {
        runCatching {
          // A missing layerId gives -1, which matches no layer, so the next step clears every
          // active flag.
          val id = JSONObject(json).optLong("layerId", -1L)
          InkValueRegistry.set(ACTIVE_LAYER_ID, id.toFloat())
          // Keep the cached tree coherent: flip the active flag in place.
          val arr = JSONArray(layersJson)
          // The tree is republished only when at least one flag actually flipped.
          if (setActive(arr, id)) {
            layersJson = arr.toString()
            InkDataRegistry.set(LAYERS, layersJson)
          }
        }
      }

      "layerPropertyChanged" ->
        patchAndPublish { arr ->
          runCatching {
            val o = JSONObject(json)
            patchLayerProp(
              arr,
              o.optLong("layerId", -1L),
              o.optString("property"),
              o.opt("value"),
            )
          }.getOrDefault(false)
        }

      "itemPropertyChanged" ->
        patchAndPublish { arr ->
          runCatching {
            val o = JSONObject(json)
            // "itemId" wins when present; otherwise the payload's "id" is used.
            val id = if (o.has("itemId")) o.optLong("itemId", -1L) else o.optLong("id", -1L)
            patchItemProp(arr, id, o.optString("property"), o.opt("value"))
          }.getOrDefault(false)
        }

      "viewTransformChanged" -> {
        runCatching {
          val o = JSONObject(json)
          // Missing fields fall back to the resting transform values seeded in install().
          val zoom = o.optDouble("zoom", 1.0)
          InkValueRegistry.set(VIEW_ZOOM, zoom.toFloat())
          InkValueRegistry.set(VIEW_ZOOM_T, zoomT(zoom))
          InkValueRegistry.set(VIEW_PAN_X, o.optDouble("panX", 0.0).toFloat())
          InkValueRegistry.set(VIEW_PAN_Y, o.optDouble("panY", 0.0).toFloat())
          InkValueRegistry.set(VIEW_ROTATION, o.optDouble("rotation", 0.0).toFloat())
        }
      }

      "strokePos" ->
        runCatching {
          val o = JSONObject(json)
          InkValueRegistry.set(STROKE_X, o.optDouble("x", 0.0).toFloat())
          InkValueRegistry.set(STROKE_Y, o.optDouble("y", 0.0).toFloat())
        }

      "strokeStateChanged" -> {
        // An unparsable payload counts as not drawing, which also resets the stroke to rest.
        val isDrawing =
          runCatching { JSONObject(json).optBoolean("isDrawing", false) }.getOrDefault(false)
        InkValueRegistry.set(STROKE_ACTIVE, if (isDrawing) 1f else 0f)
        if (!isDrawing) {
          InkValueRegistry.set(STROKE_X, getRestX())
          InkValueRegistry.set(STROKE_Y, getRestY())
        }
      }
    }
  }

  /** Resting X for the stroke-position binding: half the screen width. */
  private fun getRestX(): Float = Resources.getSystem().displayMetrics.widthPixels * 0.5f

  /** Resting Y for the stroke-position binding: half the screen height. */
  private fun getRestY(): Float = Resources.getSystem().displayMetrics.heightPixels * 0.5f

  /** Storage field for a layer/item property wire name (`blendMode` → `blend_mode`). */
  private fun fieldFor(property: String): String = if (property == "blendMode") "blend_mode" else property

  /** Patch `property=value` on the first item with this id in any layer's subtree. true if patched. */
  private fun patchItemProp(
    arr: JSONArray,
    itemId: Long,
    property: String,
    value: Any?,
  ): Boolean {
    // Only layers' "children" are searched, never the top-level layers. The first depth-first
    // match wins.
    if (itemId < 0 || property.isEmpty() || value == null) return false
    val field = fieldFor(property)
    for (i in 0 until arr.length()) {
      val n = arr.optJSONObject(i) ?: continue
      if (patchInChildren(n.optJSONArray("children"), itemId, field, value)) return true
    }
    return false
  }

  private fun patchInChildren(
    kids: JSONArray?,
    id: Long,
    field: String,
    value: Any,
  ): Boolean {
    if (kids == null) return false
    for (i in 0 until kids.length()) {
      val n = kids.optJSONObject(i) ?: continue
      // A matched node ends the search without descending into its own children.
      if (n.optLong("id", -1L) == id) {
        n.put(field, value)
        return true
      }
      if (patchInChildren(n.optJSONArray("children"), id, field, value)) return true
    }
    return false
  }

  /** Patch `property=value` on the first layer with this id. true if patched. */
  private fun patchLayerProp(
    arr: JSONArray,
    id: Long,
    property: String,
    value: Any?,
  ): Boolean {
    // Only top-level layers are matched here; nested items go through patchItemProp.
    if (id < 0 || property.isEmpty() || value == null) return false
    val field = fieldFor(property)
    for (i in 0 until arr.length()) {
      val n = arr.optJSONObject(i) ?: continue
      if (n.optLong("id", -1L) == id) {
        n.put(field, value)
        return true
      }
    }
    return false
  }

  /** Apply a property patch to the cached tree and republish only if it CHANGED it. */
  private fun patchAndPublish(patch: (JSONArray) -> Boolean) {
    // If the cache fails to parse, the error is swallowed and nothing is published.
    runCatching {
      val arr = JSONArray(layersJson)
      if (patch(arr)) {
        layersJson = arr.toString()
        InkDataRegistry.set(LAYERS, layersJson)
      }
    }
  }

  private fun setActive(
    arr: JSONArray,
    id: Long,
  ): Boolean {
    var changed = false
    for (i in 0 until arr.length()) {
      val n = arr.optJSONObject(i) ?: continue
      // Every layer is visited, so the matching layer is set active and all others are cleared.
      val on = n.optLong("id", -1L) == id
      if (n.optBoolean("active", false) != on) {
        n.put("active", on)
        changed = true
      }
    }
    return changed
  }

  /** `__activeLayerId` from the `active` flag in already-published layers JSON. */
  private fun publishActiveFromTree(json: String) {
    runCatching {
      val arr = JSONArray(json)
      for (i in 0 until arr.length()) {
        val n = arr.optJSONObject(i) ?: continue
        // The first active layer wins. If none is active, ACTIVE_LAYER_ID keeps its previous
        // value.
        if (n.optBoolean("active", false)) {
          InkValueRegistry.set(ACTIVE_LAYER_ID, n.optLong("id", 0L).toFloat())
          break
        }
      }
    }
  }

  /** `__viewZoomT` ∈ [0,1] (logarithmic), with the zoom clamped to 0.01..16. */
  private fun zoomT(z: Double): Float {
    // Zoom 0.01..16 maps to 1..1600, and ln 1 = 0, so t runs from 0 to 1. For example, zoom 4
    // gives ln 400 / ln 1600 ≈ 0.812.
    val clamped = min(ENGINE_ZOOM_T_MAX, max(1.0, z * 100.0))
    return (ln(clamped) / ln(ENGINE_ZOOM_T_MAX)).toFloat()
  }

  @JvmStatic
  external fun nativeInstallEngineEventSink()
}
