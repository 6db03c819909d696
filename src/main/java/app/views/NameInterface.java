package app.views;

import android.view.View;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

/**
 * Implemented by the manager that NameViewManager casts to; name is never null there.
 */
public interface NameInterface extends ViewManagerWithGeneratedInterface {
    public void setName(View view, String name);
}
