/*
 * Provides a delegate for a view manager that forwards property updates without any handling of
 * its own.
 */
package app.views;

import android.view.View;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

public class StubManagerDelegate extends BaseViewManagerDelegate {
    public StubManagerDelegate(BaseViewManager delegate) {
        super(delegate);
    }

    @Override
    public void setProperty(View view, String propName, Object value) {
        // Forwards each prop name and value to the base delegate unchanged.
        super.setProperty(view, propName, value);
    }
}
