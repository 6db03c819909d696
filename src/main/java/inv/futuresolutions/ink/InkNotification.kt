package inv.futuresolutions.ink

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

/**
 * JS surface of the incoming-class ring. Sends `InkRingEvent` ({ event: "started" | "stopped",
 * ringId, reason, data }) and `InkNotificationAction` ({ action: "answer" | "decline", data });
 * ring data travels as the JSON of its string map.
 */
class InkNotification(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    init {
        InkNotificationActionReceiver.module = this
        InkRingBus.listener = { event, d, reason ->
            if (reactApplicationContext.hasActiveReactInstance()) {
                val m = Arguments.createMap()
                m.putString("event", event)
                m.putString("ringId", d.ringId)
                m.putString("reason", reason)
                m.putString("data", d.json())
                reactApplicationContext.emitDeviceEvent("InkRingEvent", m)
            }
        }
    }

    override fun getName(): String = "InkNotification"

    /** False when JavaScript isn't there, so the caller queues the action. */
    fun emitAction(action: String, json: String): Boolean {
        if (!reactApplicationContext.hasActiveReactInstance()) return false
        val m = Arguments.createMap()
        m.putString("action", action)
        m.putString("data", json)
        reactApplicationContext.emitDeviceEvent("InkNotificationAction", m)
        return true
    }

    @ReactMethod
    fun startRing(dataJson: String, promise: Promise) {
        val d = InkRingData.fromJson(dataJson) ?: return promise.reject("EINVAL", "ring data is not a JSON object")
        InkRingService.start(reactApplicationContext, d)
        promise.resolve(true)
    }

    @ReactMethod
    fun stopRing(reason: String, promise: Promise) {
        InkRingService.stop(reactApplicationContext, reason)
        promise.resolve(null)
    }

    @ReactMethod
    fun getCapabilities(promise: Promise) {
        val m = Arguments.createMap()
        for ((k, v) in InkRingCapabilities.snapshot(reactApplicationContext)) {
            if (v is Boolean) m.putBoolean(k, v) else m.putInt(k, v as Int)
        }
        promise.resolve(m)
    }

    @ReactMethod
    fun openCapabilitySetting(kind: String, promise: Promise) {
        promise.resolve(InkRingCapabilities.openSetting(reactApplicationContext, kind))
    }

    /** The join recorded while JavaScript wasn't looking, or null; handed over once. */
    @ReactMethod
    fun takePendingJoin(promise: Promise) {
        promise.resolve(InkRingStore.takePendingJoin(reactApplicationContext))
    }

    /** The actions queued while JavaScript wasn't there, oldest first, as [{ action, data }]. */
    @ReactMethod
    fun takeQueuedActions(promise: Promise) {
        val queued = InkNotificationActionReceiver.takeQueued(reactApplicationContext)
        val a = Arguments.createArray()
        for (i in 0 until queued.length()) {
            val o = queued.getJSONObject(i)
            val m = Arguments.createMap()
            m.putString("action", o.getString("action"))
            m.putString("data", o.getString("data"))
            a.pushMap(m)
        }
        promise.resolve(a)
    }

    /**
     * Required by the JS event emitter; emission does not depend on these calls.
     */
    @ReactMethod fun addListener(eventName: String) { }
    @ReactMethod fun removeListeners(count: Double) { }
}
