package app.views;

import android.view.View;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

/**
 * Each setter may receive null when CommandViewManager sees a cleared prop.
 */
public interface CommandInterface extends ViewManagerWithGeneratedInterface {
    public void setCommand(View view, String Command);
    public void setConfig(View view, String Config);
    public void setValueOut(View view, String ValueOut);
}
