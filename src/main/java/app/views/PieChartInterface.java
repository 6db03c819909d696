package app.views;

import android.view.View;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

/**
 * Setters for PieChartViewManager; the doubles are 0 when a prop is cleared, and the string
 * setters may receive null.
 */
public interface PieChartInterface extends ViewManagerWithGeneratedInterface {
    public void setRevealBind(View view, String bind);
    public void setInnerRadius(View view, double radius);
    public void setOuterRadius(View view, double radius);
    public void setStartAngle(View view, double radius);
    public void setEndAngle(View view, double radius);
    public void setSwatchSize(View view, double radius);
    void setSegments(View view, String value);
    void setPressed(View view, String bind);
}
