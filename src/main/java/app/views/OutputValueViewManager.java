package app.views;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Handles only valueOut, passed on as a String or null. Every other prop falls through to the base
 * delegate. The wrapped manager must implement OutputValueDelegate.
 */
public class OutputValueViewManager extends BaseViewManagerDelegate {

    public OutputValueViewManager(BaseViewManager delegate) {
        super(delegate);
    }

    @Override
    public void setProperty(View view, String name, @Nullable Object value) {
        switch (name) {
            case ValueOutName:
                ((OutputValueDelegate) mViewManager).setValueOut(view, value == null ? null : (String) value);
                break;
            default:
                super.setProperty(view, name, value);
                break;
        }
    }

    private static final String ValueOutName = "valueOut";
}
