// Stand-in for CameraX's UseCase: the base of what a camera feeds once bound.
package androidx.camera.core;

public abstract class UseCase {
  /** The camera this use case is bound to, null while unbound. */
  volatile Camera camera;

  /** Takes one frame of the bound camera (ARGB pixels, Camera.WIDTH x Camera.HEIGHT). */
  void onFrame(int[] argb) {}
}
