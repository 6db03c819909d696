package app.views;

import android.view.View;

import com.facebook.react.bridge.ColorPropConverter;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.BaseViewManager;

public class MarkdownViewManagerDelegate
    extends com.facebook.react.uimanager.BaseViewManagerDelegate {
  public MarkdownViewManagerDelegate(BaseViewManager viewManager) {
    super(viewManager);
  }

  @Override
  public void setProperty(View view, String propName, Object value) {
    // Only the names below are handled here; a null value gets each case's default instead of a
    // cast failure.
    switch (propName) {
      case "contextMenuItems":
        ((MarkdownTextViewDelegate) mViewManager).setContextMenuItems(
            view, (ReadableArray) value);
        break;
      case "selectionMenuConfig":
        ((MarkdownTextViewDelegate) mViewManager).setSelectionMenuConfig(
            view, (ReadableMap) value);
        break;
      case "markdownStyle":
        ((MarkdownTextViewDelegate) mViewManager).setMarkdownStyle(
            view, (ReadableMap) value);
        break;
      // A null spoilerOverlay becomes "particles"; any non-null value must be a String or the cast
      // throws.
      case "spoilerOverlay":
        ((MarkdownTextViewDelegate) mViewManager).setSpoilerOverlay(
            view, (String) (value == null ? "particles" : value));
        break;
      // The view's context is passed so the converter can resolve platform color references.
      case "selectionHandleColor":
        ((MarkdownTextViewDelegate) mViewManager).setSelectionHandleColor(
            view, ColorPropConverter.getColor(value, view.getContext()));
        break;
      // Null Boolean props become false here and in the other false-default cases.
      case "allowTrailingMargin":
        ((MarkdownTextViewDelegate) mViewManager).setAllowTrailingMargin(
            view, value != null ? ((Boolean) value) : false);
        break;
      case "selectable":
        ((MarkdownTextViewDelegate) mViewManager).setSelectable(
            view, value != null ? ((Boolean) value) : false);
        break;
      case "md4cFlags":
        ((MarkdownTextViewDelegate) mViewManager).setMd4cFlags(
            view, (ReadableMap) value);
        break;
      case "streamingAnimation":
        ((MarkdownTextViewDelegate) mViewManager).setStreamingAnimation(
            view, value != null ? ((Boolean) value) : false);
        break;
      case "selectionColor":
        ((MarkdownTextViewDelegate) mViewManager).setSelectionColor(
            view, ColorPropConverter.getColor(value, view.getContext()));
        break;
      // A non-null value must be a Double or the cast throws; null becomes 0f.
      case "maxFontSizeMultiplier":
        ((MarkdownTextViewDelegate) mViewManager).setMaxFontSizeMultiplier(
            view, value == null ? 0f : (float) (double) ((Double) value));
        break;
      // This and allowFontScaling default to true when null.
      case "enableLinkPreview":
        ((MarkdownTextViewDelegate) mViewManager).setEnableLinkPreview(
            view, value != null ? ((Boolean) value) : true);
        break;
      case "markdown":
        ((MarkdownTextViewDelegate) mViewManager).setMarkdown(
            view, value == null ? null : (String) value);
        break;
      case "allowFontScaling":
        ((MarkdownTextViewDelegate) mViewManager).setAllowFontScaling(
            view, value != null ? ((Boolean) value) : true);
        break;
      case "streamingConfig":
        ((MarkdownTextViewDelegate) mViewManager).setStreamingConfig(
            view, (ReadableMap) value);
        break;
      // Any other prop name is left to the superclass.
      default:
        super.setProperty(view, propName, value);
    }
  }
}
