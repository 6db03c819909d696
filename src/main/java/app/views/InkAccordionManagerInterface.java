package app.views;

import android.view.View;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

/**
 * InkAccordionManagerDelegate calls this interface. setAxis can receive null, but setDurationMs
 * never does.
 */
public interface InkAccordionManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
   void setAxis(T view, String value);

   void setDurationMs(T view, double value);
}
