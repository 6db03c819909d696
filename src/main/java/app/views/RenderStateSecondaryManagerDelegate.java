/*
 * Converts render-state props to primitive arguments for the manager cast to
 * RenderStateSecondaryManagerInterface.
 */
package app.views;

import android.view.View;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Mirrors RenderStateManagerDelegate but casts to RenderStateSecondaryManagerInterface, so the
 * manager must implement that interface.
 */
public class RenderStateSecondaryManagerDelegate extends BaseViewManagerDelegate {
    public RenderStateSecondaryManagerDelegate(BaseViewManager mDelegate) {
        super(mDelegate);
    }

    @Override
    public void setProperty(View view, String propertyName, Object value) {
        switch (propertyName) {
            case "renderState": {
                ((RenderStateSecondaryManagerInterface) this.mViewManager).setRenderState(view, value != null ? (int) (double) value : 0);
                break;
            }
            case "initialHidden": {
                ((RenderStateSecondaryManagerInterface) this.mViewManager).setInitialHidden(view, value != null ? (boolean) value : false);
                break;
            }
            case "removeClippedSubviews": {
                ((RenderStateSecondaryManagerInterface) this.mViewManager).setRemoveClippedSubviews(view, value != null ? (boolean) value : false);
                break;
            }
            default: {
                super.setProperty(view, propertyName, value);
            }
        }
    }
}
