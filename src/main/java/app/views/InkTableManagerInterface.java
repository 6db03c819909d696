/*
 * Declares the single setter that InkTableManagerDelegate calls for columns, which may be null.
 */
package app.views;

import android.view.View;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface InkTableManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
    public void setColumns(T view, String name);
}
