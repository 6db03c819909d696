package views;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Routes blurRadius to a BlurViewDelegate manager; other names go to the base delegate.
 */
public class BlurViewManagerDelegate<T extends View, U extends BaseViewManager<T, ?> & BlurViewDelegate<T>> extends BaseViewManagerDelegate<T, U> {

    public BlurViewManagerDelegate(U delegate) {
        super(delegate);
    }

    @Override
    public void setProperty(T view, String name, @Nullable Object value) {
        switch (name) {
            case "blurRadius":
                mViewManager.setBlurRadius(view, value == null ? 0.0 : (double) value);
                break;
            default:
                super.setProperty(view, name, value);
                break;
        }
    }
}
