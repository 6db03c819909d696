// Stand-in for LiveKit's React Native entry point: the audio setup and the microphone samples dispatcher.
package com.livekit.reactnative;

import android.content.Context;
import com.livekit.reactnative.audio.AudioRecordSamplesDispatcher;
import com.livekit.reactnative.audio.AudioType;

public final class LiveKitReactNative {
  public static final AudioRecordSamplesDispatcher audioRecordSamplesDispatcher = new AudioRecordSamplesDispatcher();

  private LiveKitReactNative() {}

  public static void setup(Context context, AudioType audioType) {
    audioRecordSamplesDispatcher.audioType = audioType;
  }
}
