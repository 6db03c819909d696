/*
 * Declares the setters that ScreenModeManagerDelegate reaches through its cast; only setScreenKey
 * marks its value as possibly null.
 */
package app.views;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface ScreenModeManagerInterface extends ViewManagerWithGeneratedInterface {
    void setScreenKey(View view, @Nullable String value);
    void setActivityMode(View view, String value);
}
