/*
 * Translates gesture-handler props from React Native into calls on the wrapped manager. Each name
 * is matched against one of the string constants at the end of the class, its value is unboxed or
 * cast, and the matching setter runs. Cleared props become false for flags, 0 for numbers and null
 * for strings, so the primitive setters always get a definite value. Names that match no constant,
 * such as standard view props, go to the base delegate. The manager passed to the constructor is
 * held by the base class as mViewManager and used on every call.
 */
package app.views;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Routes gesture-handler props to the wrapped manager's InkGestureHandlerManagerInterface setters.
 * If that manager does not implement InkGestureHandlerManagerInterface, the first matched prop
 * throws ClassCastException.
 */
public class InkGestureHandlerManagerDelegate<T extends View, U extends BaseViewManager<T, ?> & InkGestureHandlerManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {

    public InkGestureHandlerManagerDelegate(U delegate) {
        super(delegate);
    }

    /**
     * A case label must be a compile-time constant, and these private static final String fields
     * are. Each label must stay unique, because two equal labels would not compile. A double prop
     * sent as another boxed type, such as Integer, fails the cast with ClassCastException.
     */
    @Override
    public void setProperty(T view, String name, @Nullable Object value) {
        switch (name) {
            case EnabledName:
                mViewManager.setEnabled(view, value != null ? (boolean) value : false);
                break;

            case ValueOutName:
                mViewManager.setValueOut(view, value != null ? (String) value : null);
                break;

            case RotaryName:
                mViewManager.setRotary(view, value != null ? (boolean) value : false);
                break;

            case DraggableName:
                mViewManager.setDraggable(view, value != null ? (boolean) value : false);
                break;

            case RotaryIdleResetMsName:
                // The literal 0 is widened to 0.0 because the other branch of the conditional is a
                // double.
                mViewManager.setRotaryIdleResetMs(view,  value != null ? (double) value : 0);
                break;

            case SnapXName:
                mViewManager.setSnapX(view,  value != null ? (double) value : 0);
                break;

            case SnapYName:
                mViewManager.setSnapY(view,  value != null ? (double) value : 0);
                break;

            // A null check followed by a cast gives the same result for null, so a cleared track
            // reaches setTrack as null.
            case TrackName:
                mViewManager.setTrack(view,  value != null ? (String) value : null);
                break;

            case ValueName:
                mViewManager.setValue(view,  value != null ? (double) value : 0);
                break;

            case ChildPassthroughName:
                mViewManager.setChildPassthrough(view, value != null ? (boolean) value : false);
                break;

            case RevealOutName:
                mViewManager.setRevealOut(view,  value != null ? (String) value : null);
                break;

            case SnapCornersName:
                mViewManager.setSnapCorners(view, value != null ? (String) value : null);
                break;

            case DragHitRadiusName:
                mViewManager.setDragHitRadius(view, value != null ? (double) value : 0);
                break;

            case TrackGainName:
                mViewManager.setTrackGain(view, value != null ? (double) value : 0);
                break;

            case TrackInsetName:
                mViewManager.setTrackInset(view, value != null ? (double) value : 0);
                break;

            case TrackArcName:
                mViewManager.setTrackArc(view, value != null ? (String) value : null);
                break;

            case TrackMaxName:
                mViewManager.setTrackMax(view, value != null ? (double) value : 0);
                break;

            case TrackMinName:
                mViewManager.setTrackMin(view, value != null ? (double) value : 0);
                break;

            case RotationDegName:
                mViewManager.setRotationDeg(view, value != null ? (double) value : 0);
                break;

            // Any name not listed above, such as a standard view prop, is handled by
            // BaseViewManagerDelegate.
            default:
                super.setProperty(view, name, value);
                break;
        }
    }

    /**
     * These are the prop names as React Native sends them. Renaming one changes which incoming
     * prop reaches its setter, because the switch above compares them with exact, case-sensitive
     * equality.
     */
    private static final String EnabledName = "enabled";
    private static final String ValueOutName = "valueOut";
    private static final String RotaryName = "rotary";
    private static final String DraggableName = "draggable";
    private static final String RotaryIdleResetMsName = "rotaryIdleResetMs";
    private static final String SnapXName = "snapX";
    private static final String SnapYName = "snapY";
    private static final String TrackName = "track";
    private static final String ValueName = "value";
    private static final String ChildPassthroughName = "childPassthrough";
    private static final String RevealOutName = "revealOut";
    private static final String SnapCornersName = "snapCorners";
    private static final String DragHitRadiusName = "dragHitRadius";
    private static final String TrackGainName = "trackGain";
    private static final String TrackInsetName = "trackInset";
    private static final String TrackArcName = "trackArc";
    private static final String TrackMaxName = "trackMax";
    private static final String TrackMinName = "trackMin";
    private static final String RotationDegName = "rotationDeg";
}
