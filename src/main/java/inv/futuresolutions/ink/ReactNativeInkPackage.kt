/*
 * Registers the library's native modules and view managers with React Native. createNativeModules
 * first loads the native library, then bootstraps InkEngineResources, before it builds the module
 * instances. Each step has its own try and only logs failures, so the module list is returned even
 * if loading or bootstrapping fails. createViewManagers builds a new manager list on every call,
 * each manager holding the given context.
 */
package inv.futuresolutions.ink

import android.util.Log

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.margelo.nitro.inv.futuresolutions.ink.ReactNativeInkOnLoad

/**
 * ReactNativeInk package.
 */
class ReactNativeInkPackage : ReactPackage {

  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
    // Eagerly load the native library when the package creates its modules.
    try {
      // Failures reach the catch below as Throwable, so a missing native library is logged instead
      // of crashing package setup.
      ReactNativeInkOnLoad.initializeNative()
      Log.i(TAG, "ReactNativeInk native library loaded successfully")
    } catch (t: Throwable) {
      Log.e(TAG, "⚠️ ReactNativeInk native library FAILED to load! The real error is below:", t)
    }

    // Bootstrap the engine's Android resources with the application context.
    try {
      // Uses the application context rather than the React context passed in.
      InkEngineResources.bootstrap(reactContext.applicationContext)
      Log.i(TAG, "InkEngineResources bootstrapped")
    } catch (t: Throwable) {
      Log.e(TAG, "InkEngineResources.bootstrap failed", t)
    }
    // Modules are constructed only after both setup steps above have run, whether or not they
    // succeeded.
    return listOf(
      InkDisplayInfo(reactContext),
      InkValueModule(reactContext),
      InkSystemModule(reactContext),
      InkFonts(reactContext),
      InkFs(reactContext),
      InkNotification(reactContext),
      InkSplashScreenModule(reactContext),
      InkVideoMotion(reactContext),
    )
  }

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
    listOf(
      InkSurfaceManager(reactContext),
      InkGestureHandlerManager(reactContext),
      InkAnimatedViewManager(reactContext),
      InkWheelManager(reactContext),
      InkSwatchesManager(reactContext),
      InkBindManager(reactContext),
      InkTableManager(reactContext),
      InkLiquidGlassManager(reactContext),
      InkKeyboardManager(reactContext),
      InkTimingManager(reactContext),
      InkLayoutTransitionManager(reactContext),
      InkAccordionManager(reactContext),
      InkBlurViewManager(reactContext),
      InkLayerListManager(reactContext),
      InkLayerThumbManager(reactContext),
      InkBrushPreviewManager(reactContext),
      InkSwipeableManager(reactContext),
      InkCameraManager(reactContext),
      InkShadowManager(reactContext),
    )

  companion object {
    // Log tag for the load and bootstrap messages above.
    private const val TAG = "ReactNativeInkPackage"
  }
}
