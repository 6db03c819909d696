package app.views;

import android.view.View;

import com.facebook.react.bridge.DynamicFromObject;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Routes merge props to a MergeInterface manager; unlisted names go to the base delegate.
 */
public class MergeViewManager extends BaseViewManagerDelegate {
    public MergeViewManager(BaseViewManager mDelegate) {
        super(mDelegate);
    }

    @Override
    public void setProperty(View view, String propertyName, Object value) {
        switch (propertyName) {
            // The value is wrapped even when null, so the setter must handle a null Dynamic.
            case "height": {
                ((MergeInterface) this.mViewManager).setHeight(view, new DynamicFromObject(value));
                break;
            }
            case "result": {
                ((MergeInterface) this.mViewManager).setResult(view, value == null ? null : (String) value);
                break;
            }
            case "x": {
                ((MergeInterface) this.mViewManager).setX(view, new DynamicFromObject(value));
                break;
            }
            case "y": {
                ((MergeInterface) this.mViewManager).setY(view, new DynamicFromObject(value));
                break;
            }
            // Null passes through as null; a value that is not a ReadableArray throws
            // ClassCastException.
            case "nodes": {
                ((MergeInterface) this.mViewManager).setNodes(view, (ReadableArray) value);
                break;
            }
            case "width": {
                ((MergeInterface) this.mViewManager).setWidth(view, new DynamicFromObject(value));
                break;
            }
            default: {
                super.setProperty(view, propertyName, value);
            }
        }
    }
}
