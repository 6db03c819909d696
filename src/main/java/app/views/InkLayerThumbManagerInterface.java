package app.views;

import android.view.View;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

/**
 * Implemented by InkLayerThumbManager; layerId is 0 when cleared.
 */
public interface InkLayerThumbManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
    void setLayerId(T view, double value);
}
