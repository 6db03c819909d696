// Stand-in for CameraX's Preview: hands the camera's frames to its surface provider on the main thread.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import java.util.concurrent.atomic.AtomicBoolean;

public final class Preview extends UseCase {
  /** Where the preview goes; in this stand-in it is given each frame as a bitmap. */
  public interface SurfaceProvider {
    void onFrame(Bitmap frame);
  }

  private static final Handler MAIN = new Handler(Looper.getMainLooper());
  private final AtomicBoolean pending = new AtomicBoolean();
  private volatile SurfaceProvider surfaceProvider;

  private Preview() {}

  public void setSurfaceProvider(SurfaceProvider provider) { surfaceProvider = provider; }

  @Override void onFrame(int[] argb) {
    SurfaceProvider p = surfaceProvider;
    // One frame at a time waits for the main thread; the rest are dropped.
    if (p == null || !pending.compareAndSet(false, true)) return;
    Bitmap frame = Bitmap.createBitmap(argb, Camera.WIDTH, Camera.HEIGHT, Bitmap.Config.ARGB_8888);
    MAIN.post(() -> {
      pending.set(false);
      p.onFrame(frame);
    });
  }

  public static final class Builder {
    public Preview build() { return new Preview(); }
  }
}
