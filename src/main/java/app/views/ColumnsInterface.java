package app.views;

import android.view.View;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

/**
 * setColumns may receive null when the columns prop is cleared.
 */
public interface ColumnsInterface extends ViewManagerWithGeneratedInterface {
    public void setColumns(View view, String name);
}
