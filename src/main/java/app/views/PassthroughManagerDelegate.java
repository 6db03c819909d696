/*
 * Adds no property handling of its own: every property set on a view is forwarded unchanged to the
 * base delegate and the view manager it wraps.
 */
package app.views;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

public class PassthroughManagerDelegate
        extends BaseViewManagerDelegate {

    public PassthroughManagerDelegate(BaseViewManager delegate) {
        super(delegate);
    }

    @Override
    public void setProperty(View view, String name, @Nullable Object value) {
        super.setProperty(view, name, value);
    }

}
