/*
 * Maps each prop name that React Native sets on an animated view to the matching typed setter of
 * the wrapped manager, unboxing numbers and booleans and passing strings through. A cleared prop
 * arrives as null and becomes 0.0 for numbers and false for booleans, while string props pass null
 * on. Any name not listed goes to the base delegate, so standard view props still apply.
 */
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

    /**
     * Names are matched by exact, case-sensitive String equality, and a null name throws
     * NullPointerException at the switch. A number prop that arrives as anything other than a
     * Double, such as an Integer, throws ClassCastException at the cast.
     */
    @Override
    public void setProperty(T view, String propName, Object value) {
        switch (propName) {
            case "progress":
            mViewManager.setProgress(view, value != null ? ((Double) value).doubleValue() : 0.0);
            break;
            case "bindReleaseMs":
            mViewManager.setBindReleaseMs(view, value != null ? ((Double) value).doubleValue() : 0.0);
            break;
            // progressBind and progressBind2 are cast straight to String, so a cleared prop
            // reaches the setter as null with no default.
            case "progressBind":
            mViewManager.setProgressBind(view, (String) value);
            break;
            case "progressBind2":
            mViewManager.setProgressBind2(view, (String) value);
            break;
            case "bindRadius":
            mViewManager.setBindRadius(view, value != null ? ((Double) value).doubleValue() : 0.0);
            break;
            case "bindInMin":
            mViewManager.setBindInMin(view, value != null ? ((Double) value).doubleValue() : 0.0);
            break;
            case "bindInMax":
            mViewManager.setBindInMax(view, value != null ? ((Double) value).doubleValue() : 0.0);
            break;
            case "bindCx":
            mViewManager.setBindCx(view, value != null ? ((Double) value).doubleValue() : 0.0);
            break;
            case "bindCy":
            mViewManager.setBindCy(view, value != null ? ((Double) value).doubleValue() : 0.0);
            break;
            case "bindSnap":
            mViewManager.setBindSnap(view, value != null ? ((Boolean) value).booleanValue() : false);
            break;
            case "bindSelfCenter":
            mViewManager.setBindSelfCenter(view, value != null ? ((Boolean) value).booleanValue() : false);
            break;
            case "animConfig":
            mViewManager.setAnimConfig(view, (String) value);
            break;
            case "animateMount":
            mViewManager.setAnimateMount(view, value != null ? ((Boolean) value).booleanValue() : false);
            break;
            case "valueOut":
            mViewManager.setValueOut(view, (String) value);
            break;
            // Unmatched names, including the standard view props, are handled by
            // BaseViewManagerDelegate.
            default:
            super.setProperty(view, propName, value);
            break;
        }
    }
}
