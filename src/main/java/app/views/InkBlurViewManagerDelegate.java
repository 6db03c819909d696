/*
 * The generic bounds make the wrapped manager both a BaseViewManager for T and an
 * InkBlurViewManagerInterface, so mViewManager calls setBlurRadius with no cast.
 */
package app.views;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Routes blurRadius to an InkBlurViewManagerInterface manager; other names go to the base delegate.
 */
public class InkBlurViewManagerDelegate<T extends View, U extends BaseViewManager<T, ?> & InkBlurViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {

    public InkBlurViewManagerDelegate(U delegate) {
        super(delegate);
    }

    @Override
    public void setProperty(T view, String name, @Nullable Object value) {
        switch (name) {
            case "blurRadius":
                // The cast unboxes a Double, so an Integer or any other type throws
                // ClassCastException. Null gives 0.0, the same as an explicit 0.
                mViewManager.setBlurRadius(view, value == null ? 0.0 : (double) value);
                break;
            default:
                super.setProperty(view, name, value);
                break;
        }
    }
}
