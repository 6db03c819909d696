/*
 * Declares the two setters a safe-area view manager must provide: an edges map and an inset type
 * string.
 */
package app.views;

import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface SafeAreaViewManagerInterface extends ViewManagerWithGeneratedInterface {
   void setEdges(View view, ReadableMap value);

   void setInsetType(View view, String value);
}
