/*
 * Lists the fourteen setters a manager implements so that InkAnimatedViewManagerDelegate, through
 * its generic bound, can route each animated-view prop to it by name without a cast.
 */
package app.views;

import android.view.View;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

/**
 * Setters that InkAnimatedViewManagerDelegate calls; numbers and booleans arrive defaulted, strings
 * may be null.
 */
public interface InkAnimatedViewManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
    void setProgress(T view, double value);
    void setBindReleaseMs(T view, double value);
    void setProgressBind(T view, String value);
    void setProgressBind2(T view, String value);
    void setBindRadius(T view, double value);
    void setBindInMin(T view, double value);
    void setBindInMax(T view, double value);
    void setBindCx(T view, double value);
    void setBindCy(T view, double value);
    /**
     * Receives false both for an unset prop and for an explicit false, as the other two boolean
     * setters do.
     */
    void setBindSnap(T view, boolean value);
    void setBindSelfCenter(T view, boolean value);
    void setAnimConfig(T view, String value);
    void setAnimateMount(T view, boolean value);
    void setValueOut(T view, String value);
}
