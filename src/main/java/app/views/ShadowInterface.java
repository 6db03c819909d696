package app.views;

import android.view.View;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

/**
 * The numeric setters receive 0.0 whenever ShadowViewManager sees a null prop.
 */
public interface ShadowInterface extends ViewManagerWithGeneratedInterface {
    void setShadowColor(View view, String value);
    void setOffsetX(View view, double value);
    void setOffsetY(View view, double value);
    void setBlurRadius(View view, double value);
    void setShadowOpacity(View view, double value);
    void setCornerRadius(View view, double value);
}
