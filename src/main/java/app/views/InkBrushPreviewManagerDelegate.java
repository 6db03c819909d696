/*
 * The generic bounds make the wrapped manager both a BaseViewManager for T and an
 * InkBrushPreviewManagerInterface, so mViewManager calls setBrushId with no cast.
 */
package app.views;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Routes brushId to an InkBrushPreviewManagerInterface manager, null passed through; other names go
 * to the base delegate.
 */
public class InkBrushPreviewManagerDelegate<T extends View, U extends BaseViewManager<T, ?> & InkBrushPreviewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {

    public InkBrushPreviewManagerDelegate(U delegate) {
        super(delegate);
    }

    @Override
    public void setProperty(T view, String name, @Nullable Object value) {
        switch (name) {
            case "brushId":
                // Null is passed on as null, and a non-String value throws ClassCastException, so
                // brushId must arrive as a string.
                mViewManager.setBrushId(view, value == null ? null : (String) value);
                break;
            default:
                super.setProperty(view, name, value);
                break;
        }
    }
}
