// Stand-in for React Native's ReactContext: the running instance's modules, activity and JS side.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import com.facebook.react.JsSide;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactContext extends ContextWrapper {
  /** The instance state, shared by the application context and every themed context. */
  static final class Instance {
    final Map<String, NativeModule> modules = new LinkedHashMap<>();
    final List<ActivityEventListener> listeners = new ArrayList<>();
    volatile Activity activity;
    volatile boolean active;
  }

  final Instance instance;
  private final DeviceEventManagerModule.RCTDeviceEventEmitter emitter = JsSide::deviceEvent;

  protected ReactContext(Context base, ReactContext shared) {
    super(base);
    instance = shared == null ? new Instance() : shared.instance;
  }

  public Activity getCurrentActivity() { return instance.activity; }

  public boolean hasActiveReactInstance() { return instance.active; }

  public NativeModule getNativeModule(String name) {
    synchronized (instance.modules) { return instance.modules.get(name); }
  }

  /**
   * Only DeviceEventManagerModule.RCTDeviceEventEmitter can be obtained here, and any other
   * interface fails the cast, whereas React Native gives a proxy for each registered JavaScript
   * module.
   */
  public <T> T getJSModule(Class<T> jsInterface) { return jsInterface.cast(emitter); }

  public void emitDeviceEvent(String eventName, Object args) { JsSide.deviceEvent(eventName, args); }

  public void addActivityEventListener(ActivityEventListener listener) {
    synchronized (instance.listeners) { instance.listeners.add(listener); }
  }

  private List<ActivityEventListener> listeners() {
    synchronized (instance.listeners) { return new ArrayList<>(instance.listeners); }
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    for (ActivityEventListener l : listeners()) l.onActivityResult(activity, requestCode, resultCode, data);
  }

  public void onNewIntent(Activity activity, Intent intent) {
    instance.activity = activity;
    for (ActivityEventListener l : listeners()) l.onNewIntent(intent);
  }

  /**
   * Only the activity is recorded here, while React Native also notifies its lifecycle event
   * listeners.
   */
  public void onHostResume(Activity activity) { instance.activity = activity; }

  public void onHostDestroy(Activity activity) {
    if (instance.activity == activity) instance.activity = null;
  }
}
