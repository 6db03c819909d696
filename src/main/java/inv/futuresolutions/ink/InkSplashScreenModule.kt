/*
 * Bridges JavaScript calls to InkSplashScreen. The module relays the animation-end callback as the
 * device event inkSplashScreenAnimationEnd. It also maps hide options to timings and a policy
 * string, runs hide on the UI thread, and exposes the night-override and visibility state. Most
 * methods resolve their promise immediately; hide resolves only when InkSplashScreen invokes its
 * completion.
 */
package inv.futuresolutions.ink

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.modules.core.DeviceEventManagerModule

class InkSplashScreenModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String = "InkSplashScreen"

    override fun initialize() {
        super.initialize()
        // Forward the animation-end callback as a JS event; if the animation already
        // finished before this module was initialised, emit it right away.
        InkSplashScreen.setOnAnimationEnd { emitAnimationEnd() }
        if (InkSplashScreen.isAnimationDone()) emitAnimationEnd()
    }

    private fun emitAnimationEnd() {
        reactApplicationContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit("inkSplashScreenAnimationEnd", null)
    }

    /**
     * React Native's NativeEventEmitter calls these on the JS side; events are emitted whether or
     * not listeners are registered.
     */
    @ReactMethod
    fun addListener(eventName: String) {
        // Intentionally empty.
    }

    @ReactMethod
    fun removeListeners(count: Double) {
        // Intentionally empty.
    }

    @ReactMethod
    fun hide(options: ReadableMap, promise: Promise) {
        // The JS number is truncated to whole milliseconds, so 220.9 becomes 220.
        val fadeMs = if (options.hasKey("fadeMs")) options.getDouble("fadeMs").toLong() else 220L
        val dwellMs = if (options.hasKey("dwellMs")) options.getDouble("dwellMs").toLong() else 350L
        val fastBootMs = if (options.hasKey("fastBootMs")) options.getDouble("fastBootMs").toLong() else 2000L
        // An explicit policy wins, then jumpToEnd, then waitForAnimation. With both flags true the
        // result is "jump", and a null policy string becomes "auto".
        val policy = when {
            options.hasKey("policy") -> options.getString("policy") ?: "auto"
            options.hasKey("jumpToEnd") && options.getBoolean("jumpToEnd") -> "jump"
            options.hasKey("waitForAnimation") && options.getBoolean("waitForAnimation") -> "finish"
            else -> "auto"
        }
        // InkSplashScreen.hide is always invoked on the UI thread, even though this method is
        // called from the bridge.
        UiThreadUtil.runOnUiThread {
            InkSplashScreen.hide(fadeMs, policy, fastBootMs, dwellMs) { promise.resolve(null) }
        }
    }

    @ReactMethod
    fun setNightOverride(night: Boolean, promise: Promise) {
        InkSplashScreen.setNightOverride(reactApplicationContext, night)
        promise.resolve(null)
    }

    @ReactMethod
    fun clearNightOverride(promise: Promise) {
        // Passing null removes the override set by setNightOverride.
        InkSplashScreen.setNightOverride(reactApplicationContext, null)
        promise.resolve(null)
    }

    @ReactMethod
    fun isVisible(promise: Promise) {
        promise.resolve(InkSplashScreen.isVisible())
    }

    @ReactMethod
    fun animationDone(promise: Promise) {
        promise.resolve(InkSplashScreen.isAnimationDone())
    }
}
