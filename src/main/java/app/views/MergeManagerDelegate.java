/*
 * Passes merge props to the view manager held by the base delegate, cast to MergeManagerInterface.
 * Geometry is wrapped in DynamicFromObject, and the result name is a String or null. The nodes
 * list is passed on as the same ReadableArray object the bridge supplied.
 */
package app.views;

import android.view.View;

import com.facebook.react.bridge.DynamicFromObject;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Routes merge props to a MergeManagerInterface manager; unlisted names go to the base delegate.
 */
public class MergeManagerDelegate extends BaseViewManagerDelegate {
    public MergeManagerDelegate(BaseViewManager mDelegate) {
        super(mDelegate);
    }

    @Override
    public void setProperty(View view, String propertyName, Object value) {
        switch (propertyName) {
            // DynamicFromObject wraps null too, so a cleared height still reaches setHeight as a
            // Dynamic and not as a null reference.
            case "height": {
                ((MergeManagerInterface) this.mViewManager).setHeight(view, new DynamicFromObject(value));
                break;
            }
            case "result": {
                ((MergeManagerInterface) this.mViewManager).setResult(view, value == null ? null : (String) value);
                break;
            }
            case "x": {
                ((MergeManagerInterface) this.mViewManager).setX(view, new DynamicFromObject(value));
                break;
            }
            case "y": {
                ((MergeManagerInterface) this.mViewManager).setY(view, new DynamicFromObject(value));
                break;
            }
            // Only a ReadableArray or null is accepted. Any other value, such as a single String,
            // throws ClassCastException before the manager is called.
            case "nodes": {
                ((MergeManagerInterface) this.mViewManager).setNodes(view, (ReadableArray) value);
                break;
            }
            case "width": {
                ((MergeManagerInterface) this.mViewManager).setWidth(view, new DynamicFromObject(value));
                break;
            }
            default: {
                super.setProperty(view, propertyName, value);
            }
        }
    }
}
