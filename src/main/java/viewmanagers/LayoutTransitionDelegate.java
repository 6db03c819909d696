package viewmanagers;

import android.view.View;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

/**
 * Implemented by InkLayoutTransitionManager; durationMs is 0 when cleared.
 */
public interface LayoutTransitionDelegate<T extends View> extends ViewManagerWithGeneratedInterface {
    void setDurationMs(T view, double value);
}
