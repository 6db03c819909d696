package app.views;

import android.view.View;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

/**
 * AxisViewManager casts to this interface. setAxis can receive null, but setDurationMs never does.
 */
public interface AxisViewDelegate extends ViewManagerWithGeneratedInterface {
   void setAxis(View view, String value);

   void setDurationMs(View view, double value);
}
