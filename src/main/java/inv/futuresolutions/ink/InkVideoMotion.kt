/*
 * Feeds a coarse luma grid from a WebRTC video track to JS as a React Native module. start looks
 * the track up through the WebRTC native module by reflection and attaches a VideoSink. At most
 * once per interval, the sink converts the frame to I420, samples the Y plane at evenly spaced
 * points into one reused byte array, and emits it base64-encoded with its dimensions. start, stop
 * and invalidate all detach the previous sink first, so the module keeps at most one attached.
 * Failures resolve the promise with false instead of rejecting.
 */
package inv.futuresolutions.ink

import android.util.Base64
import android.util.Log

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

import java.nio.ByteBuffer

import org.webrtc.VideoFrame
import org.webrtc.VideoSink
import org.webrtc.VideoTrack

/**
 * Native motion-detection feeder — taps a WebRTC video track directly in Kotlin,
 * downsamples each frame's Y (luma) plane to a small grid, and emits it as a
 * base64 event to JS at most every `intervalMs`.
 */
class InkVideoMotion(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {
  companion object {
    const val TAG = "InkVideoMotion"
    const val EVENT = "inkVideoMotion"
  }

  override fun getName(): String = TAG

  private var track: VideoTrack? = null
  private var sink: VideoSink? = null
  /**
   * Volatile because the sink writes it on the frame-delivery thread.
   */
  @Volatile private var lastEmit = 0L

  @ReactMethod
  fun start(trackId: String, cols: Int, rows: Int, intervalMs: Int, promise: Promise) {
    // Detaches any earlier sink before a restart, including one whose start later fails.
    stopInternal()
    try {
      // Look up the "WebRTCModule" native module and resolve the MediaStreamTrack
      // from it by reflection.
      val wrtc = reactApplicationContext.getNativeModule("WebRTCModule")
        ?: run {
          promise.resolve(false); return
        }
      val getTrack = wrtc.javaClass.getMethod(
        "getTrack", Int::class.javaPrimitiveType, String::class.java
      )
      // A null or non-VideoTrack result resolves false without attaching anything.
      val vt = getTrack.invoke(wrtc, -1, trackId) as? VideoTrack ?: run { promise.resolve(false); return }

      // Grid size is clamped: cols 200 becomes 128, rows 2 becomes 4, and intervals below 50 ms
      // become 50.
      val gw = cols.coerceIn(4, 128)
      val gh = rows.coerceIn(4, 128)
      val interval = intervalMs.coerceAtLeast(50).toLong()
      // Allocated once and overwritten for each emitted frame; the sink captures it.
      val grid = ByteArray(gw * gh)

      val s = VideoSink { frame ->
        val now = System.currentTimeMillis()
        // Throttle: frames that arrive within interval of the last emit are dropped before any
        // conversion work.
        if (now - lastEmit < interval) return@VideoSink
        lastEmit = now
        val buf = frame.buffer.toI420()
        buf?.let {
          try {
            val yBuf = it.dataY
            val stride = it.strideY
            val w = it.width
            val h = it.height
            for (gy in 0 until gh) {
              // Nearest-sample row: with h 480 and gh 16, grid row 1 reads pixel row 30.
              val py = gy * h / gh
              for (gx in 0 until gw) {
                val px = gx * w / gw
                // Offsets use strideY rather than width because plane rows can be padded past the
                // visible width.
                grid[gy * gw + gx] = yBuf.get(py * stride + px)
              }
            }
          } finally {
            // Releases the converted buffer even if sampling throws.
            it.release()
          }

          // Skips emitting when no React instance is active, but the sampling work has already
          // been done.
          if (reactApplicationContext.hasActiveReactInstance()) {
            val map = Arguments.createMap()
            map.putString("grid", Base64.encodeToString(grid, Base64.NO_WRAP))
            map.putInt("cols", gw)
            map.putInt("rows", gh)
            reactApplicationContext
              .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
              .emit(EVENT, map)
          }
        }
      }

      vt.addSink(s)
      track = vt
      sink = s
      promise.resolve(true)
    } catch (e: Throwable) {
      Log.w(TAG, "start failed", e)
      promise.resolve(false)
    }
  }

  @ReactMethod
  fun stop(promise: Promise) {
    stopInternal()
    promise.resolve(true)
  }

  /**
   * Detach errors are swallowed so the fields are always cleared.
   */
  private fun stopInternal() {
    try {
      val t = track
      val s = sink
      if (t != null && s != null) t.removeSink(s)
    } catch (e: Throwable) { /* ignore */ }
    track = null
    sink = null
  }

  // NativeEventEmitter requirements.
  @ReactMethod
  fun addListener(eventName: String) { /* required by NativeEventEmitter */ }

  @ReactMethod
  fun removeListeners(count: Int) { /* required by NativeEventEmitter */ }

  override fun invalidate() {
    stopInternal()
    super.invalidate()
  }
}
