/*
 * Converts the durationMs prop to a primitive double for the transition manager; the setter cannot
 * take null, so a cleared duration is passed as 0.0.
 */
package app.views;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Routes durationMs to an InkLayoutTransitionManagerInterface manager; other names go to the base
 * delegate.
 */
public class InkLayoutTransitionManagerDelegate<T extends View, U extends BaseViewManager<T, ?> & InkLayoutTransitionManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {

    public InkLayoutTransitionManagerDelegate(U delegate) {
        super(delegate);
    }

    @Override
    public void setProperty(T view, String name, @Nullable Object value) {
        switch (name) {
            case "durationMs":
                // Only a Double unboxes here; any other Number type throws ClassCastException
                // before setDurationMs runs.
                mViewManager.setDurationMs(view, value == null ? 0.0 : (double) value);
                break;
            default:
                super.setProperty(view, name, value);
                break;
        }
    }
}
