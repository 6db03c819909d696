package inv.futuresolutions.ink

import app.views.InkLayerThumbManagerInterface
import app.views.InkLayerThumbManagerDelegate
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp

/**
 * View manager for [InkLayerThumb] — exposes only `layerId` as a number prop.
 */
@ReactModule(name = InkLayerThumbManager.REACT_CLASS)
class InkLayerThumbManager(private val reactContext: ReactApplicationContext) :
	SimpleViewManager<InkLayerThumb>(), InkLayerThumbManagerInterface<InkLayerThumb> {

	companion object {
		const val REACT_CLASS = "InkLayerThumb"
	}

	/**
	 * Props are routed through InkLayerThumbManagerDelegate, which calls back into this class's
	 * setLayerId.
	 */
	private val delegate = InkLayerThumbManagerDelegate(this)

	override fun getDelegate() = delegate

	override fun getName() = REACT_CLASS

	override fun createViewInstance(reactContext: ThemedReactContext) = InkLayerThumb(reactContext)

	@ReactProp(name = "layerId")
	override fun setLayerId(view: InkLayerThumb, value: Double) {
		// toInt truncates toward zero; e.g. 3.7 becomes 3 and -0.5 becomes 0. NaN becomes 0.
		view.setLayerId(value.toInt())
	}
}
