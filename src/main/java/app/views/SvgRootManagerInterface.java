/*
 * Declares one setter for each property of an SVG root view, each taking the target view and the
 * property value; a manager implementing it decides how each value is applied. Primitive
 * parameters receive plain values, while Dynamic parameters can carry values of differing
 * JavaScript types.
 */
package app.views;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface SvgRootManagerInterface extends ViewManagerWithGeneratedInterface {

    void setAlign(View root, String align);

    /**
     * The color is boxed and nullable, so a missing color can arrive as null, which no int value
     * could express.
     */
    void setColor(View root, @Nullable Integer color);

    void setMeetOrSlice(View root, int meetOrSlice);

    void setMinX(View root, float minX);

    void setMinY(View root, float minY);

    void setName(View root, String name);

    void setVbHeight(View root, float vbHeight);

    void setVbWidth(View root, float vbWidth);

    void setDisplay(View root, String display);

    /**
     * A Dynamic value must have its type checked before it is read, since the same property may
     * arrive as a number, string, array or map.
     */
    void setFill(View root, Dynamic fill);

    void setFillOpacity(View root, float fillOpacity);

    void setFillRule(View root, int fillRule);

    void setFont(View root, Dynamic font);

    void setMarkerEnd(View root, String markerEnd);

    void setMarkerMid(View root, String markerMid);

    void setMarkerStart(View root, String markerStart);

    void setMask(View root, String mask);

    void setPointerEvents(View root, String pointerEvents);

    void setStroke(View root, Dynamic stroke);

    void setStrokeDasharray(View root, Dynamic strokeDasharray);

    void setStrokeDashoffset(View root, float strokeDashoffset);

    void setStrokeLinecap(View root, int strokeLinecap);

    void setStrokeLinejoin(View root, int strokeLinejoin);

    void setStrokeMiterlimit(View root, float strokeMiterlimit);

    void setStrokeOpacity(View root, float strokeOpacity);

    void setStrokeWidth(View root, Dynamic strokeWidth);

    void setResponsible(View root, boolean responsible);

    void setFilter(View root, String filter);

    void setClipRule(View root, int clipRule);

    void setClipPath(View root, String clipPath);

    void setVectorEffect(View root, int vectorEffect);

    void setFontSize(View root, Dynamic fontSize);

    void setFontWeight(View root, Dynamic fontWeight);

    /**
     * The matrix is nullable, so implementations must handle null as well as an array.
     */
    void setMatrix(View root, @Nullable ReadableArray matrix);

    void setPropList(View root, ReadableArray propList);
}
