package com.margelo.nitro.inv.futuresolutions.ink

/** Loads the app's native engine library, ReactNativeInk. */
object ReactNativeInkOnLoad {
  private var loaded = false

  /** Loads the library once; a failed load throws and a later call tries again. */
  @JvmStatic
  @Synchronized
  fun initializeNative() {
    if (loaded) return
    System.loadLibrary("ReactNativeInk")
    loaded = true
  }
}
