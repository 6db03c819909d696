package app.views;

import android.view.View;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Forwards name to a NameInterface manager; other names go to the base delegate.
 */
public class NameViewManager extends BaseViewManagerDelegate {
    public NameViewManager(BaseViewManager mDelegate) {
        super(mDelegate);
    }

    @Override
    public void setProperty(View view, String propertyName, Object value) {
        switch (propertyName) {
            // Null becomes an empty string, so setName never receives null.
            case "name": {
                ((NameInterface) this.mViewManager).setName(view, value == null ? "" : (String) value);
                break;
            }
            default: {
                super.setProperty(view, propertyName, value);
            }
        }
    }
}
