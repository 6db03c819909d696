/*
 * Declares three view-manager operations: two take a view and a ReadableArray, one takes only the
 * view.
 */
package app.views;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;

public interface ElementHighlighter extends com.facebook.react.uimanager.ViewManagerWithGeneratedInterface {
  void highlightElements(View view, ReadableArray elements);

  void clearElementsHighlights(View view);

  void highlightTraceUpdates(View view, ReadableArray elements);
}
