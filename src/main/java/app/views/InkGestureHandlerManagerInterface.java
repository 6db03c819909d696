package app.views;

import android.view.View;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

/**
 * Setters that InkGestureHandlerManagerDelegate calls by prop name. Nulls are replaced by defaults
 * first, so boolean and double setters never see an unset prop, but the String setters may receive
 * null.
 */
public interface InkGestureHandlerManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
    void setChildPassthrough(T view, boolean value);
    void setEnabled(T view, boolean value);
    void setValueOut(T view, String value);
    void setRotary(T view, boolean value);
    void setDraggable(T view, boolean value);
    void setRotaryIdleResetMs(T view, double value);
    void setSnapX(T view, double value);
    void setSnapY(T view, double value);
    void setTrack(T view, String value);
    void setValue(T view, double value);
    void setRevealOut(T view, String value);
    void setSnapCorners(T view, String value);
    void setDragHitRadius(T view, double value);
    void setTrackGain(T view, double value);
    void setTrackInset(T view, double value);
    void setTrackArc(T view, String value);
    void setTrackMax(T view,double value);
    void setTrackMin(T view,double value);
    void setRotationDeg(T view,double value);
    }
