/*
 * Converts offset props into calls on the view manager stored by the base delegate, which must
 * implement OffsetManagerInterface. The shifts dx and dy are wrapped in DynamicFromObject like
 * size and position, which leaves the manager to read their types. The in1 and result props are
 * passed as Strings or null.
 */
package app.views;

import android.view.View;

import com.facebook.react.bridge.DynamicFromObject;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Routes offset props to an OffsetManagerInterface manager; unlisted names go to the base delegate.
 */
public class OffsetManagerDelegate extends BaseViewManagerDelegate {
    public OffsetManagerDelegate(BaseViewManager mDelegate) {
        super(mDelegate);
    }

    @Override
    public void setProperty(View view, String propertyName, Object value) {
        switch (propertyName) {
            case "height": {
                ((OffsetManagerInterface) this.mViewManager).setHeight(view, new DynamicFromObject(value));
                break;
            }
            case "result": {
                ((OffsetManagerInterface) this.mViewManager).setResult(view, value != null ? (String) value : null);
                break;
            }
            case "x": {
                ((OffsetManagerInterface) this.mViewManager).setX(view, new DynamicFromObject(value));
                break;
            }
            case "y": {
                ((OffsetManagerInterface) this.mViewManager).setY(view, new DynamicFromObject(value));
                break;
            }
            // The shifts dx and dy get the same wrapping as x and y. A cleared shift therefore
            // reaches the manager as a Dynamic wrapping null, not as zero.
            case "dx": {
                ((OffsetManagerInterface) this.mViewManager).setDx(view, new DynamicFromObject(value));
                break;
            }
            case "dy": {
                ((OffsetManagerInterface) this.mViewManager).setDy(view, new DynamicFromObject(value));
                break;
            }
            case "in1": {
                ((OffsetManagerInterface) this.mViewManager).setIn1(view, value != null ? (String) value : null);
                break;
            }
            case "width": {
                ((OffsetManagerInterface) this.mViewManager).setWidth(view, new DynamicFromObject(value));
                break;
            }
            default: {
                super.setProperty(view, propertyName, value);
            }
        }
    }
}
