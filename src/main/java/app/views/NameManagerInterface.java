package app.views;

import android.view.View;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

/**
 * Implemented by the manager that NameManagerDelegate casts to; name is never null there.
 */
public interface NameManagerInterface extends ViewManagerWithGeneratedInterface {
    public void setName(View view, String name);
}
