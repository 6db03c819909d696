package app.views;

import android.view.View;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

/**
 * Setters for InkSwatchesManagerDelegate; the doubles are 0 when a prop is cleared, and the string
 * setters may receive null.
 */
public interface InkSwatchesManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
    public void setRevealBind(T view, String bind);
    public void setInnerRadius(T view, double radius);
    public void setOuterRadius(T view, double radius);
    public void setStartAngle(T view, double radius);
    public void setEndAngle(T view, double radius);
    public void setSwatchSize(T view, double radius);
    void setSegments(T view, String value);
    void setPressed(T view, String bind);
}
