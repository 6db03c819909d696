// Stand-in for LiveKit's capture samples dispatcher: while sinks are registered it records the
// microphone with AudioRecord (48 kHz mono 16-bit, 10 ms blocks, as WebRTC's capture does) and
// hands each block to the sinks.
package com.livekit.reactnative.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CopyOnWriteArrayList;
import org.webrtc.AudioTrackSink;

public final class AudioRecordSamplesDispatcher {
  private static final int RATE = 48000, FRAMES = RATE / 100;
  private final CopyOnWriteArrayList<AudioTrackSink> sinks = new CopyOnWriteArrayList<>();
  private volatile Thread capture;
  public volatile AudioType audioType = new AudioType.CommunicationAudioType();

  public synchronized void registerSink(AudioTrackSink sink) {
    sinks.addIfAbsent(sink);
    if (capture == null) {
      capture = new Thread(this::record, "audio-record");
      capture.setDaemon(true);
      capture.start();
    }
  }

  public synchronized void unregisterSink(AudioTrackSink sink) {
    sinks.remove(sink);
    if (sinks.isEmpty()) capture = null;
  }

  /**
   * This stub opens its own AudioRecord, while LiveKit's dispatcher only forwards the samples
   * captured by WebRTC's audio device module.
   */
  private void record() {
    int cfg = AudioFormat.CHANNEL_IN_MONO, fmt = AudioFormat.ENCODING_PCM_16BIT;
    AudioRecord rec = new AudioRecord(audioType.audioSource, RATE, cfg, fmt,
        Math.max(AudioRecord.getMinBufferSize(RATE, cfg, fmt), FRAMES * 4));
    short[] pcm = new short[FRAMES];
    ByteBuffer block = ByteBuffer.allocateDirect(FRAMES * 2).order(ByteOrder.nativeOrder());
    try {
      rec.startRecording();
      while (capture == Thread.currentThread()) {
        int n = rec.read(pcm, 0, FRAMES);
        if (n < 0) break;
        block.asShortBuffer().put(pcm, 0, n);
        block.limit(n * 2);
        for (AudioTrackSink s : sinks) s.onData(block, 16, RATE, 1, n, System.currentTimeMillis());
        block.clear();
      }
    } finally {
      if (rec.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) rec.stop();
      rec.release();
    }
  }
}
