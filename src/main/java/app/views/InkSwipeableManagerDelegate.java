/*
 * Passes the valueOut, config and command string props to the wrapped manager, each as its string
 * or as null when cleared. All other names go to the base delegate.
 */
package app.views;

import android.view.View;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Routes command props to an InkSwipeableManagerInterface manager; names not listed go to the base
 * delegate.
 */
public class InkSwipeableManagerDelegate<T extends View, U extends BaseViewManager<T, ?> & InkSwipeableManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
    public InkSwipeableManagerDelegate(U mDelegate) {
        super(mDelegate);
    }

    /**
     * Only strings are accepted here. A value that is not a String for one of the three names
     * throws ClassCastException at the cast.
     */
    @Override
    public void setProperty(T view, String propertyName, Object value) {
        switch (propertyName) {
            case "valueOut": {
                mViewManager.setValueOut(view, value != null ? (String) value : null);
                break;
            }
            case "config": {
                mViewManager.setConfig(view, value != null ? (String) value : null);
                break;
            }
            case "command": {
                mViewManager.setCommand(view, value != null ? (String) value : null);
                break;
            }
            // Standard view props fall through to this branch.
            default: {
                super.setProperty(view, propertyName, value);
            }
        }
    }
}
