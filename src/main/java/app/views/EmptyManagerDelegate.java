/*
 * Wraps a view manager in a delegate whose property handling is exactly that of its base class.
 */
package app.views;

import android.view.View;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

public class EmptyManagerDelegate extends BaseViewManagerDelegate {
    public EmptyManagerDelegate(BaseViewManager delegate) {
        super(delegate);
    }

    @Override
    public void setProperty(View view, String propName, Object value) {
        // No prop is intercepted here, so only props the base delegate handles take effect.
        super.setProperty(view, propName, value);
    }
}
