package app.views;

import android.view.View;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Routes props to the wrapped manager. That manager must implement ProgressViewDelegate, or each
 * listed prop throws ClassCastException.
 */
public class ProgressViewManager<T extends View, U extends BaseViewManager<T, ?> & ProgressViewDelegate<T>> extends BaseViewManagerDelegate<T, U> {
    public ProgressViewManager(U delegate) {
        super(delegate);
    }

    @Override
    public void setProperty(T view, String propName, Object value) {
        // Unset numbers become 0.0 and unset booleans become false. The setters therefore cannot
        // tell an explicit 0 or false from an absent prop.
        switch (propName) {
            case "progress":
            ((ProgressViewDelegate) mViewManager).setProgress(view, value != null ? ((Double) value).doubleValue() : 0.0);
            break;
            case "bindReleaseMs":
            ((ProgressViewDelegate) mViewManager).setBindReleaseMs(view, value != null ? ((Double) value).doubleValue() : 0.0);
            break;
            case "progressBind":
            ((ProgressViewDelegate) mViewManager).setProgressBind(view, (String) value);
            break;
            case "progressBind2":
            ((ProgressViewDelegate) mViewManager).setProgressBind2(view, (String) value);
            break;
            case "bindRadius":
            ((ProgressViewDelegate) mViewManager).setBindRadius(view, value != null ? ((Double) value).doubleValue() : 0.0);
            break;
            case "bindInMin":
            ((ProgressViewDelegate) mViewManager).setBindInMin(view, value != null ? ((Double) value).doubleValue() : 0.0);
            break;
            // Both bounds default to 0.0. Leaving both unset therefore gives min equal to max.
            case "bindInMax":
            ((ProgressViewDelegate) mViewManager).setBindInMax(view, value != null ? ((Double) value).doubleValue() : 0.0);
            break;
            case "bindCx":
            ((ProgressViewDelegate) mViewManager).setBindCx(view, value != null ? ((Double) value).doubleValue() : 0.0);
            break;
            case "bindCy":
            ((ProgressViewDelegate) mViewManager).setBindCy(view, value != null ? ((Double) value).doubleValue() : 0.0);
            break;
            case "bindSnap":
            ((ProgressViewDelegate) mViewManager).setBindSnap(view, value != null ? ((Boolean) value).booleanValue() : false);
            break;
            case "bindSelfCenter":
            ((ProgressViewDelegate) mViewManager).setBindSelfCenter(view, value != null ? ((Boolean) value).booleanValue() : false);
            break;
            case "animConfig":
            ((ProgressViewDelegate) mViewManager).setAnimConfig(view, (String) value);
            break;
            case "animateMount":
            ((ProgressViewDelegate) mViewManager).setAnimateMount(view, value != null ? ((Boolean) value).booleanValue() : false);
            break;
            case "valueOut":
            ((ProgressViewDelegate) mViewManager).setValueOut(view, (String) value);
            break;
            // Any other prop goes to the base delegate.
            default:
            super.setProperty(view, propName, value);
            break;
        }
    }
}
