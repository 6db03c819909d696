/*
 * Maps shadow props on a view to the wrapped manager's setters. A cleared number prop becomes 0.0,
 * a cleared shadowColor stays null, and any other name goes to the base delegate.
 */
package app.views;

import android.view.View;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Routes shadow props to a manager implementing InkShadowManagerInterface; any other manager type
 * throws ClassCastException.
 */
public class InkShadowManagerDelegate<T extends View, U extends BaseViewManager<T, ?> & InkShadowManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
    public InkShadowManagerDelegate(U mDelegate) {
        super(mDelegate);
    }

    /**
     * Each case has its own braces, so the cases share no local variables. A numeric prop must
     * arrive as a Double, or the cast throws ClassCastException.
     */
    @Override
    public void setProperty(T view, String propertyName, Object value) {
        switch (propertyName) {
            case "shadowColor": {
                mViewManager.setShadowColor(
                        view, value == null ? null : (String) value);
                break;
            }
            case "offsetX": {
                mViewManager.setOffsetX(view, value != null ? (double) value : 0.0d);
                break;
            }
            case "offsetY": {
                mViewManager.setOffsetY(view, value != null ? (double) value : 0.0d);
                break;
            }
            case "blurRadius": {
                mViewManager.setBlurRadius(view, value != null ? (double) value : 0.0d);
                break;
            }
            case "shadowOpacity": {
                mViewManager.setShadowOpacity(view, value != null ? (double) value : 0.0d);
                break;
            }
            case "cornerRadius": {
                mViewManager.setCornerRadius(view, value != null ? (double) value : 0.0d);
                break;
            }
            // Because this is the last branch, default needs no break to stop fall-through.
            default: {
                super.setProperty(view, propertyName, value);
            }
        }
    }
}
