// Stand-in for CameraX's ProcessCameraProvider: binds use cases to the stand-in camera.
package androidx.camera.lifecycle;

import android.content.Context;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.ArrayList;
import java.util.List;

public final class ProcessCameraProvider {
  private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();
  private final List<Camera> cameras = new ArrayList<>();

  private ProcessCameraProvider() {}

  public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
    // The context is unused and the future is already done here, while CameraX initialises the
    // provider asynchronously.
    return Futures.immediateFuture(INSTANCE);
  }

  public synchronized Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
    Camera camera = new Camera(owner, selector, useCases);
    cameras.add(camera);
    return camera;
  }

  public synchronized void unbindAll() {
    for (Camera c : cameras) c.close();
    cameras.clear();
  }
}
