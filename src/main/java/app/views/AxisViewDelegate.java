package app.views;

import android.view.View;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

/**
 * AxisViewManager casts to this interface. setAxis can receive null, but setDurationMs never does.
 */
public interface AxisViewDelegate<T extends View> extends ViewManagerWithGeneratedInterface {
   void setAxis(T view, String value);

   void setDurationMs(T view, double value);
}
