// Stand-in for CameraX's PreviewView: draws the latest preview frame, scaled to fill and centred.
package androidx.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.FrameLayout;
import androidx.camera.core.Preview;

public class PreviewView extends FrameLayout {
  /**
   * Only FILL_CENTER exists here, while CameraX also offers FIT and the START and END variants.
   */
  public enum ScaleType { FILL_CENTER }

  public enum ImplementationMode { COMPATIBLE }

  private ScaleType scaleType = ScaleType.FILL_CENTER;
  /**
   * COMPATIBLE is the default here, while CameraX's PreviewView defaults to PERFORMANCE.
   */
  private ImplementationMode implementationMode = ImplementationMode.COMPATIBLE;
  private Bitmap frame;

  public PreviewView(Context context) {
    super(context);
    setWillNotDraw(false);
  }

  public ScaleType getScaleType() { return scaleType; }

  public void setScaleType(ScaleType scaleType) { this.scaleType = scaleType; }

  public ImplementationMode getImplementationMode() { return implementationMode; }

  public void setImplementationMode(ImplementationMode mode) { implementationMode = mode; }

  public Preview.SurfaceProvider getSurfaceProvider() {
    return f -> {
      frame = f;
      invalidate();
    };
  }

  @Override protected void onDraw(Canvas canvas) {
    if (frame == null) return;
    float s = Math.max(getWidth() / (float) frame.getWidth(), getHeight() / (float) frame.getHeight());
    canvas.translate((getWidth() - frame.getWidth() * s) / 2, (getHeight() - frame.getHeight() * s) / 2);
    canvas.scale(s, s);
    canvas.drawBitmap(frame, 0, 0, null);
  }
}
