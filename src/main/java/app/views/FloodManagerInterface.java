/*
 * Declares the setters a flood manager implements for FloodManagerDelegate to call. Color and the
 * four geometry props come as Dynamic, opacity comes as a float, and result comes as a String.
 */
package app.views;

import android.view.View;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

/**
 * setFloodOpacity receives 1.0 for a cleared prop; the Dynamic arguments may wrap null.
 */
public interface FloodManagerInterface extends ViewManagerWithGeneratedInterface {
    public void setFloodColor(View view, Dynamic value);
    public void setFloodOpacity(View view, float value);
    void setHeight(View view, Dynamic value);
    void setResult(View view, String value);
    void setWidth(View view, Dynamic value);
    void setX(View view, Dynamic value);
    void setY(View view, Dynamic value);
}
