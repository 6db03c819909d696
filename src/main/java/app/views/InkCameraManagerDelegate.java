/*
 * Maps the camera's props onto the wrapped manager's setters and replaces each missing value with
 * a fixed default. Every other name goes to the base delegate.
 */
package app.views;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Routes camera props to an InkCameraManagerInterface manager; numbers arrive as Double and are
 * truncated to int. Other names go to the base delegate.
 */
public class InkCameraManagerDelegate<T extends View, U extends BaseViewManager<T, ?> & InkCameraManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {

    public InkCameraManagerDelegate(U delegate) {
        super(delegate);
    }

    @Override
    public void setProperty(T view, String name, @Nullable Object value) {
        switch (name) {
            case "facing":
                // The Double is narrowed toward zero, so 1.9 gives 1 and -1.5 gives -1; a
                // non-Double value throws ClassCastException.
                mViewManager.setFacing(view, value == null ? 0 : (int) (double) value);
                break;
            case "flash":
                mViewManager.setFlash(view, value == null ? 0 : (int) (double) value);
                break;
            case "active":
                // Unlike streaming, a cleared active prop gives true, so the setter cannot tell a
                // missing prop from an explicit true.
                mViewManager.setActive(view, value == null ? true : (boolean) value);
                break;
            case "captureNonce":
                // Double-to-int narrowing saturates, so 3e9 gives 2147483647 and NaN gives 0.
                mViewManager.setCaptureNonce(view, value == null ? 0 : (int) (double) value);
                break;
            case "streaming":
                mViewManager.setStreaming(view, value == null ? false : (boolean) value);
                break;
            case "streamIntervalMs":
                // A cleared interval gives 140 rather than 0, just as size and quality below fall
                // back to 320 and 60.
                mViewManager.setStreamIntervalMs(view, value == null ? 140 : (int) (double) value);
                break;
            case "streamSize":
                mViewManager.setStreamSize(view, value == null ? 320 : (int) (double) value);
                break;
            case "streamQuality":
                mViewManager.setStreamQuality(view, value == null ? 60 : (int) (double) value);
                break;
            default:
                super.setProperty(view, name, value);
                break;
        }
    }
}
