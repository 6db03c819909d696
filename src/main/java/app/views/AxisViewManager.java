package app.views;

import android.view.View;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * The wrapped manager must implement AxisViewDelegate, or the casts below throw
 * ClassCastException.
 */
public class AxisViewManager<T extends View, U extends BaseViewManager<T, ?> & AxisViewDelegate<T>> extends BaseViewManagerDelegate<T, U> {
    public AxisViewManager(U delegate) {
        super(delegate);
    }

    @Override
    public void setProperty(T view, String propName, Object value) {
        switch (propName) {
            case "axis":
            ((AxisViewDelegate) mViewManager).setAxis(view, (String) value);
            break;
            case "durationMs":
            ((AxisViewDelegate) mViewManager).setDurationMs(view, value == null ? 0.0 : ((Double) value).doubleValue());
            break;
            default:
            super.setProperty(view, propName, value);
            break;
        }
    }
}
