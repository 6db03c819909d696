package inv.futuresolutions.ink

import app.views.InkBrushPreviewManagerInterface
import app.views.InkBrushPreviewManagerDelegate
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp

/**
 * ViewManager for InkBrushPreview; brushId is its only prop, the bitmap
 * itself comes from InkThumbnailCache.
 */
@ReactModule(name = InkBrushPreviewManager.REACT_CLASS)
class InkBrushPreviewManager(private val reactContext: ReactApplicationContext) :
    SimpleViewManager<InkBrushPreview>(), InkBrushPreviewManagerInterface<InkBrushPreview> {

  /**
   * All props go through InkBrushPreviewManagerDelegate, which is built around this manager.
   */
  private val delegate = InkBrushPreviewManagerDelegate(this)

  override fun getDelegate() = delegate
  override fun getName(): String = REACT_CLASS

  override fun createViewInstance(reactContext: ThemedReactContext): InkBrushPreview =
    InkBrushPreview(reactContext)

  @ReactProp(name = "brushId")
  override fun setBrushId(view: InkBrushPreview, value: String?) {
    // A null brushId becomes an empty string, which clears the image instead of keeping the
    // previous brush's bitmap.
    view.setBrushId(value ?: "")
  }

  companion object { const val REACT_CLASS = "InkBrushPreview" }
}
