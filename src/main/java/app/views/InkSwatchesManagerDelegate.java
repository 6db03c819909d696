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

    @Override
    public void setProperty(T view, String propertyName, Object value) {
        switch (propertyName) {
            // Numbers must be Double, and an Integer would throw ClassCastException. A cleared
            // angle, size or radius becomes 0.
            case "startAngle": {
                ((InkSwatchesManagerInterface) this.mViewManager).setStartAngle(view, value != null ? (double) value : 0);
                break;
            }
            case "swatchSize": {
                ((InkSwatchesManagerInterface) this.mViewManager).setSwatchSize(view, value != null ? (double) value : 0);
                break;
            }
            // The string props pass null through, so setRevealBind, setPressed and setSegments
            // must accept null.
            case "revealBind": {
                ((InkSwatchesManagerInterface) this.mViewManager).setRevealBind(view, value != null ? (String) value : null);
                break;
            }
            case "innerRadius": {
                ((InkSwatchesManagerInterface) this.mViewManager).setInnerRadius(view, value != null ? (double) value : 0);
                break;
            }
            case "pressed": {
                ((InkSwatchesManagerInterface) this.mViewManager).setPressed(view, value != null ? (String) value : null);
                break;
            }
            case "segments": {
                ((InkSwatchesManagerInterface) this.mViewManager).setSegments(view, value != null ? (String) value : null);
                break;
            }
            case "endAngle": {
                ((InkSwatchesManagerInterface) this.mViewManager).setEndAngle(view, value != null ? (double) value : 0);
                break;
            }
            case "outerRadius": {
                ((InkSwatchesManagerInterface) this.mViewManager).setOuterRadius(view, value != null ? (double) value : 0);
                break;
            }
            default: {
                super.setProperty(view, propertyName, value);
            }
        }
    }
}
