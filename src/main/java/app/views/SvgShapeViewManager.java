package app.views;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ColorPropConverter;
import com.facebook.react.bridge.DynamicFromObject;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Maps shape props through a SvgCircleDelegate cast. The wrapped manager must implement that
 * interface, or the first matched prop other than opacity throws ClassCastException.
 */
public class SvgShapeViewManager extends BaseViewManagerDelegate {

    public SvgShapeViewManager(BaseViewManager delegate) {
        super(delegate);
    }

    @Override
    public void setProperty(View view, String name, @Nullable Object value) {
        switch (name) {
            case ColorName:
                ((SvgCircleDelegate) mViewManager).setColor(view, ColorPropConverter.getColor(value, view.getContext()));
                break;

            // Calls the base manager's own setOpacity rather than a delegate method, so this case
            // never needs the SvgCircleDelegate cast.
            case OpacityName:
                mViewManager.setOpacity(view, value != null ? (float) (double) value : 1);
                break;

            case DisplayName:
                ((SvgCircleDelegate) mViewManager).setDisplay(view, value != null ? (String) value : null);
                break;

            case ResponsibleName:
                ((SvgCircleDelegate) mViewManager).setResponsible(view, value != null ? (boolean) value : false);
                break;

            // Dynamic props are wrapped even when the value is null. So setFill, setR, setStroke,
            // setStrokeWidth, setStrokeDasharray, setCx and setCy must handle a Dynamic that holds
            // null.
            case FillName:
                ((SvgCircleDelegate) mViewManager).setFill(view, new DynamicFromObject(value));
                break;

            // Unboxes the Double, then narrows to float. Values beyond float range become
            // infinity, and precision below float resolution is lost.
            case FillOpacityName:
                ((SvgCircleDelegate) mViewManager).setFillOpacity(view, value != null ? (float) (double) value : 1);
                break;

            // Integer codes arrive as Double and are truncated toward zero. For example, 1.9
            // becomes 1 and -0.5 becomes 0.
            case FillRuleName:
                ((SvgCircleDelegate) mViewManager).setFillRule(view, value != null ? (int) (double) value : 1);
                break;

            case RName:
                ((SvgCircleDelegate) mViewManager).setR(view, new DynamicFromObject(value));
                break;

            case StrokeName:
                ((SvgCircleDelegate) mViewManager).setStroke(view, new DynamicFromObject(value));
                break;

            case StrokeOpacityName:
                ((SvgCircleDelegate) mViewManager).setStrokeOpacity(view, value != null ? (float) (double) value : 1);
                break;

            case StrokeWidthName:
                ((SvgCircleDelegate) mViewManager).setStrokeWidth(view, new DynamicFromObject(value));
                break;

            case StrokeLinecapName:
                ((SvgCircleDelegate) mViewManager).setStrokeLinecap(view, value != null ? (int) (double) value : 0);
                break;

            case StrokeLinejoinName:
                ((SvgCircleDelegate) mViewManager).setStrokeLinejoin(view, value != null ? (int) (double) value : 0);
                break;

            case StrokeDasharrayName:
                ((SvgCircleDelegate) mViewManager).setStrokeDasharray(view, new DynamicFromObject(value));
                break;

            case StrokeDashoffsetName:
                ((SvgCircleDelegate) mViewManager).setStrokeDashoffset(view,  value != null ?  (float) (double) value : 0);
                break;

            case StrokeMiterlimitName:
                ((SvgCircleDelegate) mViewManager).setStrokeMiterlimit(view,  value != null ?  (float) (double) value : 0);
                break;

            case CxName:
                ((SvgCircleDelegate) mViewManager).setCx(view, new DynamicFromObject(value));
                break;

            // No default is applied here. A null matrix passes through as null, and a value that
            // is not a ReadableArray throws ClassCastException.
            case MatrixName:
                ((SvgCircleDelegate) mViewManager).setMatrix(view,  (ReadableArray) value);
                break;

            case CyName:
                ((SvgCircleDelegate) mViewManager).setCy(view, new DynamicFromObject(value));
                break;

            // As with matrix, null passes through and any non-array value throws
            // ClassCastException.
            case PropListName:
                ((SvgCircleDelegate) mViewManager).setPropList(view,  (ReadableArray) value);
                break;

            case MarkerStartName:
                ((SvgCircleDelegate) mViewManager).setMarkerStart(view,  value != null ?  (String) value : null);
                break;

            case MarkerMidName:
                ((SvgCircleDelegate) mViewManager).setMarkerMid(view,  value != null ?  (String) value : null);
                break;

            case MarkerEndName:
                ((SvgCircleDelegate) mViewManager).setMarkerEnd(view,  value != null ?  (String) value : null);
                break;

            case MaskName:
                ((SvgCircleDelegate) mViewManager).setMask(view,  value != null ?  (String) value : null);
                break;

            case PointerEventsName:
                ((SvgCircleDelegate) mViewManager).setPointerEvents(view,  value != null ?  (String) value : null);
                break;

            case FilterName:
                ((SvgCircleDelegate) mViewManager).setFilter(view,  value != null ?  (String) value : null);
                break;

            case ClipRuleName:
                ((SvgCircleDelegate) mViewManager).setClipRule(view,  value != null ?  (int) (double) value : 0);
                break;

            case ClipPathName:
                ((SvgCircleDelegate) mViewManager).setClipPath(view,  value != null ?  (String) value : null);
                break;

            case VectorEffectName:
                ((SvgCircleDelegate) mViewManager).setVectorEffect(view,  value != null ? (int) (double) value : 0);
                break;

            case NameName:
                ((SvgCircleDelegate) mViewManager).setName(view,  value != null ?  (String) value : null);
                break;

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
