package app.views;

import android.view.View;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

/**
 * Each setter may receive null when InkSwipeableManagerDelegate sees a cleared prop.
 */
public interface InkSwipeableManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
    public void setCommand(T view, String Command);
    public void setConfig(T view, String Config);
    public void setValueOut(T view, String ValueOut);
}
