// Stand-in for React Native's ViewManager: creates a component's views and applies their props and commands.
package com.facebook.react.uimanager;

import android.view.View;
import com.facebook.react.bridge.ColorPropConverter;
import com.facebook.react.bridge.DynamicFromObject;
import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.annotations.ReactProp;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class ViewManager<T extends View, C> {
  private Map<String, Method> propSetters;

  public abstract String getName();

  protected abstract T createViewInstance(ThemedReactContext reactContext);

  /** The view for a JS tag; its id is the tag. */
  public T createView(int reactTag, ThemedReactContext reactContext) {
    T view = createViewInstance(reactContext);
    view.setId(reactTag);
    return view;
  }

  public ViewManagerDelegate<T> getDelegate() { return null; }

  /** One transaction: each prop through the delegate, as Fabric does, else through its @ReactProp setter. */
  public void updateProperties(T view, Map<String, Object> props) {
    ViewManagerDelegate<T> delegate = getDelegate();
    for (Map.Entry<String, Object> e : props.entrySet()) {
      if (delegate != null) delegate.setProperty(view, e.getKey(), e.getValue());
      else setByReactProp(view, e.getKey(), e.getValue());
    }
    onAfterUpdateTransaction(view);
  }

  private void setByReactProp(T view, String name, Object value) {
    if (propSetters == null) {
      propSetters = new HashMap<>();
      for (Method m : getClass().getMethods()) {
        ReactProp p = m.getAnnotation(ReactProp.class);
        if (p != null && m.getParameterCount() == 2) propSetters.put(p.name(), m);
      }
    }
    Method m = propSetters.get(name);
    if (m == null) return;
    ReactProp p = m.getAnnotation(ReactProp.class);
    Class<?> type = m.getParameterTypes()[1];
    Object arg = value;
    // Every Integer parameter, not only color props, goes through ColorPropConverter in this stub;
    // React Native does this only for a @ReactProp whose customType is "Color" and otherwise
    // passes the boxed number.
    if (type == boolean.class) arg = value == null ? p.defaultBoolean() : value;
    else if (type == int.class) arg = value == null ? p.defaultInt() : ((Number) value).intValue();
    else if (type == float.class) arg = value == null ? p.defaultFloat() : ((Number) value).floatValue();
    else if (type == double.class) arg = value == null ? p.defaultDouble() : ((Number) value).doubleValue();
    else if (type == Integer.class) arg = ColorPropConverter.getColor(value, view.getContext());
    else if (type == Dynamic.class) arg = new DynamicFromObject(value);
    try {
      m.invoke(this, view, arg);
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    } catch (InvocationTargetException e) {
      // A failing setter comes out here as a plain RuntimeException carrying its cause; React
      // Native wraps it in a JSApplicationIllegalArgumentException instead.
      throw new RuntimeException("prop " + name + " of " + getName(), e.getCause());
    }
  }

  protected void onAfterUpdateTransaction(T view) {}

  public void receiveCommand(T view, String commandId, ReadableArray args) {
    ViewManagerDelegate<T> delegate = getDelegate();
    if (delegate != null) delegate.receiveCommand(view, commandId, args);
  }

  public void onDropViewInstance(T view) {}

  public Map<String, Object> getExportedCustomBubblingEventTypeConstants() { return null; }

  public Map<String, Object> getExportedCustomDirectEventTypeConstants() { return null; }
}
