package app.views;

import android.view.View;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Routes shadow props to a manager implementing ShadowInterface; any other manager type throws
 * ClassCastException at the cast.
 */
public class ShadowViewManager<T extends View, U extends BaseViewManager<T, ?> & ShadowInterface<T>> extends BaseViewManagerDelegate<T, U> {
    public ShadowViewManager(U mDelegate) {
        super(mDelegate);
    }

    @Override
    public void setProperty(T view, String propertyName, Object value) {
        switch (propertyName) {
            // This case breaks, so the base delegate never receives shadowColor for this manager.
            case "shadowColor": {
                ((ShadowInterface) this.mViewManager).setShadowColor(
                        view, value == null ? null : (String) value);
                break;
            }
            // Numbers arrive boxed as Double, and a cleared prop arrives as null and becomes 0.0.
            case "offsetX": {
                ((ShadowInterface) this.mViewManager).setOffsetX(view, value != null ? (double) value : 0.0d);
                break;
            }
            case "offsetY": {
                ((ShadowInterface) this.mViewManager).setOffsetY(view, value != null ? (double) value : 0.0d);
                break;
            }
            case "blurRadius": {
                ((ShadowInterface) this.mViewManager).setBlurRadius(view, value != null ? (double) value : 0.0d);
                break;
            }
            case "shadowOpacity": {
                ((ShadowInterface) this.mViewManager).setShadowOpacity(view, value != null ? (double) value : 0.0d);
                break;
            }
            case "cornerRadius": {
                ((ShadowInterface) this.mViewManager).setCornerRadius(view, value != null ? (double) value : 0.0d);
                break;
            }
            default: {
                super.setProperty(view, propertyName, value);
            }
        }
    }
}
