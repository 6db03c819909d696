/*
 * Declares the render-state setters a view manager implements: the render state as an int, plus
 * two boolean flags.
 */
package app.views;

import android.view.View;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface RenderStateManagerInterface extends ViewManagerWithGeneratedInterface {
    public void setInitialHidden(View view, boolean visible);
    public void setRenderState(View view, int state);
    void setRemoveClippedSubviews(View view, boolean b);
}
