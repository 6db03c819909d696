package app.views;

import android.view.View;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

/**
 * Same setters as RenderStateManagerInterface; RenderStateSecondaryManagerDelegate casts to this
 * type, not to that one.
 */
public interface RenderStateSecondaryManagerInterface extends ViewManagerWithGeneratedInterface {
    public void setInitialHidden(View view, boolean visible);
    public void setRenderState(View view, int state);
    void setRemoveClippedSubviews(View view, boolean b);
}
