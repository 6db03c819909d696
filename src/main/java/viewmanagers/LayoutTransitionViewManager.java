package viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Routes durationMs to a LayoutTransitionDelegate manager; other names go to the base delegate.
 */
public class LayoutTransitionViewManager<T extends View, U extends BaseViewManager<T, ?> & LayoutTransitionDelegate<T>> extends BaseViewManagerDelegate<T, U> {

    public LayoutTransitionViewManager(U delegate) {
        super(delegate);
    }

    @Override
    public void setProperty(T view, String name, @Nullable Object value) {
        switch (name) {
            case "durationMs":
                mViewManager.setDurationMs(view, value == null ? 0.0 : (double) value);
                break;
            default:
                super.setProperty(view, name, value);
                break;
        }
    }
}
