/*
 * Sends each incoming color-matrix prop to the matching setter on the view manager held by the
 * base delegate, after casting that manager to ColorMatrixManagerInterface. Size and position are
 * wrapped in DynamicFromObject, the values list is passed as a ReadableArray, and the strings go
 * through as they are, null included.
 */
package app.views;

import android.view.View;

import com.facebook.react.bridge.DynamicFromObject;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Routes color-matrix props to a ColorMatrixManagerInterface manager; unlisted names go to the base
 * delegate.
 */
public class ColorMatrixManagerDelegate extends BaseViewManagerDelegate {
    /**
     * The manager given here becomes mViewManager in the base class, and every case below casts
     * it.
     */
    public ColorMatrixManagerDelegate(BaseViewManager mDelegate) {
        super(mDelegate);
    }

    @Override
    public void setProperty(View view, String propertyName, Object value) {
        switch (propertyName) {
            case "height": {
                ((ColorMatrixManagerInterface) this.mViewManager).setHeight(view, new DynamicFromObject(value));
                break;
            }
            case "result": {
                ((ColorMatrixManagerInterface) this.mViewManager).setResult(view, value != null ? (String) value : null);
                break;
            }
            // A cleared prop arrives as null and is passed on as a null array. Any value that is
            // not a ReadableArray throws ClassCastException.
            case "values": {
                ((ColorMatrixManagerInterface) this.mViewManager).setValues(view, (ReadableArray) value);
                break;
            }
            case "x": {
                ((ColorMatrixManagerInterface) this.mViewManager).setX(view, new DynamicFromObject(value));
                break;
            }
            case "y": {
                ((ColorMatrixManagerInterface) this.mViewManager).setY(view, new DynamicFromObject(value));
                break;
            }
            case "in1": {
                ((ColorMatrixManagerInterface) this.mViewManager).setIn1(view, value != null ? (String) value : null);
                break;
            }
            // Casting null to String yields null, so this case behaves like the null-checked
            // string cases above.
            case "type": {
                ((ColorMatrixManagerInterface) this.mViewManager).setType(view, (String) value);
                break;
            }
            case "width": {
                ((ColorMatrixManagerInterface) this.mViewManager).setWidth(view, new DynamicFromObject(value));
                break;
            }
            default: {
                super.setProperty(view, propertyName, value);
            }
        }
    }
}
