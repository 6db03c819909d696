/*
 * Maps four layer-list prop names to typed setters on the wrapped manager and substitutes a
 * default when the value is null, so a cleared prop resets the view instead of keeping its last
 * value.
 */
package app.views;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Routes layer-list props to an InkLayerListManagerInterface manager; other names go to the base
 * delegate.
 */
public class InkLayerListManagerDelegate<T extends View, U extends BaseViewManager<T, ?> & InkLayerListManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {

    public InkLayerListManagerDelegate(U delegate) {
        super(delegate);
    }

    @Override
    public void setProperty(T view, String name, @Nullable Object value) {
        switch (name) {
            case "bind":
                // bind and seedJson reach their setters as null when cleared, so setBind and
                // setSeedJson must accept null.
                mViewManager.setBind(view, value == null ? null : (String) value);
                break;
            case "rowHeight":
                // Numbers must arrive boxed as Double, because the unboxing cast throws
                // ClassCastException for an Integer. A null rowHeight becomes 0.0.
                mViewManager.setRowHeight(view, value == null ? 0.0 : (double) value);
                break;
            case "indentWidth":
                mViewManager.setIndentWidth(view, value == null ? 0.0 : (double) value);
                break;
            case "seedJson":
                mViewManager.setSeedJson(view, value == null ? null : (String) value);
                break;
            default:
                super.setProperty(view, name, value);
                break;
        }
    }
}
