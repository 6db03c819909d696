package views;

import android.view.View;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

/**
 * Implemented by InkBlurViewManager; blurRadius is 0 when cleared.
 */
public interface BlurViewDelegate<T extends View> extends ViewManagerWithGeneratedInterface {
    void setBlurRadius(T view, double value);
}
