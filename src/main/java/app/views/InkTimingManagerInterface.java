package app.views;

import android.view.View;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

/**
 * The doubles are 0 and animateMount is false when InkTimingManagerDelegate sees a cleared prop.
 */
public interface InkTimingManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
    public void setDurationMs(T view, double radius);
    public void setEasing(T view, String easing);
    public void setTarget(T view, double target);
    public void setValue(T view, String value);
    public void setAnimateMount(T view, boolean visible);
}
