/*
 * Feeds swatch geometry and binding props from React Native into the wrapped manager. Radius,
 * angle and size props are unboxed as doubles, while revealBind, pressed and segments are passed
 * as strings. A cleared number becomes 0 and a cleared string becomes null.
 */
package app.views;

import android.view.View;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Routes swatch props to an InkSwatchesManagerInterface manager; any other name goes to the base
 * delegate.
 */
public class InkSwatchesManagerDelegate<T extends View, U extends BaseViewManager<T, ?> & InkSwatchesManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
    public InkSwatchesManagerDelegate(U mDelegate) {
        super(mDelegate);
    }

    /**
     * Cases are matched by exact name. Each number prop must arrive as a Double, or the cast
     * throws ClassCastException.
     */
    @Override
    public void setProperty(T view, String propertyName, Object value) {
        switch (propertyName) {
            // startAngle and endAngle are applied by separate calls, each as its own prop arrives,
            // so the manager can see one angle updated before the other.
            case "startAngle": {
                mViewManager.setStartAngle(view, value != null ? (double) value : 0);
                break;
            }
            case "swatchSize": {
                mViewManager.setSwatchSize(view, value != null ? (double) value : 0);
                break;
            }
            case "revealBind": {
                mViewManager.setRevealBind(view, value != null ? (String) value : null);
                break;
            }
            case "innerRadius": {
                mViewManager.setInnerRadius(view, value != null ? (double) value : 0);
                break;
            }
            case "pressed": {
                mViewManager.setPressed(view, value != null ? (String) value : null);
                break;
            }
            case "segments": {
                mViewManager.setSegments(view, value != null ? (String) value : null);
                break;
            }
            case "endAngle": {
                mViewManager.setEndAngle(view, value != null ? (double) value : 0);
                break;
            }
            case "outerRadius": {
                mViewManager.setOuterRadius(view, value != null ? (double) value : 0);
                break;
            }
            // Unlisted names go to BaseViewManagerDelegate.
            default: {
                super.setProperty(view, propertyName, value);
            }
        }
    }
}
