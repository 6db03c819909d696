package app.views;

import android.view.View;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

/**
 * Implemented by InkLayerListManager; numbers are 0 when cleared, strings may be null.
 */
public interface InkLayerListManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
    void setBind(T view, String value);
    void setRowHeight(T view, double value);
    void setIndentWidth(T view, double value);
    void setSeedJson(T view, String value);
}
