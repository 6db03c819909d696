package app.views;

import android.view.View;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Forwards enabled to an EnabledInterface manager; other names go to the base delegate.
 */
public class EnabledViewManager<T extends View, U extends BaseViewManager<T, ?> & EnabledInterface<T>> extends BaseViewManagerDelegate<T, U> {
    public EnabledViewManager(U mDelegate) {
        super(mDelegate);
    }

    @Override
    public void setProperty(T view, String propertyName, Object value) {
        switch (propertyName) {
            // A cleared prop reads as false; a non-Boolean value throws ClassCastException.
            case "enabled": {
                ((EnabledInterface) this.mViewManager).setEnabled(view, value == null ? false : (boolean) value);
                break;
            }
            default: {
                super.setProperty(view, propertyName, value);
            }
        }
    }
}
