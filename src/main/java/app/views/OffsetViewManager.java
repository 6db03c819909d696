package app.views;

import android.view.View;

import com.facebook.react.bridge.DynamicFromObject;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Routes offset props to an OffsetInterface manager; unlisted names go to the base delegate.
 */
public class OffsetViewManager extends BaseViewManagerDelegate {
    public OffsetViewManager(BaseViewManager mDelegate) {
        super(mDelegate);
    }

    @Override
    public void setProperty(View view, String propertyName, Object value) {
        switch (propertyName) {
            case "height": {
                ((OffsetInterface) this.mViewManager).setHeight(view, new DynamicFromObject(value));
                break;
            }
            case "result": {
                ((OffsetInterface) this.mViewManager).setResult(view, value != null ? (String) value : null);
                break;
            }
            case "x": {
                ((OffsetInterface) this.mViewManager).setX(view, new DynamicFromObject(value));
                break;
            }
            case "y": {
                ((OffsetInterface) this.mViewManager).setY(view, new DynamicFromObject(value));
                break;
            }
            // dx and dy are wrapped as Dynamic like x, y, width and height, so the setter decides
            // how to read them, including null.
            case "dx": {
                ((OffsetInterface) this.mViewManager).setDx(view, new DynamicFromObject(value));
                break;
            }
            case "dy": {
                ((OffsetInterface) this.mViewManager).setDy(view, new DynamicFromObject(value));
                break;
            }
            // in1 and result pass null through unchanged.
            case "in1": {
                ((OffsetInterface) this.mViewManager).setIn1(view, value != null ? (String) value : null);
                break;
            }
            case "width": {
                ((OffsetInterface) this.mViewManager).setWidth(view, new DynamicFromObject(value));
                break;
            }
            default: {
                super.setProperty(view, propertyName, value);
            }
        }
    }
}
