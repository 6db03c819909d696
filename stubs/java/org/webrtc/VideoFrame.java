// Stand-in for WebRTC's VideoFrame with its buffers.
package org.webrtc;

import java.nio.ByteBuffer;

public class VideoFrame {
  public interface Buffer {
    int getWidth();
    int getHeight();
    I420Buffer toI420();
    void release();
  }

  /**
   * Y plane only; WebRTC's adds U, V.
   */
  public interface I420Buffer extends Buffer {
    ByteBuffer getDataY();
    int getStrideY();
  }

  private final Buffer buffer;

  public VideoFrame(Buffer buffer) { this.buffer = buffer; }

  public Buffer getBuffer() { return buffer; }
}
