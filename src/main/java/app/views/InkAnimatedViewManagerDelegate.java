package app.views;

import android.view.View;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Routes props to the wrapped manager. That manager must implement InkAnimatedViewManagerInterface,
 * or each listed prop throws ClassCastException.
 */
public class InkAnimatedViewManagerDelegate<T extends View, U extends BaseViewManager<T, ?> & InkAnimatedViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
    public InkAnimatedViewManagerDelegate(U delegate) {
        super(delegate);
    }

    @Override
    public void setProperty(T view, String propName, Object value) {
        // Unset numbers become 0.0 and unset booleans become false. The setters therefore cannot
        // tell an explicit 0 or false from an absent prop.
        switch (propName) {
            case "progress":
            ((InkAnimatedViewManagerInterface) mViewManager).setProgress(view, value != null ? ((Double) value).doubleValue() : 0.0);
            break;
            case "bindReleaseMs":
            ((InkAnimatedViewManagerInterface) mViewManager).setBindReleaseMs(view, value != null ? ((Double) value).doubleValue() : 0.0);
            break;
            case "progressBind":
            ((InkAnimatedViewManagerInterface) mViewManager).setProgressBind(view, (String) value);
            break;
            case "progressBind2":
            ((InkAnimatedViewManagerInterface) mViewManager).setProgressBind2(view, (String) value);
            break;
            case "bindRadius":
            ((InkAnimatedViewManagerInterface) mViewManager).setBindRadius(view, value != null ? ((Double) value).doubleValue() : 0.0);
            break;
            case "bindInMin":
            ((InkAnimatedViewManagerInterface) mViewManager).setBindInMin(view, value != null ? ((Double) value).doubleValue() : 0.0);
            break;
            // Both bounds default to 0.0. Leaving both unset therefore gives min equal to max.
            case "bindInMax":
            ((InkAnimatedViewManagerInterface) mViewManager).setBindInMax(view, value != null ? ((Double) value).doubleValue() : 0.0);
            break;
            case "bindCx":
            ((InkAnimatedViewManagerInterface) mViewManager).setBindCx(view, value != null ? ((Double) value).doubleValue() : 0.0);
            break;
            case "bindCy":
            ((InkAnimatedViewManagerInterface) mViewManager).setBindCy(view, value != null ? ((Double) value).doubleValue() : 0.0);
            break;
            case "bindSnap":
            ((InkAnimatedViewManagerInterface) mViewManager).setBindSnap(view, value != null ? ((Boolean) value).booleanValue() : false);
            break;
            case "bindSelfCenter":
            ((InkAnimatedViewManagerInterface) mViewManager).setBindSelfCenter(view, value != null ? ((Boolean) value).booleanValue() : false);
            break;
            case "animConfig":
            ((InkAnimatedViewManagerInterface) mViewManager).setAnimConfig(view, (String) value);
            break;
            case "animateMount":
            ((InkAnimatedViewManagerInterface) mViewManager).setAnimateMount(view, value != null ? ((Boolean) value).booleanValue() : false);
            break;
            case "valueOut":
            ((InkAnimatedViewManagerInterface) mViewManager).setValueOut(view, (String) value);
            break;
            // Any other prop goes to the base delegate.
            default:
            super.setProperty(view, propName, value);
            break;
        }
    }
}
