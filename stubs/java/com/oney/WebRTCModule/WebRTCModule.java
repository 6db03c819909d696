// Stand-in for react-native-webrtc's native module "WebRTCModule": keeps local video tracks by id.
package com.oney.WebRTCModule;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.webrtc.MediaStreamTrack;
import org.webrtc.VideoTrack;

public class WebRTCModule extends ReactContextBaseJavaModule {
  private final Map<String, MediaStreamTrack> localTracks = new ConcurrentHashMap<>();

  public WebRTCModule(ReactApplicationContext reactContext) { super(reactContext); }

  @Override public String getName() { return "WebRTCModule"; }

  /** A local track has no peer connection (pcId -1); this stand-in has no others. */
  public MediaStreamTrack getTrack(int pcId, String trackId) { return localTracks.get(trackId); }

  /** Opens a local camera track under the given id, as getUserMedia would. */
  @ReactMethod
  public void addVideoTrack(String trackId) { localTracks.put(trackId, new VideoTrack()); }
}
