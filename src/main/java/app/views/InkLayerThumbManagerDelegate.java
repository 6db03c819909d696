/*
 * Unboxes the layerId prop to a primitive double before calling the manager, so a cleared layerId
 * of null reaches setLayerId as 0.0.
 */
package app.views;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Routes layerId to an InkLayerThumbManagerInterface manager; other names go to the base delegate.
 */
public class InkLayerThumbManagerDelegate<T extends View, U extends BaseViewManager<T, ?> & InkLayerThumbManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {

    public InkLayerThumbManagerDelegate(U delegate) {
        super(delegate);
    }

    @Override
    public void setProperty(T view, String name, @Nullable Object value) {
        switch (name) {
            case "layerId":
                // The cast requires a boxed Double, so a layerId sent as an Integer throws
                // ClassCastException here and never reaches the setter.
                mViewManager.setLayerId(view, value == null ? 0.0 : (double) value);
                break;
            default:
                super.setProperty(view, name, value);
                break;
        }
    }
}
