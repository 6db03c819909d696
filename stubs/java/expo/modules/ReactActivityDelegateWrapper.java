// Stand-in for Expo's ReactActivityDelegateWrapper: hands each call to the delegate it wraps.
package expo.modules;

import android.content.Intent;
import android.os.Bundle;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactHost;
import com.facebook.react.ReactRootView;

public class ReactActivityDelegateWrapper extends ReactActivityDelegate {
  private final ReactActivityDelegate delegate;

  public ReactActivityDelegateWrapper(ReactActivity activity, boolean isNewArchitectureEnabled, ReactActivityDelegate delegate) {
    super(activity, delegate.getMainComponentName());
    this.delegate = delegate;
  }

  @Override public ReactHost getReactHost() { return delegate.getReactHost(); }

  @Override public ReactRootView getReactRootView() { return delegate.getReactRootView(); }

  /**
   * Only forwards; Expo's wrapper also runs its modules' activity lifecycle listeners here and on
   * resume, pause and destroy.
   */
  @Override public void onCreate(Bundle savedInstanceState) { delegate.onCreate(savedInstanceState); }

  @Override public void onResume() { delegate.onResume(); }

  @Override public void onPause() { delegate.onPause(); }

  @Override public void onDestroy() { delegate.onDestroy(); }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { delegate.onActivityResult(requestCode, resultCode, data); }

  @Override public void onNewIntent(Intent intent) { delegate.onNewIntent(intent); }
}
