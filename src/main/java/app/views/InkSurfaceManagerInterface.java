package app.views;

import android.view.View;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

/**
 * enabled is false whenever InkSurfaceManagerDelegate receives a null prop.
 */
public interface InkSurfaceManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
    public void setEnabled(T view, boolean enabled);
}
