/*
 * The generic bounds make the wrapped manager both a BaseViewManager for T and an
 * InkBindManagerInterface, so mViewManager calls setBindings with no cast.
 */
package app.views;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Routes bindings to an InkBindManagerInterface manager, null passed through; other names go to the
 * base delegate.
 */
public class InkBindManagerDelegate<T extends View, U extends BaseViewManager<T, ?> & InkBindManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {

    public InkBindManagerDelegate(U delegate) {
        super(delegate);
    }

    @Override
    public void setProperty(T view, String name, @Nullable Object value) {
        switch (name) {
            case "bindings":
                // A non-String value throws ClassCastException, and null is passed on as null,
                // just as a plain cast would pass it.
                mViewManager.setBindings(view, value == null ? null : (String) value);
                break;
            default:
                super.setProperty(view, name, value);
                break;
        }
    }
}
