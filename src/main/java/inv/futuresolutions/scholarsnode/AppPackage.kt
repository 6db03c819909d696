/*
 * Hands React Native a single native module, the mic analyzer module built on the context passed
 * in, and no view managers.
 */
package inv.futuresolutions.scholarsnode

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/** The app's own package: the native modules no library package registers. */
class AppPackage : ReactPackage {

  /**
   * A new module instance is made on every call, bound to that call's context.
   */
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
      listOf(InkMicAnalyzerModule(reactContext))

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
      emptyList()
}
