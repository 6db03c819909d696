/*
 * Registers InkShadow with React Native and creates its instances. Each prop arrives as a Double,
 * is narrowed to Float and is passed to the view's setter, which ignores unchanged values. Prop
 * updates are routed through the generated InkShadowManagerDelegate, wrapped in
 * InkPointerEventsDelegate.
 */
package inv.futuresolutions.ink

import app.views.InkShadowManagerInterface
import app.views.InkShadowManagerDelegate
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.uimanager.annotations.ReactProp

@ReactModule(name = InkShadowManager.REACT_CLASS)
class InkShadowManager(
  private val reactContext: ReactApplicationContext
) : ViewGroupManager<InkShadow>(), InkShadowManagerInterface<InkShadow> {
  override fun getName(): String = REACT_CLASS

  /**
   * One delegate is built per manager and is shared by every view it manages.
   */
  private val delegate = InkPointerEventsDelegate(InkShadowManagerDelegate(this))

  override fun getDelegate(): ViewManagerDelegate<InkShadow> = delegate

  override fun createViewInstance(reactContext: ThemedReactContext): InkShadow = InkShadow(reactContext)

  /**
   * The default matches the view's initial 12 dp, so resetting the prop restores the same shadow.
   */
  @ReactProp(name = "blurRadius", defaultDouble = 12.0)
  override fun setBlurRadius(view: InkShadow, value: Double) { view.setBlurRadius(value.toFloat()) }

  /**
   * Without defaultDouble a reset sends 0.0, which equals the field's starting value.
   */
  @ReactProp(name = "cornerRadius")
  override fun setCornerRadius(view: InkShadow, value: Double) { view.setCornerRadius(value.toFloat()) }

  @ReactProp(name = "offsetX")
  override fun setOffsetX(view: InkShadow, value: Double) { view.setOffsetX(value.toFloat()) }

  /**
   * The 6.0 default matches offsetYDp's initial value.
   */
  @ReactProp(name = "offsetY", defaultDouble = 6.0)
  override fun setOffsetY(view: InkShadow, value: Double) { view.setOffsetY(value.toFloat()) }

  @ReactProp(name = "shadowColor")
  override fun setShadowColor(view: InkShadow, value: String?) { view.setShadowColor(value) }

  /**
   * The 0.28 default matches shadowOpacityMul's initial value.
   */
  @ReactProp(name = "shadowOpacity", defaultDouble = 0.28)
  override fun setShadowOpacity(view: InkShadow, value: Double) { view.setShadowOpacity(value.toFloat()) }

  companion object {
    /**
     * Used both as the module annotation name and as getName's result.
     */
    const val REACT_CLASS = "InkShadow"
  }
}
