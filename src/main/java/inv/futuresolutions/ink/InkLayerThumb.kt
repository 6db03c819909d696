package inv.futuresolutions.ink

import android.graphics.Bitmap
import android.graphics.Color
import android.widget.ImageView
import com.facebook.react.uimanager.ThemedReactContext

/**
 * Layer-thumbnail view showing the bitmap InkThumbnailCache holds for a
 * layer id.
 *
 * [setLayerId] swaps the shown id in place. [onAttachedToWindow] subscribes
 * to cache updates and shows whatever the cache already has.
 *
 * Placeholder while the bitmap is null: light gray #E5E7EB.
 */
class InkLayerThumb(context: ThemedReactContext) : ImageView(context) {

	/**
	 * -1 means no layer; any negative id shows the placeholder without querying the cache.
	 */
	private var layerId: Int = -1
	private val listener = object : InkThumbnailCache.Listener {
		override fun onThumbnailUpdated(id: Int) {
			// The cache notifies every subscriber, so updates for other layers are ignored.
			if (id != layerId) return
			// post runs applyBitmap on the UI thread, outside the cache callback.
			post { applyBitmap() }
		}
	}

	init {
		scaleType = ScaleType.CENTER_CROP
		setBackgroundColor(PLACEHOLDER)
	}

	private fun applyBitmap() {
		val bmp: Bitmap? = if (layerId >= 0) InkThumbnailCache.get(layerId) else null
		if (bmp != null) {
			setImageBitmap(bmp)
			// The placeholder is cleared so it doesn't show through transparent pixels in the
			// bitmap.
			setBackgroundColor(Color.TRANSPARENT)
		} else {
			setImageDrawable(null)
			setBackgroundColor(PLACEHOLDER)
		}
	}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		InkThumbnailCache.subscribe(listener)
		// Shows what is already cached, since updates made before subscribing were not received.
		applyBitmap()
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		InkThumbnailCache.unsubscribe(listener)
	}

	fun setLayerId(id: Int) {
		// Same id: the cache lookup and redraw are skipped.
		if (id == layerId) return
		layerId = id
		applyBitmap()
	}

	companion object {
		private val PLACEHOLDER: Int = Color.parseColor("#E5E7EB")
	}
}
