// Stand-in for React Native's ReactApplicationContext.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
  public ReactApplicationContext(Context base) { super(base.getApplicationContext(), null); }

  /** The host registers each module its packages create, under its JS name, and starts the instance. */
  public void addNativeModule(NativeModule module) {
    synchronized (instance.modules) { instance.modules.put(module.getName(), module); }
  }

  public java.util.List<NativeModule> getNativeModules() {
    synchronized (instance.modules) { return new java.util.ArrayList<>(instance.modules.values()); }
  }

  public void setActive(boolean active) { instance.active = active; }
}
