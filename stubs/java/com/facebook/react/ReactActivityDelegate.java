// Stand-in for React Native's ReactActivityDelegate: starts the host and shows the app's root view.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ReactActivityDelegate {
  private final Activity activity;
  private final String mainComponentName;
  private ReactRootView rootView;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    this.activity = activity;
    this.mainComponentName = mainComponentName;
  }

  public String getMainComponentName() { return mainComponentName; }

  public ReactHost getReactHost() { return ((ReactApplication) activity.getApplication()).getReactHost(); }

  public ReactRootView getReactRootView() { return rootView; }

  public void onCreate(Bundle savedInstanceState) {
    getReactHost().start();
    getReactHost().onHostResume(activity);
    // Unlike React Native, no component is started in this root view.
    rootView = new ReactRootView(activity);
    activity.setContentView(rootView);
  }

  public void onResume() { getReactHost().onHostResume(activity); }

  /**
   * This is empty here, while React Native's delegate tells the host of the pause.
   */
  public void onPause() {}

  public void onDestroy() { getReactHost().onHostDestroy(activity); }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    getReactHost().onActivityResult(activity, requestCode, resultCode, data);
  }

  public void onNewIntent(Intent intent) { getReactHost().onNewIntent(activity, intent); }
}
