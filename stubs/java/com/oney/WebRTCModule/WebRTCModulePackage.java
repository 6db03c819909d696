// Stand-in for react-native-webrtc's package, as autolinking lists it.
package com.oney.WebRTCModule;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import java.util.Collections;
import java.util.List;

public class WebRTCModulePackage implements ReactPackage {
  @Override public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Collections.singletonList(new WebRTCModule(reactContext));
  }

  @Override public List<ViewManager<?, ?>> createViewManagers(ReactApplicationContext reactContext) {
    // No view managers; react-native-webrtc's package registers its RTCView manager.
    return Collections.emptyList();
  }
}
