package inv.futuresolutions.scholarsnode

import android.media.AudioRecord
import android.media.MediaRecorder
import android.view.Choreographer
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.UiThreadUtil
import com.livekit.reactnative.LiveKitReactNative
import inv.futuresolutions.ink.InkValueRegistry
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.log10
import kotlin.math.sin
import kotlin.math.sqrt
import org.webrtc.AudioTrackSink

/**
 * Native voice analyzer. Receives 16-bit PCM either from LiveKit's AudioRecordSamplesDispatcher
 * or from its own AudioRecord monitor, and publishes a 16-band spectrum plus an overall level
 * into InkValueRegistry.
 *
 * Per-frame work is an allocation-free DFT over BANDS(16) precomputed tones on an N(32)-sample
 * window. Each band is published individually ("live:micBand0".."live:micBand15");
 * "live:micLevel" is the max band.
 */
class InkMicAnalyzerModule(ctx: ReactApplicationContext) :
    ReactContextBaseJavaModule(ctx), AudioTrackSink, Choreographer.FrameCallback {

    companion object {
        const val NAME = "InkMicAnalyzer"
        /**
         * At a 48 kHz rate the 32-sample window gives bins 1500 Hz apart, so band b sits near
         * b*1500 Hz and the 16 bands reach 22.5 kHz, one bin short of the Nyquist bin.
         */
        private const val N = 32
        private const val BANDS = 16
        // Per-frame smoothing weight of the previous band value.
        private const val TAU = 0.5f
        /**
         * Band values map -100..-30 dB onto 0..1; an amplitude of 0.001 (-60 dB) publishes (40/70)
         * ≈ 0.57.
         */
        private const val MIN_DB = -100f
        private const val MAX_DB = -30f
        private const val LEVEL_SLOT = "live:micLevel"
        private const val BAND_SLOT = "live:micBand"
    }

    /**
     * Blackman window, periodic form (i/N), which limits leakage of a tone into neighbouring
     * bands.
     */
    private val window = FloatArray(N) { i ->
        (0.42 - 0.5 * cos(2.0 * PI * i / N) + 0.08 * cos(4.0 * PI * i / N)).toFloat()
    }
    // Precomputed per-band tone tables (bands·N); band b is DFT bin b.
    private val cosT = Array(BANDS) { b -> FloatArray(N) { i -> cos(b * 2.0 * PI * i / N).toFloat() } }
    private val sinT = Array(BANDS) { b -> FloatArray(N) { i -> sin(b * 2.0 * PI * i / N).toFloat() } }

    private val lock = Any()
    private val ring = FloatArray(N)
    private var ringPos = 0

    // Frame-thread scratch (reused, zero-alloc per tick).
    private val snap = FloatArray(N)
    private val smooth = FloatArray(BANDS)

    @Volatile private var running = false
    @Volatile private var sinkRegistered = false
    @Volatile private var monitoring = false
    @Volatile private var lastSampleRate = 0
    private var monitorThread: Thread? = null

    // Called by the AudioRecord monitor thread. Stores the most-recent N mono samples in the
    // ring; the Choreographer tick does the analysis.
    private fun pushMono(buf: ShortArray, n: Int, rate: Int) {
        lastSampleRate = rate
        // The ring only holds N samples, so earlier samples in a block are skipped; with a
        // 480-sample block, copying starts at 448.
        val from = maxOf(0, n - N)
        synchronized(lock) {
            for (i in from until n) {
                // Scaling by 32768 maps -32768..32767 into [-1, 1).
                ring[ringPos] = buf[i] / 32768f
                ringPos = (ringPos + 1) % N
            }
        }
    }

    // Starts the analysis frame loop on the UI thread (Choreographer is the frame source).
    private fun startFrames() {
        running = true
        UiThreadUtil.runOnUiThread {
            // Removing first keeps repeated starts from queueing a second callback on the same
            // frame.
            Choreographer.getInstance().removeFrameCallback(this)
            Choreographer.getInstance().postFrameCallback(this)
        }
    }

    // Stop the frame loop + reset published values ONLY once BOTH feeders (sink + monitor)
    // are gone — otherwise stopping the monitor would freeze the visualizer while the sink
    // is still active.
    private fun idleIfUnfed() {
        if (sinkRegistered || monitoring) return
        running = false
        UiThreadUtil.runOnUiThread {
            Choreographer.getInstance().removeFrameCallback(this)
            // The ring is cleared under the lock because feeder threads may still be writing;
            // smooth is only touched on the UI thread.
            synchronized(lock) { ring.fill(0f) }
            smooth.fill(0f)
            for (b in 0 until BANDS) InkValueRegistry.set("$BAND_SLOT$b", 0f)
            InkValueRegistry.set(LEVEL_SLOT, 0f)
        }
    }

    // Dispatcher callback: mixes the newest frames down to mono into the ring; the frame loop
    // does the rest on the UI thread.
    override fun onData(
        audioData: ByteBuffer, bitsPerSample: Int, sampleRate: Int,
        numberOfChannels: Int, numberOfFrames: Int, absoluteCaptureTimestampMs: Long
    ) {
        // Samples are dropped while the frame loop is idle, and a channel count of zero or less
        // would divide by zero below.
        if (!running || bitsPerSample != 16 || numberOfChannels <= 0) return
        lastSampleRate = sampleRate
        // Read 16-bit samples at absolute offsets via a duplicate view, leaving the caller's
        // buffer position untouched.
        val dup = audioData.duplicate().order(ByteOrder.nativeOrder())
        val frameBytes = numberOfChannels * 2
        // Capping by the remaining bytes keeps the absolute reads inside the buffer's limit.
        val avail = minOf(numberOfFrames, dup.remaining() / frameBytes)
        if (avail <= 0) return
        val from = maxOf(0, avail - N)
        synchronized(lock) {
            for (f in from until avail) {
                // Absolute getShort ignores position, so the offset must add it explicitly.
                val base = dup.position() + f * frameBytes
                var sum = 0
                for (c in 0 until numberOfChannels) sum += dup.getShort(base + c * 2)
                // The integer average truncates toward zero before scaling.
                ring[ringPos] = (sum / numberOfChannels) / 32768f
                ringPos = (ringPos + 1) % N
            }
        }
    }

    override fun doFrame(frameTimeNanos: Long) {
        if (!running) return
        synchronized(lock) {
            // ringPos points at the oldest sample, so snap is in time order and lines up with the
            // window.
            for (i in 0 until N) snap[i] = ring[(ringPos + i) % N] * window[i]
        }
        var peak = 0f
        for (b in 0 until BANDS) {
            val ct = cosT[b]; val st = sinT[b]
            var re = 0f; var im = 0f
            for (i in 0 until N) {
                re += snap[i] * ct[i]
                // The negative sign follows the e^(-jωt) DFT convention; the magnitude is
                // unaffected.
                im -= snap[i] * st[i]
            }
            val mag = (if (b == 0) 1f else 2f) / N * sqrt(re * re + im * im)  // single-sided amplitude; DC bin is not doubled
            // With TAU 0.5, a band that drops to silence falls to 1/8 of its value after three
            // frames.
            smooth[b] = TAU * smooth[b] + (1f - TAU) * mag
            // A zero value would make log10 diverge; MIN_DB - 1 clamps to 0 below.
            val db = if (smooth[b] > 1e-9f) 20f * log10(smooth[b]) else MIN_DB - 1f
            val v = ((db - MIN_DB) / (MAX_DB - MIN_DB)).coerceIn(0f, 1f)
            InkValueRegistry.set("$BAND_SLOT$b", v)
            if (v > peak) peak = v
        }
        InkValueRegistry.set(LEVEL_SLOT, peak)
        // Frame callbacks are one-shot; once running is false the early return stops re-posting
        // and ends the loop.
        Choreographer.getInstance().postFrameCallback(this)
    }

    override fun getName(): String = NAME

    /**
     * Returns 0 until the first block arrives from either feeder.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    fun sampleRate(): Int = lastSampleRate

    // Monitor mode: opens its own AudioRecord (voice-recognition source, 48 kHz mono 16-bit)
    // for when the LiveKit dispatcher isn't feeding samples.
    @ReactMethod
    fun startMonitor(promise: Promise) {
        if (sinkRegistered) {
            promise.resolve(false) // dispatcher already feeds the ring
            return
        }
        if (monitoring) {
            promise.resolve(true)
            return
        }
        val rate = 48000
        val cfg = android.media.AudioFormat.CHANNEL_IN_MONO
        val fmt = android.media.AudioFormat.ENCODING_PCM_16BIT
        val minBuf = AudioRecord.getMinBufferSize(rate, cfg, fmt)
        val rec = try {
            // Buffer size is in bytes; 8192 bytes holds 4096 samples, about 85 ms at 48 kHz.
            AudioRecord(
                MediaRecorder.AudioSource.VOICE_RECOGNITION, rate, cfg, fmt,
                maxOf(minBuf, 4096 * 2),
            )
        } catch (e: Exception) {
            promise.reject("E_MIC_MONITOR", "AudioRecord unavailable (permission?)", e)
            return
        }
        if (rec.state != AudioRecord.STATE_INITIALIZED) {
            rec.release()
            promise.reject("E_MIC_MONITOR", "AudioRecord failed to initialise")
            return
        }
        // Set before the thread starts so its loop condition already holds.
        monitoring = true
        monitorThread = Thread({
            try {
                rec.startRecording()
                // 480 samples is 10 ms of mono audio at 48 kHz.
                val buf = ShortArray(480)
                while (monitoring) {
                    // Negative results are error codes and end the loop; zero just reads again.
                    val n = rec.read(buf, 0, buf.size)
                    if (n > 0) {
                        pushMono(buf, n, rate)
                    } else if (n < 0) {
                        break
                    }
                }
            } catch (_: Exception) {
            } finally {
                // The recorder is always released, even if startRecording or read threw.
                try { rec.stop() } catch (_: Exception) {}
                rec.release()
                // A monitor that ended by itself, on a failed start or read, stops as stopMonitor.
                if (monitoring) {
                    monitoring = false
                    idleIfUnfed()
                }
            }
        }, "ink-mic-monitor")
        monitorThread?.start()
        // The frame loop starts now and analyses the ring as blocks arrive.
        startFrames()
        promise.resolve(true)
    }

    @ReactMethod
    fun stopMonitor() {
        stopMonitorInternal()
        idleIfUnfed()
    }

    // Same as stopMonitor but with a completion promise; resolves only after the monitor
    // thread has been joined.
    @ReactMethod
    fun stopMonitorAsync(promise: Promise) {
        stopMonitorInternal()
        idleIfUnfed()
        promise.resolve(true)
    }

    private fun stopMonitorInternal() {
        if (!monitoring) return
        monitoring = false
        try {
            // The join waits at most 1500 ms; the thread leaves its loop after its current read
            // returns.
            monitorThread?.join(1500)
        } catch (_: InterruptedException) {
        }
        monitorThread = null
    }

    @ReactMethod
    fun start(promise: Promise) {
        stopMonitorInternal() // dispatcher feed supersedes the monitor
        try {
            LiveKitReactNative.audioRecordSamplesDispatcher.registerSink(this)
        } catch (e: Exception) {
            // The monitor was stopped above, so the loop idles when nothing else feeds it.
            idleIfUnfed()
            promise.reject("E_MIC_ANALYZER", "LiveKit capture dispatcher unavailable", e)
            return
        }
        // Set only after registerSink succeeded, so idleIfUnfed does not count a failed
        // registration.
        sinkRegistered = true
        startFrames()
        promise.resolve(true)
    }

    @ReactMethod
    fun stop() {
        try {
            // Unregister failures are ignored so the feed flag is still cleared and the loop can
            // idle.
            LiveKitReactNative.audioRecordSamplesDispatcher.unregisterSink(this)
        } catch (_: Exception) {
        }
        sinkRegistered = false
        idleIfUnfed()
    }
}
