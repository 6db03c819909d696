package app.views;

import android.view.View;

import com.facebook.react.bridge.DynamicFromObject;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Routes arithmetic props to an ArithmeticInterface manager; names not listed go to the base
 * delegate.
 */
public class ArithmeticViewManager extends BaseViewManagerDelegate {
    public ArithmeticViewManager(BaseViewManager mDelegate) {
        super(mDelegate);
    }

    @Override
    public void setProperty(View view, String propertyName, Object value) {
        switch (propertyName) {
            // The value is wrapped even when null; the setter decides what a null Dynamic means.
            case "height": {
                ((ArithmeticInterface) this.mViewManager).setHeight(view, new DynamicFromObject(value));
                break;
            }
            case "result": {
                ((ArithmeticInterface) this.mViewManager).setResult(view, value != null ? (String) value : null);
                break;
            }
            case "x": {
                ((ArithmeticInterface) this.mViewManager).setX(view, new DynamicFromObject(value));
                break;
            }
            case "y": {
                ((ArithmeticInterface) this.mViewManager).setY(view, new DynamicFromObject(value));
                break;
            }
            // The Double is narrowed to float, which loses precision: 0.1 is stored as about
            // 0.100000001. A cleared k1 to k4 becomes 0.
            case "k1": {
                ((ArithmeticInterface) this.mViewManager).setK1(view, value != null ? (float) (double) value : 0f);
                break;
            }
            case "k2": {
                ((ArithmeticInterface) this.mViewManager).setK2(view, value != null ? (float) (double) value : 0f);
                break;
            }
            case "k3": {
                ((ArithmeticInterface) this.mViewManager).setK3(view, value != null ? (float) (double) value : 0f);
                break;
            }
            case "k4": {
                ((ArithmeticInterface) this.mViewManager).setK4(view, value != null ? (float) (double) value : 0f);
                break;
            }
            case "in1": {
                ((ArithmeticInterface) this.mViewManager).setIn1(view, value != null ? (String) value : null);
                break;
            }
            case "in2": {
                ((ArithmeticInterface) this.mViewManager).setIn2(view, value != null ? (String) value : null);
                break;
            }
            case "width": {
                ((ArithmeticInterface) this.mViewManager).setWidth(view, new DynamicFromObject(value));
                break;
            }
            // Plain cast, so null reaches setOperator1 as null and any non-String throws
            // ClassCastException.
            case "operator1": {
                ((ArithmeticInterface) this.mViewManager).setOperator1(view, (String) value);
                break;
            }
            default: {
                super.setProperty(view, propertyName, value);
            }
        }
    }
}
