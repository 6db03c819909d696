/*
 * Declares one setter per camera view prop, each taking the target view and a primitive int or
 * boolean; callers invoke these by prop name, so each signature must match that prop's type.
 */
package app.views;

import android.view.View;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

/**
 * Implemented by InkCameraManager; each cleared prop arrives as its @ReactProp default.
 */
public interface InkCameraManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
    void setFacing(T view, int value);
    void setFlash(T view, int value);
    void setActive(T view, boolean value);
    void setCaptureNonce(T view, int value);
    void setStreaming(T view, boolean value);
    void setStreamIntervalMs(T view, int value);
    void setStreamSize(T view, int value);
    void setStreamQuality(T view, int value);
}
