// Stand-in for WebRTC's VideoTrack: a local camera track that sends generated I420 frames to its sinks.
package org.webrtc;

import java.nio.ByteBuffer;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack extends MediaStreamTrack {
  private static final int WIDTH = 320, HEIGHT = 240, FRAME_MS = 33;
  private final CopyOnWriteArrayList<VideoSink> sinks = new CopyOnWriteArrayList<>();
  private volatile Thread capturer;

  /**
   * Adding the first sink starts a thread of generated frames; WebRTC's track has no thread of its
   * own and passes on its source's frames.
   */
  public synchronized void addSink(VideoSink sink) {
    sinks.addIfAbsent(sink);
    if (capturer == null) {
      capturer = new Thread(this::capture, "video-capturer");
      capturer.setDaemon(true);
      capturer.start();
    }
  }

  public synchronized void removeSink(VideoSink sink) {
    sinks.remove(sink);
    if (sinks.isEmpty()) capturer = null;
  }

  // Runs while the track has sinks: a diagonal luma ramp that moves one step a frame.
  private void capture() {
    for (int t = 0; capturer == Thread.currentThread(); t++) {
      ByteBuffer y = ByteBuffer.allocateDirect(WIDTH * HEIGHT);
      for (int row = 0; row < HEIGHT; row++)
        for (int col = 0; col < WIDTH; col++) y.put((byte) (row + col + 8 * t));
      y.rewind();
      VideoFrame frame = new VideoFrame(new Y(y));
      for (VideoSink s : sinks) s.onFrame(frame);
      try { Thread.sleep(FRAME_MS); } catch (InterruptedException e) { return; }
    }
  }

  private static final class Y implements VideoFrame.I420Buffer {
    private final ByteBuffer data;
    Y(ByteBuffer data) { this.data = data; }
    @Override public int getWidth() { return WIDTH; }
    @Override public int getHeight() { return HEIGHT; }
    @Override public VideoFrame.I420Buffer toI420() { return this; }
    @Override public void release() {}
    @Override public ByteBuffer getDataY() { return data; }
    @Override public int getStrideY() { return WIDTH; }
  }
}
