// Stand-in for React Native's ReactHost: one instance built from the packages, with every module and view manager.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactHost {
  private final Context context;
  private final List<ReactPackage> packages;
  private final Map<String, ViewManager<?, ?>> viewManagers = new LinkedHashMap<>();
  private ReactApplicationContext reactContext;

  public ReactHost(Context context, List<ReactPackage> packages) {
    this.context = context;
    this.packages = new ArrayList<>(packages);
  }

  /** Creates the instance once: every package's modules and view managers, each under its JS name. */
  public synchronized ReactApplicationContext start() {
    // Start is synchronous here and returns the context, while React Native's ReactHost starts the
    // instance asynchronously and returns a task.
    if (reactContext != null) return reactContext;
    ReactApplicationContext ctx = new ReactApplicationContext(context);
    for (ReactPackage p : packages) {
      for (NativeModule m : p.createNativeModules(ctx)) ctx.addNativeModule(m);
      for (ViewManager<?, ?> vm : p.createViewManagers(ctx)) viewManagers.put(vm.getName(), vm);
    }
    reactContext = ctx;
    for (NativeModule m : ctx.getNativeModules()) m.initialize();
    ctx.setActive(true);
    return ctx;
  }

  public synchronized ReactApplicationContext getCurrentReactContext() { return reactContext; }

  public synchronized ViewManager<?, ?> getViewManager(String name) { return viewManagers.get(name); }

  public void onHostResume(Activity activity) {
    ReactApplicationContext ctx = getCurrentReactContext();
    if (ctx != null) ctx.onHostResume(activity);
  }

  public void onHostDestroy(Activity activity) {
    ReactApplicationContext ctx = getCurrentReactContext();
    if (ctx != null) ctx.onHostDestroy(activity);
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    ReactApplicationContext ctx = getCurrentReactContext();
    if (ctx != null) ctx.onActivityResult(activity, requestCode, resultCode, data);
  }

  public void onNewIntent(Activity activity, Intent intent) {
    ReactApplicationContext ctx = getCurrentReactContext();
    if (ctx != null) ctx.onNewIntent(activity, intent);
  }
}
