package app.views;

import android.view.View;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

/**
 * Implemented by InkBindManager; bindings may be null.
 */
public interface InkBindManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
    void setBindings(T view, String value);
}
