package app.views;

import android.view.View;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Routes animation props to an AnimationInterface manager; unlisted names go to the base delegate.
 */
public class AnimationViewManager<T extends View, U extends BaseViewManager<T, ?> & AnimationInterface<T>> extends BaseViewManagerDelegate<T, U> {
    public AnimationViewManager(U mDelegate) {
        super(mDelegate);
    }

    @Override
    public void setProperty(T view, String propertyName, Object value) {
        switch (propertyName) {
            case "easing": {
                ((AnimationInterface) this.mViewManager).setEasing(view, value != null ? (String) value : null);
                break;
            }
            // Null gives 0 for target and durationMs; a number that is not a Double throws
            // ClassCastException.
            case "target": {
                ((AnimationInterface) this.mViewManager).setTarget(view, value != null ? (double) value : 0);
                break;
            }
            case "value": {
                ((AnimationInterface) this.mViewManager).setValue(view, value != null ? (String) value : null);
                break;
            }
            // A cleared animateMount reads as false.
            case "animateMount": {
                ((AnimationInterface) this.mViewManager).setAnimateMount(view, value != null ? (boolean) value : false);
                break;
            }
            case "durationMs": {
                ((AnimationInterface) this.mViewManager).setDurationMs(view, value != null ? (double) value : 0);
                break;
            }
            default: {
                super.setProperty(view, propertyName, value);
            }
        }
    }
}
