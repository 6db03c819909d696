package inv.futuresolutions.scholarsnode

import android.os.Build
import android.os.Bundle
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.fabricEnabled
import com.facebook.react.defaults.DefaultReactActivityDelegate
import expo.modules.ReactActivityDelegateWrapper
import inv.futuresolutions.ink.InkSplashScreen

class MainActivity : ReactActivity() {

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String = "main"

  /**
   * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
   * which allows you to enable New Architecture with a single boolean flags [fabricEnabled]
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate =
      ReactActivityDelegateWrapper(
          this,
          true,
          object : DefaultReactActivityDelegate(this, mainComponentName, fabricEnabled) {})

  // On API 30 and below, move the task to the back instead of finishing the root activity.
  override fun invokeDefaultOnBackPressed() {
    // R is API 30.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
      // moveTaskToBack returns false when this activity is not the task root; the default back
      // behaviour then runs.
      if (!moveTaskToBack(false)) super.invokeDefaultOnBackPressed()
    } else {
      super.invokeDefaultOnBackPressed()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // The theme must be set before super.onCreate so views are inflated with it.
    setTheme(R.style.AppTheme)
    // Passing null means no saved view or fragment state is restored when the activity is
    // recreated.
    super.onCreate(null)
    // Splash is an HTML overlay with light and dark variants.
    InkSplashScreen.show(
        this,
        InkSplashScreen.Options(
            assetLight = "ink-splash.html",
            assetDark = "ink-splash-dark.html",
            colorLight = "#EEF0EA",
            colorDark = "#1B1E21",
            0L,
            fallbackMs = 3450,
        ))
  }
}
