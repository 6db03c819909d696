/*
 * Routes three render-state props from a prop update to the wrapped manager through a
 * RenderStateManagerInterface cast. A cleared (null) value becomes 0 or false, so the primitive
 * setters always get a value. Any other name goes to BaseViewManagerDelegate.setProperty.
 */
package app.views;

import android.view.View;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Same dispatch as RenderStateSecondaryManagerDelegate, but it casts to
 * RenderStateManagerInterface.
 */
public class RenderStateManagerDelegate extends BaseViewManagerDelegate {
    public RenderStateManagerDelegate(BaseViewManager mDelegate) {
        super(mDelegate);
    }

    @Override
    public void setProperty(View view, String propertyName, Object value) {
        switch (propertyName) {
            // JS numbers arrive as Double, and the int cast truncates toward zero: 2.9 becomes 2
            // and -1.5 becomes -1. Null becomes 0.
            case "renderState": {
                ((RenderStateManagerInterface) this.mViewManager).setRenderState(view, value != null ? (int) (double) value : 0);
                break;
            }
            // Null becomes false, and a value that is not a Boolean throws ClassCastException when
            // unboxed.
            case "initialHidden": {
                ((RenderStateManagerInterface) this.mViewManager).setInitialHidden(view, value != null ? (boolean) value : false);
                break;
            }
            case "removeClippedSubviews": {
                ((RenderStateManagerInterface) this.mViewManager).setRemoveClippedSubviews(view, value != null ? (boolean) value : false);
                break;
            }
            // Names other than the three above, including standard view props, reach the base
            // delegate unchanged.
            default: {
                super.setProperty(view, propertyName, value);
            }
        }
    }
}
