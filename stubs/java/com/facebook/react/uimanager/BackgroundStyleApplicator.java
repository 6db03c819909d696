// Stand-in for React Native's BackgroundStyleApplicator: background and border of a view, drawn in one drawable.
package com.facebook.react.uimanager;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import com.facebook.react.uimanager.style.BorderRadiusProp;
import com.facebook.react.uimanager.style.BorderStyle;
import com.facebook.react.uimanager.style.LogicalEdge;

public final class BackgroundStyleApplicator {
  private BackgroundStyleApplicator() {}

  public static void setBackgroundColor(View view, Integer color) { box(view).color = color == null ? 0 : color; refresh(view); }

  public static Integer getBackgroundColor(View view) {
    Drawable d = view.getBackground();
    if (d instanceof Box) return ((Box) d).color;
    return d instanceof ColorDrawable ? ((ColorDrawable) d).getColor() : null;
  }

  public static void setBorderColor(View view, LogicalEdge edge, Integer color) {
    Box b = box(view);
    for (int s : edge.sides) b.colors[s] = color == null ? Color.BLACK : color;
    refresh(view);
  }

  public static void setBorderWidth(View view, LogicalEdge edge, Float width) {
    Box b = box(view);
    for (int s : edge.sides) b.widths[s] = width == null ? 0f : width;
    refresh(view);
  }

  public static void setBorderRadius(View view, BorderRadiusProp prop, LengthPercentage radius) {
    Box b = box(view);
    for (int c : prop.corners) b.radii[c] = radius;
    refresh(view);
  }

  public static void setBorderStyle(View view, BorderStyle style) { box(view).style = style; refresh(view); }

  private static Box box(View view) {
    Drawable d = view.getBackground();
    if (d instanceof Box) return (Box) d;
    Box b = new Box(view.getResources().getDisplayMetrics().density);
    if (d instanceof ColorDrawable) b.color = ((ColorDrawable) d).getColor();
    view.setBackground(b);
    return b;
  }

  private static void refresh(View view) { view.getBackground().invalidateSelf(); view.invalidate(); }

  static final class Box extends Drawable {
    final float density;
    int color;
    final float[] widths = new float[4];
    final int[] colors = {Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK};
    final LengthPercentage[] radii = new LengthPercentage[4];
    BorderStyle style;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    Box(float density) { this.density = density; }

    private Path path(RectF r, float inset) {
      float[] rr = new float[8];
      float ref = Math.min(r.width(), r.height()) / density;
      for (int i = 0; i < 4; i++) {
        float v = radii[i] == null ? 0f : Math.max(0f, radii[i].resolve(ref) * density - inset);
        rr[2 * i] = v;
        rr[2 * i + 1] = v;
      }
      Path p = new Path();
      p.addRoundRect(new RectF(r.left + inset, r.top + inset, r.right - inset, r.bottom - inset), rr, Path.Direction.CW);
      return p;
    }

    @Override public void draw(Canvas canvas) {
      RectF r = new RectF(getBounds());
      Path outer = path(r, 0f);
      paint.setPathEffect(null);
      paint.setStyle(Paint.Style.FILL);
      if (Color.alpha(color) != 0) { paint.setColor(color); canvas.drawPath(outer, paint); }
      float w = widths[0];
      boolean uniform = true;
      for (int i = 1; i < 4; i++) uniform &= widths[i] == w && colors[i] == colors[0];
      if (uniform) {
        if (w <= 0f) return;
        float px = w * density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(px);
        paint.setColor(colors[0]);
        if (style == BorderStyle.DASHED) paint.setPathEffect(new DashPathEffect(new float[] {3 * px, 3 * px}, 0));
        if (style == BorderStyle.DOTTED) paint.setPathEffect(new DashPathEffect(new float[] {px, px}, 0));
        canvas.drawPath(path(r, px / 2f), paint);
        return;
      }
      // Sides that differ in width or color are drawn here as plain rectangles clipped to the
      // outer outline, with later ones covering earlier ones at the corners, no dash or dot
      // pattern and no inner rounding; React Native joins such sides diagonally.
      canvas.save();
      canvas.clipPath(outer);
      float l = widths[0] * density, t = widths[1] * density, rt = widths[2] * density, b = widths[3] * density;
      RectF[] strips = {new RectF(r.left, r.top, r.left + l, r.bottom), new RectF(r.left, r.top, r.right, r.top + t),
          new RectF(r.right - rt, r.top, r.right, r.bottom), new RectF(r.left, r.bottom - b, r.right, r.bottom)};
      for (int i = 0; i < 4; i++) {
        if (widths[i] <= 0f) continue;
        paint.setColor(colors[i]);
        canvas.drawRect(strips[i], paint);
      }
      canvas.restore();
    }

    /**
     * Alpha set on the drawable is ignored here, while React Native's background drawable scales
     * its colors by it.
     */
    @Override public void setAlpha(int alpha) {}

    @Override public void setColorFilter(ColorFilter filter) {}

    @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
  }
}
