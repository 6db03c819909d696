package app.views;

import android.view.View;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

/**
 * Called by MergeManagerDelegate; nodes and result may be null, and the Dynamic arguments may wrap
 * null.
 */
public interface MergeManagerInterface extends ViewManagerWithGeneratedInterface {
  void setHeight(View view, Dynamic value);
  void setResult(View view, String value);
  void setX(View view, Dynamic value);
  void setY(View view, Dynamic value);
  void setNodes(View view, ReadableArray value);
  void setWidth(View view, Dynamic value);
}
