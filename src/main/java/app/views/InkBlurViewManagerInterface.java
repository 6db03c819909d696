package app.views;

import android.view.View;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

/**
 * Implemented by InkBlurViewManager; blurRadius is 0 when cleared.
 */
public interface InkBlurViewManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
    void setBlurRadius(T view, double value);
}
