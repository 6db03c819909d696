// Stand-in for CameraX's ImageCapture: takes the bound camera's current picture into a JPEG file.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.net.Uri;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {
  public static final int CAPTURE_MODE_MINIMIZE_LATENCY = 1;
  public static final int FLASH_MODE_AUTO = 0;
  public static final int FLASH_MODE_ON = 1;
  public static final int FLASH_MODE_OFF = 2;

  private volatile int flashMode;

  private ImageCapture(int flashMode) { this.flashMode = flashMode; }

  public int getFlashMode() { return flashMode; }

  public void setFlashMode(int flashMode) { this.flashMode = flashMode; }

  public void takePicture(OutputFileOptions options, Executor executor, OnImageSavedCallback callback) {
    Camera cam = camera;
    if (cam == null) {
      executor.execute(() -> callback.onError(
          new ImageCaptureException("Not bound to a valid Camera", null)));
      return;
    }
    Camera.DEVICE.execute(() -> {
      // The flash mode has no effect on the picture here, unlike CameraX, where it controls the
      // flash during capture.
      Bitmap photo = Bitmap.createBitmap(cam.picture(), Camera.WIDTH, Camera.HEIGHT, Bitmap.Config.ARGB_8888);
      try (OutputStream out = new FileOutputStream(options.file)) {
        if (!photo.compress(Bitmap.CompressFormat.JPEG, 95, out)) throw new IOException("JPEG encoding failed");
        executor.execute(() -> callback.onImageSaved(new OutputFileResults(Uri.fromFile(options.file))));
      } catch (IOException e) {
        executor.execute(() -> callback.onError(
            new ImageCaptureException("Failed to write the photo: " + e.getMessage(), e)));
      }
    });
  }

  public interface OnImageSavedCallback {
    void onImageSaved(OutputFileResults outputFileResults);

    void onError(ImageCaptureException exception);
  }

  public static final class OutputFileOptions {
    final File file;

    OutputFileOptions(File file) { this.file = file; }

    public static final class Builder {
      private final File file;

      public Builder(File file) { this.file = file; }

      public OutputFileOptions build() { return new OutputFileOptions(file); }
    }
  }

  public static final class OutputFileResults {
    private final Uri savedUri;

    OutputFileResults(Uri savedUri) { this.savedUri = savedUri; }

    public Uri getSavedUri() { return savedUri; }
  }

  public static final class Builder {
    private int flashMode = FLASH_MODE_OFF;

    /**
     * The capture mode is ignored in this stub, while CameraX's builder keeps it for the use case
     * it builds.
     */
    public Builder setCaptureMode(int captureMode) { return this; }

    public Builder setFlashMode(int flashMode) {
      this.flashMode = flashMode;
      return this;
    }

    public ImageCapture build() { return new ImageCapture(flashMode); }
  }
}
