/*
 * Dispatches property updates by name, sending two properties to the wrapped manager's own setters
 * through a cast and leaving every other name to the base delegate.
 */
package app.views;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Handles only screenKey and activityMode. The wrapped manager must implement
 * ScreenModeManagerInterface, or a ClassCastException follows.
 */
public class ScreenModeManagerDelegate extends BaseViewManagerDelegate {

    public ScreenModeManagerDelegate(BaseViewManager delegate) {
        super(delegate);
    }

    @Override
    public void setProperty(View view, String name, @Nullable Object value) {
        // A switch on a null String throws NullPointerException, so callers must always pass a
        // property name.
        switch (name) {
            // A non-null screenKey value must be a String, otherwise the cast throws
            // ClassCastException.
            case ScreenKeyName:
                ((ScreenModeManagerInterface) mViewManager).setScreenKey(view, value == null ? null : (String) value);
                break;
            case ActivityModeName:
                ((ScreenModeManagerInterface) mViewManager).setActivityMode(view, (String) value);
                break;
            default:
                super.setProperty(view, name, value);
                break;
        }
    }

    /**
     * These must stay compile-time constants because the switch uses them as case labels.
     */
    private static final String ScreenKeyName = "screenKey";
    private static final String ActivityModeName = "activityMode";
}
