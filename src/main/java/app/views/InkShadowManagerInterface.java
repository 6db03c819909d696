/*
 * Declares the setters InkShadowManagerDelegate calls by prop name: one String for the color and
 * five doubles for the offsets, blur, opacity and corner radius.
 */
package app.views;

import android.view.View;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

/**
 * The numeric setters receive 0.0 whenever InkShadowManagerDelegate sees a null prop.
 */
public interface InkShadowManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
    void setShadowColor(T view, String value);
    void setOffsetX(T view, double value);
    void setOffsetY(T view, double value);
    void setBlurRadius(T view, double value);
    void setShadowOpacity(T view, double value);
    void setCornerRadius(T view, double value);
}
