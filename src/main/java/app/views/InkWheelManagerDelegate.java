/*
 * Dispatches eleven wheel prop names to their setters. Numbers and booleans are unboxed, and each
 * prop has its own default for null, so a cleared prop resets instead of keeping its last value.
 */
package app.views;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Routes wheel props to an InkWheelManagerInterface manager; other names go to the base delegate.
 */
public class InkWheelManagerDelegate<T extends View, U extends BaseViewManager<T, ?> & InkWheelManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {

    public InkWheelManagerDelegate(U delegate) {
        super(delegate);
    }

    @Override
    public void setProperty(T view, String name, @Nullable Object value) {
        switch (name) {
            case "colorOut":
                // The six string props colorOut, colors, openBind, revealBind, selectedColor and
                // tapHit pass null through, so their setters must accept null.
                mViewManager.setColorOut(view, value == null ? null : (String) value);
                break;
            case "colors":
                mViewManager.setColors(view, value == null ? null : (String) value);
                break;
            case "innerRadius":
                // Numeric props must arrive as Double; an Integer throws ClassCastException at
                // this cast.
                mViewManager.setInnerRadius(view, value == null ? 0.0 : (double) value);
                break;
            case "openBind":
                mViewManager.setOpenBind(view, value == null ? null : (String) value);
                break;
            case "outerRadius":
                mViewManager.setOuterRadius(view, value == null ? 0.0 : (double) value);
                break;
            case "reveal":
                // Unlike the radius and size props, a null reveal becomes 1.0 rather than 0.0.
                mViewManager.setReveal(view, value == null ? 1.0 : (double) value);
                break;
            case "revealBind":
                mViewManager.setRevealBind(view, value == null ? null : (String) value);
                break;
            case "selectedColor":
                mViewManager.setSelectedColor(view, value == null ? null : (String) value);
                break;
            case "showLabels":
                // showLabels is the only boolean prop here, and it defaults to true, so clearing
                // it passes true rather than false.
                mViewManager.setShowLabels(view, value == null ? true : (boolean) value);
                break;
            case "tapHit":
                mViewManager.setTapHit(view, value == null ? null : (String) value);
                break;
            case "wheelSize":
                mViewManager.setWheelSize(view, value == null ? 0.0 : (double) value);
                break;
            default:
                // Unmatched names, including the common view props, fall through to the base
                // delegate unchanged.
                super.setProperty(view, name, value);
                break;
        }
    }
}
