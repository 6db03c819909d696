/*
 * Sends the accordion's axis and durationMs props to the wrapped manager and hands every other
 * name to the base delegate.
 */
package app.views;

import android.view.View;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * The wrapped manager must implement InkAccordionManagerInterface.
 */
public class InkAccordionManagerDelegate<T extends View, U extends BaseViewManager<T, ?> & InkAccordionManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
    public InkAccordionManagerDelegate(U delegate) {
        super(delegate);
    }

    @Override
    public void setProperty(T view, String propName, Object value) {
        switch (propName) {
            case "axis":
            // Plain cast, so null reaches setAxis as null and a non-String throws
            // ClassCastException.
            mViewManager.setAxis(view, (String) value);
            break;
            case "durationMs":
            // Null becomes 0.0, the same as an explicit 0; a value that is not a Double throws
            // ClassCastException.
            mViewManager.setDurationMs(view, value == null ? 0.0 : ((Double) value).doubleValue());
            break;
            default:
            super.setProperty(view, propName, value);
            break;
        }
    }
}
