/*
 * Supplies a view manager delegate that applies property updates without adding any handling of
 * its own.
 */
package app.views;

import android.view.View;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

public class BasicManagerDelegate extends BaseViewManagerDelegate {
    public BasicManagerDelegate(BaseViewManager delegate) {
        super(delegate);
    }

    @Override
    public void setProperty(View view, String propName, Object value) {
        // Every prop, whatever its name, goes unchanged to the base delegate.
        super.setProperty(view, propName, value);
    }
}
