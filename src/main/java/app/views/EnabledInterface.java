package app.views;

import android.view.View;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

/**
 * enabled is false whenever EnabledViewManager receives a null prop.
 */
public interface EnabledInterface extends ViewManagerWithGeneratedInterface {
    public void setEnabled(View view, boolean enabled);
}
