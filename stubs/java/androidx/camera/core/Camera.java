// Stand-in for CameraX's Camera: a device that, while its owner is started, sends a test pattern
// of moving colour bars to its bound use cases about 30 times a second.
package androidx.camera.core;

import android.graphics.Color;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class Camera {
  static final int WIDTH = 640, HEIGHT = 480, FRAME_MS = 33;
  private static final int[] BARS = {Color.WHITE, Color.YELLOW, Color.CYAN, Color.GREEN, Color.MAGENTA, Color.RED, Color.BLUE, Color.BLACK};
  static final ScheduledExecutorService DEVICE = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread t = new Thread(r, "camera");
    t.setDaemon(true);
    return t;
  });

  private final LifecycleOwner owner;
  private final int lensFacing;
  private final UseCase[] useCases;
  private final ScheduledFuture<?> frames;
  private final long startNs = System.nanoTime();

  public Camera(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
    this.owner = owner;
    this.lensFacing = selector.lensFacing;
    this.useCases = useCases;
    for (UseCase u : useCases) u.camera = this;
    frames = DEVICE.scheduleAtFixedRate(this::frame, 0, FRAME_MS, TimeUnit.MILLISECONDS);
  }

  public void close() {
    frames.cancel(false);
    for (UseCase u : useCases) if (u.camera == this) u.camera = null;
  }

  /** The current picture: eight bars scrolling 4 px a frame, their order set by the lens. */
  int[] picture() {
    long shift = (System.nanoTime() - startNs) / (FRAME_MS * 1_000_000L) * 4;
    int[] px = new int[WIDTH * HEIGHT];
    for (int x = 0; x < WIDTH; x++) {
      int c = BARS[(int) ((x + shift) / (WIDTH / 8) + lensFacing) & 7];
      for (int y = 0; y < HEIGHT; y++) px[y * WIDTH + x] = c;
    }
    return px;
  }

  private void frame() {
    if (!owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) return;
    int[] px = picture();
    for (UseCase u : useCases) u.onFrame(px);
  }
}
