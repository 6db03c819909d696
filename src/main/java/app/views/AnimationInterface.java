package app.views;

import android.view.View;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

/**
 * The doubles are 0 and animateMount is false when AnimationViewManager sees a cleared prop.
 */
public interface AnimationInterface extends ViewManagerWithGeneratedInterface {
    public void setDurationMs(View view, double radius);
    public void setEasing(View view, String easing);
    public void setTarget(View view, double target);
    public void setValue(View view, String value);
    public void setAnimateMount(View view, boolean visible);
}
