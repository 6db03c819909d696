// Stand-in for CameraX's ImageProxy.
package androidx.camera.core;

import java.nio.ByteBuffer;

public interface ImageProxy extends AutoCloseable {
  interface PlaneProxy {
    ByteBuffer getBuffer();

    int getPixelStride();

    int getRowStride();
  }

  PlaneProxy[] getPlanes();

  int getWidth();

  int getHeight();

  ImageInfo getImageInfo();

  @Override void close();
}
