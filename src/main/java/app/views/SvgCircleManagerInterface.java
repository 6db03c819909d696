/*
 * Declares the typed setters that SvgCircleManagerDelegate calls after converting bridge values.
 * The wrapped manager must implement it, or the delegate's casts fail. When a prop is cleared, the
 * float setters receive 1 or 0, the int-code setters 0 or 1, the boolean setter false, and the
 * String and array setters null.
 */
package app.views;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

/**
 * Setter contract for an SVG circle, called by SvgCircleManagerDelegate. Radius and centre arrive
 * as Dynamic; rule, cap, join and effect props as integer codes.
 */
public interface SvgCircleManagerInterface extends ViewManagerWithGeneratedInterface {

    /**
     * May be null, and implementations must accept it.
     */
    void setColor(View circle, @Nullable Integer color);

    void setDisplay(View circle, String display);

    void setResponsible(View circle, boolean responsible);

    /**
     * The Dynamic itself is never null, but it may wrap null when the prop is cleared, so check
     * isNull before reading it.
     */
    void setFill(View circle, Dynamic fill);

    /**
     * Receives 1 when the prop is cleared, as does setStrokeOpacity.
     */
    void setFillOpacity(View circle, float fillOpacity);

    /**
     * Receives 1 when cleared. It is the only int setter here whose cleared default is not 0.
     */
    void setFillRule(View circle, int fillRule);

    void setR(View circle, Dynamic r);

    void setStroke(View circle, Dynamic stroke);

    void setStrokeOpacity(View circle, float strokeOpacity);

    void setStrokeWidth(View circle, Dynamic strokeWidth);

    void setStrokeLinecap(View circle, int strokeLinecap);

    void setStrokeLinejoin(View circle, int strokeLinejoin);

    void setStrokeDasharray(View circle, Dynamic strokeDasharray);

    void setStrokeDashoffset(View circle, float strokeDashoffset);

    void setStrokeMiterlimit(View circle, float strokeMiterlimit);

    void setCx(View circle, Dynamic cx);

    void setCy(View circle, Dynamic cy);

    /**
     * May be null, and implementations must accept it.
     */
    void setMatrix(View circle, @Nullable ReadableArray matrix);

    /**
     * Can receive null even without the annotation, because the delegate casts without
     * substituting a default.
     */
    void setPropList(View circle, ReadableArray propList);

    void setMarkerStart(View circle, String markerStart);

    void setMarkerMid(View circle, String markerMid);

    void setMarkerEnd(View circle, String markerEnd);

    void setMask(View circle, String mask);

    void setPointerEvents(View circle, String pointerEvents);

    void setFilter(View circle, String filter);

    void setClipRule(View circle, int clipRule);

    void setClipPath(View circle, String clipPath);

    void setVectorEffect(View circle, int vectorEffect);

    /**
     * Receives null, not an empty string, when the prop is cleared.
     */
    void setName(View circle, String name);
}
