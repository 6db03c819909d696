// Stand-in for LiveKit's audio types: the microphone source each one records from.
package com.livekit.reactnative.audio;

import android.media.MediaRecorder;

public abstract class AudioType {
  final int audioSource;

  AudioType(int audioSource) { this.audioSource = audioSource; }

  public static class CommunicationAudioType extends AudioType {
    public CommunicationAudioType() { super(MediaRecorder.AudioSource.VOICE_COMMUNICATION); }
  }
}
