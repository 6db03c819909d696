package app.views;

import android.view.View;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

/**
 * Implemented by InkLayoutTransitionManager; durationMs is 0 when cleared.
 */
public interface InkLayoutTransitionManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
    void setDurationMs(T view, double value);
}
