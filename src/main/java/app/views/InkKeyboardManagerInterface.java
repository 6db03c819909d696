/*
 * Declares the single setter that InkKeyboardManagerDelegate calls for valueOut, which may be
 * null.
 */
package app.views;

import android.view.View;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface InkKeyboardManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
    void setValueOut(T view, String value);
}
