/*
 * Sets up the app process. A React host is built lazily from the autolinked package list plus two
 * app packages. On create, the code configures LiveKit for communication audio, registers a custom
 * font and sets the New Architecture release level, then loads React Native and notifies Expo
 * lifecycle listeners. Configuration changes go to the same dispatcher.
 */
package inv.futuresolutions.scholarsnode

import android.app.Application
import android.content.res.Configuration
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint.loadReactNative
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.common.assets.ReactFontManager
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.livekit.reactnative.LiveKitReactNative
import com.livekit.reactnative.audio.AudioType
import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ExpoReactHostFactory
import inv.futuresolutions.ink.ReactNativeInkPackage

class MainApplication : Application(), ReactApplication {

  /**
   * The host is built on first access, so the package list is assembled once per process.
   */
  override val reactHost: ReactHost by lazy {
    ExpoReactHostFactory.getDefaultReactHost(
        applicationContext,
        PackageList(this).packages.apply {
          add(ReactNativeInkPackage())
          add(AppPackage())
        })
  }

  override fun onCreate() {
    super.onCreate()
    // LiveKit audio is configured for communication.
    LiveKitReactNative.setup(
        this,
        AudioType.CommunicationAudioType()
    )
    // Registers the "Caveat" font family for Ink text styles.
    ReactFontManager.getInstance().addCustomFont(this, "Caveat", R.font.caveat)
    DefaultNewArchitectureEntryPoint.releaseLevel =
        try {
          // Looks up the release level by name; a name that matches no constant falls back to
          // STABLE.
          ReleaseLevel.valueOf("stable".uppercase())
        } catch (e: IllegalArgumentException) {
          ReleaseLevel.STABLE
        }
    loadReactNative(this)
    ApplicationLifecycleDispatcher.onApplicationCreate(this)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig)
  }
}
