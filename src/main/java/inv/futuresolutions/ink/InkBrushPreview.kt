package inv.futuresolutions.ink

import android.graphics.Color
import android.widget.ImageView
import com.facebook.react.uimanager.ThemedReactContext

/**
 * Shows the cached preview bitmap of a brush from [InkThumbnailCache] and
 * refreshes it when the cache reports an update for that brush.
 */
class InkBrushPreview(context: ThemedReactContext) : ImageView(context) {
  private var brushId = ""
  private val listener = object : InkThumbnailCache.BrushListener {
    override fun onBrushPreviewUpdated(id: String) {
      // Updates for other brushes are ignored. post runs the bitmap swap on the UI thread.
      if (id == brushId) post { applyBitmap() }
    }
  }
  private fun applyBitmap() =
    setImageBitmap(if (brushId.isNotEmpty()) InkThumbnailCache.getBrush(brushId) else null)
  init {
    scaleType = ScaleType.FIT_CENTER
    setBackgroundColor(Color.TRANSPARENT)
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // The view listens only while attached. applyBitmap picks up any update that was missed while
    // it was detached.
    InkThumbnailCache.subscribeBrush(listener)
    applyBitmap()
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    InkThumbnailCache.unsubscribeBrush(listener)
  }

  fun setBrushId(value: String) {
    // An unchanged id skips the cache lookup.
    if (value == brushId) return
    brushId = value
    applyBitmap()
  }

}
