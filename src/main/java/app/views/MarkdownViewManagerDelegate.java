/*
 * Routes each incoming prop by name to a typed setter on the wrapped view manager, converting the
 * raw value to that setter's parameter type first. For a null value, booleans, the spoiler overlay
 * and the font-size multiplier get fixed defaults, while maps, arrays and strings pass null
 * through.
 */
package app.views;

import android.view.View;

import com.facebook.react.bridge.ColorPropConverter;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.BaseViewManager;

public class MarkdownViewManagerDelegate
    extends com.facebook.react.uimanager.BaseViewManagerDelegate {
  /**
   * The manager given here becomes mViewManager, and every case below casts it to
   * MarkdownTextViewManagerInterface, so it must implement that interface.
   */
  public MarkdownViewManagerDelegate(BaseViewManager viewManager) {
    super(viewManager);
  }

  @Override
  public void setProperty(View view, String propName, Object value) {
    switch (propName) {
      // Map and array props are cast directly, so a null value reaches the setter as null.
      case "contextMenuItems":
        ((MarkdownTextViewManagerInterface) mViewManager).setContextMenuItems(
            view, (ReadableArray) value);
        break;
      case "selectionMenuConfig":
        ((MarkdownTextViewManagerInterface) mViewManager).setSelectionMenuConfig(
            view, (ReadableMap) value);
        break;
      case "markdownStyle":
        ((MarkdownTextViewManagerInterface) mViewManager).setMarkdownStyle(
            view, (ReadableMap) value);
        break;
      case "spoilerOverlay":
        ((MarkdownTextViewManagerInterface) mViewManager).setSpoilerOverlay(
            view, (String) (value == null ? "particles" : value));
        break;
      case "selectionHandleColor":
        ((MarkdownTextViewManagerInterface) mViewManager).setSelectionHandleColor(
            view, ColorPropConverter.getColor(value, view.getContext()));
        break;
      case "allowTrailingMargin":
        ((MarkdownTextViewManagerInterface) mViewManager).setAllowTrailingMargin(
            view, value != null ? ((Boolean) value) : false);
        break;
      case "selectable":
        ((MarkdownTextViewManagerInterface) mViewManager).setSelectable(
            view, value != null ? ((Boolean) value) : false);
        break;
      case "md4cFlags":
        ((MarkdownTextViewManagerInterface) mViewManager).setMd4cFlags(
            view, (ReadableMap) value);
        break;
      case "streamingAnimation":
        ((MarkdownTextViewManagerInterface) mViewManager).setStreamingAnimation(
            view, value != null ? ((Boolean) value) : false);
        break;
      case "selectionColor":
        ((MarkdownTextViewManagerInterface) mViewManager).setSelectionColor(
            view, ColorPropConverter.getColor(value, view.getContext()));
        break;
      case "maxFontSizeMultiplier":
        ((MarkdownTextViewManagerInterface) mViewManager).setMaxFontSizeMultiplier(
            view, value == null ? 0f : (float) (double) ((Double) value));
        break;
      case "enableLinkPreview":
        ((MarkdownTextViewManagerInterface) mViewManager).setEnableLinkPreview(
            view, value != null ? ((Boolean) value) : true);
        break;
      case "markdown":
        ((MarkdownTextViewManagerInterface) mViewManager).setMarkdown(
            view, value == null ? null : (String) value);
        break;
      case "allowFontScaling":
        ((MarkdownTextViewManagerInterface) mViewManager).setAllowFontScaling(
            view, value != null ? ((Boolean) value) : true);
        break;
      case "streamingConfig":
        ((MarkdownTextViewManagerInterface) mViewManager).setStreamingConfig(
            view, (ReadableMap) value);
        break;
      // Any name not matched above is handed to the base delegate unchanged.
      default:
        super.setProperty(view, propName, value);
    }
  }
}
