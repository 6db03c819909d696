/*
 * Declares one setter for each property of an SVG text container view. It covers text layout
 * values such as offsets, alignment, length and content, along with the paint, marker, clipping
 * and matrix properties that SvgRootManagerInterface also declares. Many text values use Dynamic,
 * so one property can take more than one JavaScript type.
 */
package app.views;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface SvgTextManagerInterface extends ViewManagerWithGeneratedInterface {

    /**
     * dx, dy, x, y and rotate take Dynamic, so their JavaScript type must be checked before the
     * value is read.
     */
    void setDx(View container, Dynamic dx);

    void setDy(View container, Dynamic dy);

    void setVerticalAlign(View container, Dynamic verticalAlign);

    void setAlignmentBaseline(View container, String alignmentBaseline);

    void setInlineSize(View container, Dynamic inlineSize);

    void setTextLength(View container, Dynamic textLength);

    void setLengthAdjust(View container, String lengthAdjust);

    void setFont(View container, Dynamic font);

    void setContent(View container, String content);

    void setColor(View container, @Nullable Integer color);

    void setMatrix(View container, @Nullable ReadableArray matrix);

    void setDisplay(View container, String display);

    void setPointerEvents(View container, String pointerEvents);

    void setResponsible(View container, boolean responsible);

    void setName(View container, String name);

    void setFill(View container, Dynamic fill);

    void setFillOpacity(View container, float fillOpacity);

    void setFillRule(View container, int fillRule);

    void setStroke(View container, Dynamic stroke);

    void setStrokeOpacity(View container, float strokeOpacity);

    void setStrokeWidth(View container, Dynamic strokeWidth);

    void setStrokeLinecap(View container, int strokeLinecap);

    void setStrokeLinejoin(View container, int strokeLinejoin);

    void setStrokeDasharray(View container, Dynamic strokeDasharray);

    void setStrokeDashoffset(View container, float strokeDashoffset);

    void setStrokeMiterlimit(View container, float strokeMiterlimit);

    void setX(View container, Dynamic x);

    void setY(View container, Dynamic y);

    void setRotate(View container, Dynamic rotate);

    void setPropList(View container, ReadableArray propList);

    void setMarkerStart(View container, String markerStart);

    void setMarkerMid(View container, String markerMid);

    void setMarkerEnd(View container, String markerEnd);

    void setMask(View container, String mask);

    void setClipPath(View container, String clipPath);

    void setFilter(View container, String filter);

    void setClipRule(View container, int clipRule);

    void setFontSize(View container, Dynamic fontSize);

    void setFontWeight(View container, Dynamic fontWeight);

    /**
     * baselineShift, verticalAlign, inlineSize and textLength appear here but not in
     * SvgRootManagerInterface.
     */
    void setBaselineShift(View container, Dynamic baselineShift);

    void setVectorEffect(View container, int vectorEffect);
}
