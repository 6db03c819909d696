// Stand-in for Expo's ExpoReactHostFactory.
package expo.modules;

import android.content.Context;
import com.facebook.react.ReactHost;
import com.facebook.react.ReactPackage;
import java.util.List;

public final class ExpoReactHostFactory {
  private ExpoReactHostFactory() {}

  public static ReactHost getDefaultReactHost(Context context, List<ReactPackage> packageList) {
    // New host per call; Expo reuses one.
    return new ReactHost(context.getApplicationContext(), packageList);
  }
}
