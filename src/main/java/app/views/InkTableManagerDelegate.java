/*
 * Hands the columns prop to the wrapped manager's setColumns, as a string or as null.
 */
package app.views;

import android.view.View;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Forwards columns to an InkTableManagerInterface manager; other names go to the base delegate.
 */
public class InkTableManagerDelegate<T extends View, U extends BaseViewManager<T, ?> & InkTableManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
    public InkTableManagerDelegate(U mDelegate) {
        super(mDelegate);
    }

    /**
     * A columns value that is not a String throws ClassCastException, and a null value reaches
     * setColumns as null. Any other name goes to BaseViewManagerDelegate.
     */
    @Override
    public void setProperty(T view, String propertyName, Object value) {
        switch (propertyName) {
            case "columns": {
                mViewManager.setColumns(view, value == null ? null : (String) value);
                break;
            }
            default: {
                super.setProperty(view, propertyName, value);
            }
        }
    }
}
