package app.views;

import android.view.View;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

/**
 * Setters that SliderViewManager calls by prop name. Nulls are replaced by defaults first, so
 * boolean and double setters never see an unset prop, but the String setters may receive null.
 */
public interface SliderDelegate extends ViewManagerWithGeneratedInterface {
    void setChildPassthrough(View view, boolean value);
    void setEnabled(View view, boolean value);
    void setValueOut(View view, String value);
    void setRotary(View view, boolean value);
    void setDraggable(View view, boolean value);
    void setRotaryIdleResetMs(View view, double value);
    void setSnapX(View view, double value);
    void setSnapY(View view, double value);
    void setTrack(View view, String value);
    void setValue(View view, double value);
    void setRevealOut(View view, String value);
    void setSnapCorners(View view, String value);
    void setDragHitRadius(View view, double value);
    void setTrackGain(View view, double value);
    void setTrackInset(View view, double value);
    void setTrackArc(View view, String value);
    void setTrackMax(View view,double value);
    void setTrackMin(View view,double value);
    void setRotationDeg(View view,double value);
    }
