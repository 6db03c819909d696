/*
 * Sends the name prop to the view manager held by the base delegate, cast to NameManagerInterface,
 * and leaves every other prop to the base delegate.
 */
package app.views;

import android.view.View;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Forwards name to a NameManagerInterface manager; other names go to the base delegate.
 */
public class NameManagerDelegate extends BaseViewManagerDelegate {
    public NameManagerDelegate(BaseViewManager mDelegate) {
        super(mDelegate);
    }

    @Override
    public void setProperty(View view, String propertyName, Object value) {
        switch (propertyName) {
            case "name": {
                ((NameManagerInterface) this.mViewManager).setName(view, value == null ? "" : (String) value);
                break;
            }
            default: {
                super.setProperty(view, propertyName, value);
            }
        }
    }
}
