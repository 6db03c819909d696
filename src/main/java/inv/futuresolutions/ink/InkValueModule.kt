/*
 * Exposes InkValueRegistry and InkDataRegistry to JS. Writes and subscription changes are queued
 * through InkPrimitives.post, while get and getData read synchronously on the calling thread. Each
 * subscribed name holds one registry subscriber that forwards changes to JS as InkValueChanged or
 * InkDataChanged device events. The maps holding those subscribers are only touched inside posted
 * blocks.
 */
package inv.futuresolutions.ink

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule

/** JS surface of [InkValueRegistry]. set posts to the registry; subscribed values come back via InkValueChanged. */
@ReactModule(name = InkValueModule.NAME)
class InkValueModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  companion object { const val NAME = "InkValue" }
  override fun getName(): String = NAME

  private val jsSubs = HashMap<String, InkValueRegistry.Subscriber>()
  private val jsDataSubs = HashMap<String, InkDataRegistry.Subscriber>()

  @ReactMethod
  fun set(name: String, value: Double) {
    // The double is narrowed to Float, the registry's value type, before it is posted.
    val v = value.toFloat()
    InkPrimitives.post { InkValueRegistry.set(name, v) }
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  fun get(name: String): Double = InkValueRegistry.current(name).toDouble()

  @ReactMethod
  fun subscribe(name: String) {
    InkPrimitives.post {
      if (jsSubs.containsKey(name)) return@post   // subscription is a set, not a refcount
      if (name.startsWith("Keyboard") || name.startsWith("inkInset"))
        InkKbTrace.log("js-subscribe $name")
      // There is one subscriber per name. The registry delivers the current value as soon as the
      // subscriber registers, so JS receives an InkValueChanged right after subscribing.
      val s = object : InkValueRegistry.Subscriber {
        override fun onInkValue(value: Float) {
          if (name.startsWith("Keyboard:") || name.startsWith("inkInset"))
            InkKbTrace.log("echo→js $name=$value")
          val m = Arguments.createMap()
          m.putString("name", name)
          m.putDouble("value", value.toDouble())
          reactApplicationContext.emitDeviceEvent("InkValueChanged", m)
        }
      }
      jsSubs[name] = s
      InkValueRegistry.subscribe(name, s)
    }
  }

  // refcount-free like jsSubs
  @ReactMethod
  fun subscribeData(name: String) {
    InkPrimitives.post {
      if (jsDataSubs.containsKey(name)) return@post
      val s = object : InkDataRegistry.Subscriber {
        override fun onInkData(json: String) {
          val m = Arguments.createMap()
          m.putString("name", name)
          m.putString("json", json)
          reactApplicationContext.emitDeviceEvent("InkDataChanged", m)
        }
      }
      jsDataSubs[name] = s
      InkDataRegistry.subscribe(name, s)
    }
  }

  @ReactMethod
  fun unsubscribeData(name: String) {
    InkPrimitives.post {
      jsDataSubs.remove(name)?.let { InkDataRegistry.unsubscribe(name, it) }
    }
  }

  @ReactMethod
  fun unsubscribe(name: String) {
    InkPrimitives.post {
      // Subscriptions are not counted, so one unsubscribe ends delivery of that name for every JS
      // caller.
      jsSubs.remove(name)?.let { InkValueRegistry.unsubscribe(name, it) }
    }
  }

  // The registries outlive the module, so its subscriptions end with it.
  override fun invalidate() {
    // Cleanup is queued through post, while super.invalidate runs right away.
    InkPrimitives.post {
      for ((name, s) in jsSubs) InkValueRegistry.unsubscribe(name, s)
      for ((name, s) in jsDataSubs) InkDataRegistry.unsubscribe(name, s)
      jsSubs.clear()
      jsDataSubs.clear()
    }
    super.invalidate()
  }

  @ReactMethod
  fun setData(name: String, json: String) {
    InkPrimitives.post { InkDataRegistry.set(name, json) }
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  fun getData(name: String): String = InkDataRegistry.current(name)

  /**
   * Event emission never checks these methods; they only need to exist for JS event-emitter calls.
   */
  @ReactMethod fun addListener(eventName: String) { }
  @ReactMethod fun removeListeners(count: Double) { }
}
