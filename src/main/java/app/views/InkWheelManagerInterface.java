/*
 * Lists the setters InkWheelManagerDelegate calls: six take a nullable String, four take a double
 * and one takes a boolean. Each signature must match the type the delegate unboxes for that prop.
 */
package app.views;

import android.view.View;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

/**
 * Implemented by InkWheelManager; strings may be null, reveal is 1 and showLabels true when
 * cleared.
 */
public interface InkWheelManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
    void setColorOut(T view, String value);
    void setColors(T view, String value);
    void setInnerRadius(T view, double value);
    void setOpenBind(T view, String value);
    void setOuterRadius(T view, double value);
    void setReveal(T view, double value);
    void setRevealBind(T view, String value);
    void setSelectedColor(T view, String value);
    void setShowLabels(T view, boolean value);
    void setTapHit(T view, String value);
    void setWheelSize(T view, double value);
}
