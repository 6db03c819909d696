/*
 * Routes Gaussian blur props to typed setters on the view manager kept by the base delegate, which
 * must implement GaussianBlurManagerInterface. Geometry is wrapped in DynamicFromObject, and the
 * input, result and edge-mode names go through as Strings or null. The two standard deviations are
 * unboxed from Double and narrowed to float, each from its own prop.
 */
package app.views;

import android.view.View;

import com.facebook.react.bridge.DynamicFromObject;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Routes blur props to a GaussianBlurManagerInterface manager; unlisted names go to the base
 * delegate.
 */
public class GaussianBlurManagerDelegate extends BaseViewManagerDelegate {
    public GaussianBlurManagerDelegate(BaseViewManager mDelegate) {
        super(mDelegate);
    }

    @Override
    public void setProperty(View view, String propertyName, Object value) {
        switch (propertyName) {
            case "height": {
                ((GaussianBlurManagerInterface) this.mViewManager).setHeight(view, new DynamicFromObject(value));
                break;
            }
            case "result": {
                ((GaussianBlurManagerInterface) this.mViewManager).setResult(view, value != null ? (String) value : null);
                break;
            }
            case "x": {
                ((GaussianBlurManagerInterface) this.mViewManager).setX(view, new DynamicFromObject(value));
                break;
            }
            case "y": {
                ((GaussianBlurManagerInterface) this.mViewManager).setY(view, new DynamicFromObject(value));
                break;
            }
            case "in1": {
                ((GaussianBlurManagerInterface) this.mViewManager).setIn1(view, value != null ? (String) value : null);
                break;
            }
            case "width": {
                ((GaussianBlurManagerInterface) this.mViewManager).setWidth(view, new DynamicFromObject(value));
                break;
            }
            // No null check is needed here, because (String) null is null, so a cleared edge mode
            // arrives as null.
            case "edgeMode": {
                ((GaussianBlurManagerInterface) this.mViewManager).setEdgeMode(view, (String) value);
                break;
            }
            // A cleared deviation becomes 0f. A Double such as 2.5 becomes 2.5f, while an Integer
            // throws ClassCastException at the unboxing cast.
            case "stdDeviationX": {
                ((GaussianBlurManagerInterface) this.mViewManager).setStdDeviationX(view, value != null ? (float) (double) value : 0f);
                break;
            }
            // Same conversion as stdDeviationX, applied separately to the vertical axis.
            case "stdDeviationY": {
                ((GaussianBlurManagerInterface) this.mViewManager).setStdDeviationY(view, value != null ? (float) (double) value : 0f);
                break;
            }
            default: {
                super.setProperty(view, propertyName, value);
            }
        }
    }
}
