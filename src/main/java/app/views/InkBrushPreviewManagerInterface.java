package app.views;

import android.view.View;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

/**
 * Implemented by InkBrushPreviewManager; brushId may be null.
 */
public interface InkBrushPreviewManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
    void setBrushId(T view, String value);
}
