// Stand-in for CameraX's ImageAnalysis: gives the analyzer the camera's frames as one RGBA plane,
// dropping frames while the analyzer still holds one (keep-only-latest).
package androidx.camera.core;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ImageAnalysis extends UseCase {
  public static final int STRATEGY_KEEP_ONLY_LATEST = 0;
  public static final int OUTPUT_IMAGE_FORMAT_RGBA_8888 = 2;

  public interface Analyzer {
    void analyze(ImageProxy image);
  }

  private final AtomicBoolean busy = new AtomicBoolean();
  private volatile Executor executor;
  private volatile Analyzer analyzer;

  private ImageAnalysis() {}

  public void setAnalyzer(Executor executor, Analyzer analyzer) {
    this.executor = executor;
    this.analyzer = analyzer;
  }

  @Override void onFrame(int[] argb) {
    Analyzer a = analyzer;
    // A frame that arrives while the analyzer holds an image is dropped here. CameraX's
    // keep-only-latest instead keeps the newest such frame and delivers it once that image closes.
    if (a == null || !busy.compareAndSet(false, true)) return;
    ByteBuffer rgba = ByteBuffer.allocateDirect(argb.length * 4);
    for (int c : argb) rgba.put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c).put((byte) (c >>> 24));
    rgba.rewind();
    ImageProxy image = new ImageProxy() {
      @Override public PlaneProxy[] getPlanes() {
        return new PlaneProxy[] {new PlaneProxy() {
          @Override public ByteBuffer getBuffer() { return rgba; }
          @Override public int getPixelStride() { return 4; }
          @Override public int getRowStride() { return Camera.WIDTH * 4; }
        }};
      }
      @Override public int getWidth() { return Camera.WIDTH; }
      @Override public int getHeight() { return Camera.HEIGHT; }
      @Override public ImageInfo getImageInfo() { return () -> 0; }
      @Override public void close() { busy.set(false); }
    };
    try {
      executor.execute(() -> a.analyze(image));
    } catch (RejectedExecutionException e) {
      busy.set(false);
    }
  }

  public static final class Builder {
    // The stand-in camera has one size and gives RGBA only, so these settings change nothing.
    public Builder setOutputImageFormat(int format) { return this; }

    public Builder setTargetResolution(android.util.Size size) { return this; }

    public Builder setBackpressureStrategy(int strategy) { return this; }

    public ImageAnalysis build() { return new ImageAnalysis(); }
  }
}
