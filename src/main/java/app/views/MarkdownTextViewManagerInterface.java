package app.views;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

/**
 * MarkdownTextViewManagerDelegate casts its wrapped manager to this interface. Boolean and float
 * setters always receive a value, defaulted when unset. Map, array and string setters can receive
 * null.
 */
public interface MarkdownTextViewManagerInterface extends ViewManagerWithGeneratedInterface {
   void setStreamingConfig(View view, ReadableMap value);

   void setSelectable(View view, boolean value);

   void setEnableLinkPreview(View view, boolean value);

   void setAllowFontScaling(View view, boolean value);

   void setContextMenuItems(View view, ReadableArray value);

   void setSelectionHandleColor(View view, Integer value);

   void setStreamingAnimation(View view, boolean value);

   void setMarkdown(View view, String value);

   void setAllowTrailingMargin(View view, boolean value);

   void setMaxFontSizeMultiplier(View view, float value);

   void setMd4cFlags(View view, ReadableMap value);

   void setSpoilerOverlay(View view, String value);

   void setMarkdownStyle(View view, ReadableMap value);

   void setSelectionMenuConfig(View view, ReadableMap value);

   void setSelectionColor(View view, Integer value);
}
