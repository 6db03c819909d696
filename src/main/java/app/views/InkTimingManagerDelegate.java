/*
 * Routes timing props to the wrapped manager. Easing and value go on as strings or null, target
 * and durationMs as doubles that default to 0, and animateMount as a boolean that defaults to
 * false.
 */
package app.views;

import android.view.View;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Routes animation props to an InkTimingManagerInterface manager; unlisted names go to the base
 * delegate.
 */
public class InkTimingManagerDelegate<T extends View, U extends BaseViewManager<T, ?> & InkTimingManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
    public InkTimingManagerDelegate(U mDelegate) {
        super(mDelegate);
    }

    /**
     * Each call applies exactly one prop. A number sent as anything other than a Double fails the
     * cast with ClassCastException.
     */
    @Override
    public void setProperty(T view, String propertyName, Object value) {
        switch (propertyName) {
            case "easing": {
                mViewManager.setEasing(view, value != null ? (String) value : null);
                break;
            }
            case "target": {
                mViewManager.setTarget(view, value != null ? (double) value : 0);
                break;
            }
            // Unlike target, value is a string here, and it is passed as null when cleared.
            case "value": {
                mViewManager.setValue(view, value != null ? (String) value : null);
                break;
            }
            case "animateMount": {
                mViewManager.setAnimateMount(view, value != null ? (boolean) value : false);
                break;
            }
            case "durationMs": {
                mViewManager.setDurationMs(view, value != null ? (double) value : 0);
                break;
            }
            default: {
                super.setProperty(view, propertyName, value);
            }
        }
    }
}
