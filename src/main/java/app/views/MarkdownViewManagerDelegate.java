package app.views;

import android.view.View;

import com.facebook.react.bridge.ColorPropConverter;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.BaseViewManager;

public class MarkdownViewManagerDelegate
    extends com.facebook.react.uimanager.g_2 {
  public MarkdownViewManagerDelegate(BaseViewManager viewManager) {
    super(viewManager);
  }

  @Override
  public void setProperty(View view, String propName, Object value) {
    // Only the names below are handled here; a null value gets each case's default instead of a
    // cast failure.
    switch (propName) {
      case "contextMenuItems":
        ((MarkdownViewManagerInterface) a).setContextMenuItems(
            view, (ReadableArray) value);
        break;
      case "selectionMenuConfig":
        ((MarkdownViewManagerInterface) a).setSelectionMenuConfig(
            view, (ReadableMap) value);
        break;
      case "markdownStyle":
        ((MarkdownViewManagerInterface) a).setMarkdownStyle(
            view, (ReadableMap) value);
        break;
      // A null spoilerOverlay becomes "particles"; any non-null value must be a String or the cast
      // throws.
      case "spoilerOverlay":
        ((MarkdownViewManagerInterface) a).setSpoilerOverlay(
            view, (String) (value == null ? "particles" : value));
        break;
      // The view's context is passed so the converter can resolve platform color references.
      case "selectionHandleColor":
        ((MarkdownViewManagerInterface) a).setSelectionHandleColor(
            view, ColorPropConverter.getColor(value, view.getContext()));
        break;
      // Null Boolean props become false here and in the other false-default cases.
      case "allowTrailingMargin":
        ((MarkdownViewManagerInterface) a).setAllowTrailingMargin(
            view, value != null ? ((Boolean) value) : false);
        break;
      case "selectable":
        ((MarkdownViewManagerInterface) a).setSelectable(
            view, value != null ? ((Boolean) value) : false);
        break;
      case "md4cFlags":
        ((MarkdownViewManagerInterface) a).setMd4cFlags(
            view, (ReadableMap) value);
        break;
      case "streamingAnimation":
        ((MarkdownViewManagerInterface) a).setStreamingAnimation(
            view, value != null ? ((Boolean) value) : false);
        break;
      case "selectionColor":
        ((MarkdownViewManagerInterface) a).setSelectionColor(
            view, ColorPropConverter.getColor(value, view.getContext()));
        break;
      // A non-null value must be a Double or the cast throws; null becomes 0f.
      case "maxFontSizeMultiplier":
        ((MarkdownViewManagerInterface) a).setMaxFontSizeMultiplier(
            view, value == null ? 0f : (float) (double) ((Double) value));
        break;
      // This and allowFontScaling default to true when null.
      case "enableLinkPreview":
        ((MarkdownViewManagerInterface) a).setEnableLinkPreview(
            view, value != null ? ((Boolean) value) : true);
        break;
      case "markdown":
        ((MarkdownViewManagerInterface) a).setMarkdown(
            view, value == null ? null : (String) value);
        break;
      case "allowFontScaling":
        ((MarkdownViewManagerInterface) a).setAllowFontScaling(
            view, value != null ? ((Boolean) value) : true);
        break;
      case "streamingConfig":
        ((MarkdownViewManagerInterface) a).setStreamingConfig(
            view, (ReadableMap) value);
        break;
      // Any other prop name is left to the superclass.
      default:
        super.setProperty(view, propName, value);
    }
  }
}
