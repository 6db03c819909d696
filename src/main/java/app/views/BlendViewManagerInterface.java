/*
 * Declares the setters a blend view manager implements. Input names, mode and result name arrive
 * as Strings, and size and position as Dynamic values whose type the implementation checks.
 */
package app.views;

import android.view.View;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface BlendViewManagerInterface extends ViewManagerWithGeneratedInterface {
  void setIn1(View view, String value);
  void setIn2(View view, String value);
  void setMode(View view, String value);
  void setResult(View view, String value);
  void setWidth(View view, Dynamic value);
  void setX(View view, Dynamic value);
  void setY(View view, Dynamic value);
  void setHeight(View view, Dynamic value);
}
