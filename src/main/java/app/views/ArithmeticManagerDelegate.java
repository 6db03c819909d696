/*
 * Maps each prop name and its raw bridge value onto a typed setter of the view manager held by the
 * base delegate. That manager must implement ArithmeticManagerInterface, or the cast throws
 * ClassCastException. Size and position are wrapped unchanged in DynamicFromObject, the four
 * coefficients are unboxed from Double and narrowed to float, and the strings pass through with
 * null kept.
 */
package app.views;

import android.view.View;

import com.facebook.react.bridge.DynamicFromObject;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Routes arithmetic props to an ArithmeticManagerInterface manager; names not listed go to the base
 * delegate.
 */
public class ArithmeticManagerDelegate extends BaseViewManagerDelegate {
    /**
     * The base class keeps this manager as mViewManager, which every case below casts to
     * ArithmeticManagerInterface.
     */
    public ArithmeticManagerDelegate(BaseViewManager mDelegate) {
        super(mDelegate);
    }

    @Override
    public void setProperty(View view, String propertyName, Object value) {
        // A null propertyName throws NullPointerException here, because a switch on a String calls
        // its hashCode.
        switch (propertyName) {
            case "height": {
                ((ArithmeticManagerInterface) this.mViewManager).setHeight(view, new DynamicFromObject(value));
                break;
            }
            case "result": {
                ((ArithmeticManagerInterface) this.mViewManager).setResult(view, value != null ? (String) value : null);
                break;
            }
            case "x": {
                ((ArithmeticManagerInterface) this.mViewManager).setX(view, new DynamicFromObject(value));
                break;
            }
            case "y": {
                ((ArithmeticManagerInterface) this.mViewManager).setY(view, new DynamicFromObject(value));
                break;
            }
            // The value must be a boxed Double, because an Integer or String throws
            // ClassCastException at the unboxing cast. A cleared prop (null) becomes 0f. Example:
            // 0.5 becomes 0.5f, while 1e40 overflows float and becomes Infinity.
            case "k1": {
                ((ArithmeticManagerInterface) this.mViewManager).setK1(view, value != null ? (float) (double) value : 0f);
                break;
            }
            case "k2": {
                ((ArithmeticManagerInterface) this.mViewManager).setK2(view, value != null ? (float) (double) value : 0f);
                break;
            }
            case "k3": {
                ((ArithmeticManagerInterface) this.mViewManager).setK3(view, value != null ? (float) (double) value : 0f);
                break;
            }
            case "k4": {
                ((ArithmeticManagerInterface) this.mViewManager).setK4(view, value != null ? (float) (double) value : 0f);
                break;
            }
            case "in1": {
                ((ArithmeticManagerInterface) this.mViewManager).setIn1(view, value != null ? (String) value : null);
                break;
            }
            case "in2": {
                ((ArithmeticManagerInterface) this.mViewManager).setIn2(view, value != null ? (String) value : null);
                break;
            }
            case "width": {
                ((ArithmeticManagerInterface) this.mViewManager).setWidth(view, new DynamicFromObject(value));
                break;
            }
            case "operator1": {
                ((ArithmeticManagerInterface) this.mViewManager).setOperator1(view, (String) value);
                break;
            }
            default: {
                super.setProperty(view, propertyName, value);
            }
        }
    }
}
