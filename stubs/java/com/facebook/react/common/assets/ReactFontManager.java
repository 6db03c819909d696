// Stand-in for React Native's ReactFontManager: the typefaces Text uses, by family and style.
package com.facebook.react.common.assets;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import androidx.core.content.res.ResourcesCompat;
import java.util.HashMap;
import java.util.Map;

public final class ReactFontManager {
  private static final ReactFontManager INSTANCE = new ReactFontManager();
  private static final String[] EXTENSIONS = {".ttf", ".otf"};
  private static final String[] SUFFIXES = {"", "_bold", "_italic", "_bold_italic"};

  private final Map<String, Typeface[]> families = new HashMap<>();

  private ReactFontManager() {}

  public static ReactFontManager getInstance() { return INSTANCE; }

  /** A font resource (a single font or a font family XML) under the family name. */
  public void addCustomFont(Context context, String fontFamily, int fontId) {
    Typeface font = ResourcesCompat.getFont(context, fontId);
    if (font != null) addCustomFont(fontFamily, font);
  }

  /** The typeface serves every style of the family, each derived from it. */
  public synchronized void addCustomFont(String fontFamily, Typeface font) {
    Typeface[] styles = new Typeface[4];
    for (int s = 0; s < 4; s++) styles[s] = Typeface.create(font, s);
    families.put(fontFamily, styles);
  }

  public synchronized void setTypeface(String fontFamily, int style, Typeface typeface) {
    Typeface[] styles = families.get(fontFamily);
    if (styles == null) families.put(fontFamily, styles = new Typeface[4]);
    styles[style] = typeface;
  }

  /** A registered typeface, else an asset font "fonts/<family><suffix>.ttf|otf", else the system family. */
  public synchronized Typeface getTypeface(String fontFamily, int style, AssetManager assets) {
    Typeface[] styles = families.get(fontFamily);
    if (styles != null && styles[style] != null) return styles[style];
    for (String ext : EXTENSIONS) {
      try {
        return Typeface.createFromAsset(assets, "fonts/" + fontFamily + SUFFIXES[style] + ext);
      } catch (RuntimeException e) {
        // not this file
      }
    }
    return Typeface.create(fontFamily, style);
  }
}
