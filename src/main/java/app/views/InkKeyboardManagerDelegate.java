package app.views;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Handles only valueOut, passed on as a String or null. Every other prop falls through to the base
 * delegate. The wrapped manager must implement InkKeyboardManagerInterface.
 */
public class InkKeyboardManagerDelegate<T extends View, U extends BaseViewManager<T, ?> & InkKeyboardManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {

    public InkKeyboardManagerDelegate(U delegate) {
        super(delegate);
    }

    @Override
    public void setProperty(T view, String name, @Nullable Object value) {
        switch (name) {
            case ValueOutName:
                mViewManager.setValueOut(view, value == null ? null : (String) value);
                break;
            default:
                super.setProperty(view, name, value);
                break;
        }
    }

    private static final String ValueOutName = "valueOut";
}
