/*
 * Feeds a 6 kHz tone through Robolectric's AudioRecord shadow and checks that InkMicAnalyzerModule
 * publishes it in InkValueRegistry as live:micBand0..15 and live:micLevel. This is checked both
 * for start and for the module's own monitor. Reads are paced by real sleeps while the main looper
 * moves on in 16 ms frames. After each kind of stop, idling the looper must leave all 16 bands and
 * the level at 0.
 */
package inv.futuresolutions.scholarsnode

import android.os.Looper
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.PromiseImpl
import inv.futuresolutions.ink.InkValueRegistry
import java.time.Duration
import kotlin.math.sin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
class InkMicAnalyzerTest {
  /** A 6 kHz tone at the microphone, 48 kHz mono, in 10 ms reads: band 4 of the analyzer. */
  private val tone = object : ShadowAudioRecord.AudioRecordSource {
    var t = 0
    override fun readInShortArray(a: ShortArray, off: Int, n: Int, blocking: Boolean): Int {
      // At 6000/48000 the tone completes a cycle every 8 samples. t carries on across reads, so
      // the wave has no breaks. The amplitude is 8000 out of 32767.
      for (i in off until off + n) a[i] = (8000 * sin(2 * Math.PI * 6000 * t++ / 48000)).toInt().toShort()
      Thread.sleep(10)
      return n
    }
  }

  /**
   * Reads the promise right after m returns, so m must settle it before returning.
   */
  private fun call(m: (Promise) -> Unit): Any? = PromiseImpl(null).also { m(it) }.value
  private fun bands() = (0 until 16).map { InkValueRegistry.current("live:micBand$it") }
  private fun level() = InkValueRegistry.current("live:micLevel")

  /** Frames run while real time passes, until the tone's band leads. */
  private fun frames(): List<Float> {
    // Gives up after 300 rounds, at least 3 s of real time, if band 4 never passes 0.9.
    for (i in 0 until 300) {
      Thread.sleep(10)
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
      if (bands()[4] > 0.9f) break
    }
    return bands()
  }

  private fun idle(): List<Float> {
    shadowOf(Looper.getMainLooper()).idle()
    return bands() + level()
  }

  @Test fun aToneRaisesItsBandFromLiveKitAndFromTheMonitor() {
    ShadowChoreographer.setPaused(true) // a vsync comes only as the clock moves on
    ShadowAudioRecord.setSource(tone)
    val ctx = (RuntimeEnvironment.getApplication() as ReactApplication).reactHost.start()
    val mic = ctx.getNativeModule("InkMicAnalyzer") as InkMicAnalyzerModule
    // 17 zeros: the 16 bands plus the level, as idle returns them.
    val silent = List(17) { 0f }

    assertEquals(true, call { mic.start(it) })
    assertEquals(false, call { mic.startMonitor(it) }) // LiveKit already feeds it
    val live = frames()
    // Band 12 staying low shows that the energy stays in the tone's band. The level must equal the
    // highest band.
    assertTrue(live.toString(), live[4] > 0.9f && live[12] < 0.3f && level() == live.max())
    assertEquals(48000, mic.sampleRate())
    mic.stop()
    assertEquals(silent, idle())

    assertEquals(true, call { mic.startMonitor(it) })
    val monitored = frames()
    assertTrue(monitored.toString(), monitored[4] > 0.9f && monitored[12] < 0.3f)
    mic.stopMonitor()
    assertEquals(silent, idle())
    assertEquals(true, call { mic.startMonitor(it) })
    // The async stop must resolve true and clear the values just as stopMonitor does.
    assertEquals(true, call { mic.stopMonitorAsync(it) })
    assertEquals(silent, idle())
  }
}
