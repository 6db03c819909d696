package app.views;

import android.view.View;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Routes pie-chart props to a PieChartInterface manager; any other name goes to the base delegate.
 */
public class PieChartViewManager<T extends View, U extends BaseViewManager<T, ?> & PieChartInterface<T>> extends BaseViewManagerDelegate<T, U> {
    public PieChartViewManager(U mDelegate) {
        super(mDelegate);
    }

    @Override
    public void setProperty(T view, String propertyName, Object value) {
        switch (propertyName) {
            // Numbers must be Double, and an Integer would throw ClassCastException. A cleared
            // angle, size or radius becomes 0.
            case "startAngle": {
                ((PieChartInterface) this.mViewManager).setStartAngle(view, value != null ? (double) value : 0);
                break;
            }
            case "swatchSize": {
                ((PieChartInterface) this.mViewManager).setSwatchSize(view, value != null ? (double) value : 0);
                break;
            }
            // The string props pass null through, so setRevealBind, setPressed and setSegments
            // must accept null.
            case "revealBind": {
                ((PieChartInterface) this.mViewManager).setRevealBind(view, value != null ? (String) value : null);
                break;
            }
            case "innerRadius": {
                ((PieChartInterface) this.mViewManager).setInnerRadius(view, value != null ? (double) value : 0);
                break;
            }
            case "pressed": {
                ((PieChartInterface) this.mViewManager).setPressed(view, value != null ? (String) value : null);
                break;
            }
            case "segments": {
                ((PieChartInterface) this.mViewManager).setSegments(view, value != null ? (String) value : null);
                break;
            }
            case "endAngle": {
                ((PieChartInterface) this.mViewManager).setEndAngle(view, value != null ? (double) value : 0);
                break;
            }
            case "outerRadius": {
                ((PieChartInterface) this.mViewManager).setOuterRadius(view, value != null ? (double) value : 0);
                break;
            }
            default: {
                super.setProperty(view, propertyName, value);
            }
        }
    }
}
