/*
 * Turns each incoming circle prop name and raw bridge value into a typed call on the wrapped
 * manager. setProperty compares the name against the string constants at the end and unboxes
 * numbers, which arrive as Double, into float or int. It substitutes a fixed default when a scalar
 * is null, wraps loosely typed props in DynamicFromObject, and resolves color through
 * ColorPropConverter with the view's Context. Unmatched names go to the base delegate. The
 * interface cast happens on each call, so the manager's type is only checked when a matching prop
 * arrives.
 */
package app.views;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ColorPropConverter;
import com.facebook.react.bridge.DynamicFromObject;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Maps shape props through a SvgCircleManagerInterface cast. The wrapped manager must implement
 * that interface, or the first matched prop other than opacity throws ClassCastException.
 */
public class SvgCircleManagerDelegate extends BaseViewManagerDelegate {

    /**
     * The manager passed here becomes mViewManager, which every case below casts and calls.
     */
    public SvgCircleManagerDelegate(BaseViewManager delegate) {
        super(delegate);
    }

    @Override
    public void setProperty(View view, String name, @Nullable Object value) {
        // A String switch compares with equals, so matching is case-sensitive: "Fill" misses the
        // fill case and falls to default. A null name throws NullPointerException before any case
        // runs.
        switch (name) {
            // The raw value is resolved using the view's Context, because resolving some color
            // values needs it. setColor must accept a null result, as the interface allows.
            case ColorName:
                ((SvgCircleManagerInterface) mViewManager).setColor(view, ColorPropConverter.getColor(value, view.getContext()));
                break;

            // Calls the base manager's own setOpacity rather than a delegate method, so this case
            // never needs the SvgCircleManagerInterface cast.
            case OpacityName:
                // Null resets opacity to 1. A set value is narrowed from double, so 0.5 becomes
                // 0.5f.
                mViewManager.setOpacity(view, value != null ? (float) (double) value : 1);
                break;

            // The null check and a plain cast give the same result here, because casting null to
            // String succeeds. So display reaches the setter as null when cleared.
            case DisplayName:
                ((SvgCircleManagerInterface) mViewManager).setDisplay(view, value != null ? (String) value : null);
                break;

            // Null becomes false, and a value that is not a Boolean throws ClassCastException when
            // unboxed.
            case ResponsibleName:
                ((SvgCircleManagerInterface) mViewManager).setResponsible(view, value != null ? (boolean) value : false);
                break;

            // Dynamic props are wrapped even when the value is null. So setFill, setR, setStroke,
            // setStrokeWidth, setStrokeDasharray, setCx and setCy must handle a Dynamic that holds
            // null.
            case FillName:
                ((SvgCircleManagerInterface) mViewManager).setFill(view, new DynamicFromObject(value));
                break;

            // Unboxes the Double, then narrows to float. Values beyond float range become
            // infinity, and precision below float resolution is lost.
            case FillOpacityName:
                ((SvgCircleManagerInterface) mViewManager).setFillOpacity(view, value != null ? (float) (double) value : 1);
                break;

            // Integer codes arrive as Double and are truncated toward zero. For example, 1.9
            // becomes 1 and -0.5 becomes 0.
            case FillRuleName:
                ((SvgCircleManagerInterface) mViewManager).setFillRule(view, value != null ? (int) (double) value : 1);
                break;

            // Handled the same way as fill: the radius is wrapped, never converted here.
            case RName:
                ((SvgCircleManagerInterface) mViewManager).setR(view, new DynamicFromObject(value));
                break;

            case StrokeName:
                ((SvgCircleManagerInterface) mViewManager).setStroke(view, new DynamicFromObject(value));
                break;

            // Shares fillOpacity's cleared default of 1, so clearing either one restores full
            // opacity.
            case StrokeOpacityName:
                ((SvgCircleManagerInterface) mViewManager).setStrokeOpacity(view, value != null ? (float) (double) value : 1);
                break;

            case StrokeWidthName:
                ((SvgCircleManagerInterface) mViewManager).setStrokeWidth(view, new DynamicFromObject(value));
                break;

            // Truncated like fillRule, but a cleared linecap gives code 0 rather than 1. For
            // example, 2.0 becomes 2.
            case StrokeLinecapName:
                ((SvgCircleManagerInterface) mViewManager).setStrokeLinecap(view, value != null ? (int) (double) value : 0);
                break;

            // Same conversion as strokeLinecap, also defaulting to 0.
            case StrokeLinejoinName:
                ((SvgCircleManagerInterface) mViewManager).setStrokeLinejoin(view, value != null ? (int) (double) value : 0);
                break;

            case StrokeDasharrayName:
                ((SvgCircleManagerInterface) mViewManager).setStrokeDasharray(view, new DynamicFromObject(value));
                break;

            // Stays fractional, unlike the int-coded props: 3.75 becomes 3.75f, and null becomes
            // 0.
            case StrokeDashoffsetName:
                ((SvgCircleManagerInterface) mViewManager).setStrokeDashoffset(view,  value != null ?  (float) (double) value : 0);
                break;

            // Null becomes 0 here as well, with the same double-to-float narrowing as the other
            // float props.
            case StrokeMiterlimitName:
                ((SvgCircleManagerInterface) mViewManager).setStrokeMiterlimit(view,  value != null ?  (float) (double) value : 0);
                break;

            case CxName:
                ((SvgCircleManagerInterface) mViewManager).setCx(view, new DynamicFromObject(value));
                break;

            // No default is applied here. A null matrix passes through as null, and a value that
            // is not a ReadableArray throws ClassCastException.
            case MatrixName:
                ((SvgCircleManagerInterface) mViewManager).setMatrix(view,  (ReadableArray) value);
                break;

            case CyName:
                ((SvgCircleManagerInterface) mViewManager).setCy(view, new DynamicFromObject(value));
                break;

            // As with matrix, null passes through and any non-array value throws
            // ClassCastException.
            case PropListName:
                ((SvgCircleManagerInterface) mViewManager).setPropList(view,  (ReadableArray) value);
                break;

            // The marker, mask, pointerEvents, filter and clipPath cases all pass a null string
            // through as null.
            case MarkerStartName:
                ((SvgCircleManagerInterface) mViewManager).setMarkerStart(view,  value != null ?  (String) value : null);
                break;

            case MarkerMidName:
                ((SvgCircleManagerInterface) mViewManager).setMarkerMid(view,  value != null ?  (String) value : null);
                break;

            case MarkerEndName:
                ((SvgCircleManagerInterface) mViewManager).setMarkerEnd(view,  value != null ?  (String) value : null);
                break;

            case MaskName:
                ((SvgCircleManagerInterface) mViewManager).setMask(view,  value != null ?  (String) value : null);
                break;

            case PointerEventsName:
                ((SvgCircleManagerInterface) mViewManager).setPointerEvents(view,  value != null ?  (String) value : null);
                break;

            case FilterName:
                ((SvgCircleManagerInterface) mViewManager).setFilter(view,  value != null ?  (String) value : null);
                break;

            // Truncated toward zero like fillRule, but a cleared clipRule gives 0 instead of 1.
            case ClipRuleName:
                ((SvgCircleManagerInterface) mViewManager).setClipRule(view,  value != null ?  (int) (double) value : 0);
                break;

            case ClipPathName:
                ((SvgCircleManagerInterface) mViewManager).setClipPath(view,  value != null ?  (String) value : null);
                break;

            // Same integer truncation, also defaulting to 0 when cleared.
            case VectorEffectName:
                ((SvgCircleManagerInterface) mViewManager).setVectorEffect(view,  value != null ? (int) (double) value : 0);
                break;

            // Unlike NameManagerDelegate, which turns null into an empty string, this case passes
            // null through to setName.
            case NameName:
                ((SvgCircleManagerInterface) mViewManager).setName(view,  value != null ?  (String) value : null);
                break;

            // Every name not matched above, standard view props included, is handed to the base
            // delegate with its raw value.
            default:
                super.setProperty(view, name, value);
                break;
        }
    }

    /**
     * Matched exactly against incoming prop names. A misspelling sends that prop to the base
     * delegate without any error.
     */
    private static final String ColorName = "color";
    private static final String OpacityName = "opacity";
    private static final String DisplayName = "display";
    private static final String ResponsibleName = "responsible";
    private static final String FillName = "fill";
    private static final String FillOpacityName = "fillOpacity";
    private static final String FillRuleName = "fillRule";
    private static final String RName = "r";
    private static final String StrokeName = "stroke";
    private static final String StrokeOpacityName = "strokeOpacity";
    private static final String StrokeWidthName = "strokeWidth";
    private static final String StrokeLinecapName = "strokeLinecap";
    private static final String StrokeLinejoinName = "strokeLinejoin";
    private static final String StrokeDasharrayName = "strokeDasharray";
    private static final String StrokeDashoffsetName = "strokeDashoffset";
    private static final String StrokeMiterlimitName = "strokeMiterlimit";
    private static final String CxName = "cx";
    private static final String CyName = "cy";
    private static final String MatrixName = "matrix";
    private static final String PropListName = "propList";
    private static final String MarkerStartName = "markerStart";
    private static final String MarkerMidName = "markerMid";
    private static final String MarkerEndName = "markerEnd";
    private static final String MaskName = "mask";
    private static final String PointerEventsName = "pointerEvents";
    private static final String FilterName = "filter";
    private static final String ClipRuleName = "clipRule";
    private static final String ClipPathName = "clipPath";
    private static final String VectorEffectName = "vectorEffect";
    private static final String NameName = "name";
}
