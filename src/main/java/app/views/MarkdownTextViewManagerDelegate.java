/*
 * Receives prop updates for the markdown text view and converts each raw value to the type its
 * setter expects. Maps and arrays are cast as they are, colors go through ColorPropConverter, and
 * booleans and numbers are unboxed with per-prop defaults.
 */
package app.views;

import android.view.View;

import com.facebook.react.bridge.ColorPropConverter;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Routes each JavaScript prop to its typed setter on the wrapped manager. That manager must
 * implement MarkdownTextViewManagerInterface, or every prop listed here throws ClassCastException.
 */
public class MarkdownTextViewManagerDelegate extends BaseViewManagerDelegate {
    /**
     * Takes a raw BaseViewManager, so the compiler cannot check that it implements
     * MarkdownTextViewManagerInterface; each case casts at call time instead.
     */
    public MarkdownTextViewManagerDelegate(BaseViewManager delegate) {
        super(delegate);
    }

    @Override
    public void setProperty(View view, String propName, Object value) {
        // When a prop is unset its value is null. Booleans and numbers then get a fixed default,
        // while maps, arrays and strings pass through as null.
        switch (propName) {
            case "streamingConfig":
            ((MarkdownTextViewManagerInterface) mViewManager).setStreamingConfig(view, (ReadableMap) value);
            break;
            case "selectable":
            ((MarkdownTextViewManagerInterface) mViewManager).setSelectable(view, value != null ? ((Boolean) value).booleanValue() : false);
            break;
            case "enableLinkPreview":
            ((MarkdownTextViewManagerInterface) mViewManager).setEnableLinkPreview(view, value != null ? ((Boolean) value).booleanValue() : true);
            break;
            case "allowFontScaling":
            ((MarkdownTextViewManagerInterface) mViewManager).setAllowFontScaling(view, value != null ? ((Boolean) value).booleanValue() : true);
            break;
            case "contextMenuItems":
            ((MarkdownTextViewManagerInterface) mViewManager).setContextMenuItems(view, (ReadableArray) value);
            break;
            case "selectionHandleColor":
            ((MarkdownTextViewManagerInterface) mViewManager).setSelectionHandleColor(view, ColorPropConverter.getColor(value, view.getContext()));
            break;
            case "streamingAnimation":
            ((MarkdownTextViewManagerInterface) mViewManager).setStreamingAnimation(view, value != null ? ((Boolean) value).booleanValue() : false);
            break;
            case "markdown":
            ((MarkdownTextViewManagerInterface) mViewManager).setMarkdown(view, (String) value);
            break;
            case "allowTrailingMargin":
            ((MarkdownTextViewManagerInterface) mViewManager).setAllowTrailingMargin(view, value != null ? ((Boolean) value).booleanValue() : false);
            break;
            case "maxFontSizeMultiplier":
            ((MarkdownTextViewManagerInterface) mViewManager).setMaxFontSizeMultiplier(view, value == null ? 0.0f : ((Double) value).floatValue());
            break;
            case "md4cFlags":
            ((MarkdownTextViewManagerInterface) mViewManager).setMd4cFlags(view, (ReadableMap) value);
            break;
            case "spoilerOverlay":
            ((MarkdownTextViewManagerInterface) mViewManager).setSpoilerOverlay(view, value == null ? "particles" : (String) value);
            break;
            case "markdownStyle":
            ((MarkdownTextViewManagerInterface) mViewManager).setMarkdownStyle(view, (ReadableMap) value);
            break;
            case "selectionMenuConfig":
            ((MarkdownTextViewManagerInterface) mViewManager).setSelectionMenuConfig(view, (ReadableMap) value);
            break;
            case "selectionColor":
            ((MarkdownTextViewManagerInterface) mViewManager).setSelectionColor(view, ColorPropConverter.getColor(value, view.getContext()));
            break;
            // Any prop not listed above goes to the base delegate, which handles the common view
            // props.
            default:
            super.setProperty(view, propName, value);
            break;
        }
    }
}
