/*
 * Passes the enabled prop on to the wrapped manager as a primitive boolean.
 */
package app.views;

import android.view.View;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Forwards enabled to an InkSurfaceManagerInterface manager; other names go to the base delegate.
 */
public class InkSurfaceManagerDelegate<T extends View, U extends BaseViewManager<T, ?> & InkSurfaceManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
    public InkSurfaceManagerDelegate(U mDelegate) {
        super(mDelegate);
    }

    /**
     * The cast unboxes a Boolean, and a value of any other type throws ClassCastException. A name
     * other than enabled goes to the base delegate unchanged.
     */
    @Override
    public void setProperty(T view, String propertyName, Object value) {
        switch (propertyName) {
            case "enabled": {
                mViewManager.setEnabled(view, value == null ? false : (boolean) value);
                break;
            }
            default: {
                super.setProperty(view, propertyName, value);
            }
        }
    }
}
