/*
 * Turns flood props into calls on the view manager held by the base delegate, cast to
 * FloodManagerInterface. The color, size and position are wrapped in DynamicFromObject, so the
 * manager reads their type itself. The opacity is unboxed from Double and narrowed to float, and
 * the result name is passed as a String or null.
 */
package app.views;

import android.view.View;

import com.facebook.react.bridge.DynamicFromObject;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Routes flood props to a FloodManagerInterface manager; unlisted names go to the base delegate.
 */
public class FloodManagerDelegate extends BaseViewManagerDelegate {
    public FloodManagerDelegate(BaseViewManager mDelegate) {
        super(mDelegate);
    }

    @Override
    public void setProperty(View view, String propertyName, Object value) {
        switch (propertyName) {
            // DynamicFromObject keeps the raw value, so whatever type the bridge sent for the
            // color reaches the manager unconverted.
            case "floodColor": {
                ((FloodManagerInterface) this.mViewManager).setFloodColor(view, new DynamicFromObject(value));
                break;
            }
            case "height": {
                ((FloodManagerInterface) this.mViewManager).setHeight(view, new DynamicFromObject(value));
                break;
            }
            case "floodOpacity": {
                ((FloodManagerInterface) this.mViewManager).setFloodOpacity(view, value == null ? 1.0f : (float) (double) value);
                break;
            }
            case "result": {
                ((FloodManagerInterface) this.mViewManager).setResult(view, value == null ? null : (String) value);
                break;
            }
            case "x": {
                ((FloodManagerInterface) this.mViewManager).setX(view, new DynamicFromObject(value));
                break;
            }
            case "y": {
                ((FloodManagerInterface) this.mViewManager).setY(view, new DynamicFromObject(value));
                break;
            }
            case "width": {
                ((FloodManagerInterface) this.mViewManager).setWidth(view, new DynamicFromObject(value));
                break;
            }
            default: {
                super.setProperty(view, propertyName, value);
            }
        }
    }
}
