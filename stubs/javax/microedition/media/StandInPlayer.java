// Stand-in for the device's JSR-135 players (camera and audio/video playback), which MicroEmulator
// lacks. Nothing is heard or drawn: a media player reads its stream to the end and then reports
// END_OF_MEDIA; the camera's snapshot is the bytes of the image file named by the system property
// camera.image.
package javax.microedition.media;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.media.control.VideoControl;

/**
 * A player and, for the camera and video types, its VideoControl. Media time and duration are
 * unknown and the media time cannot be set, as the stand-in keeps no clock.
 */
final class StandInPlayer implements Player, VideoControl, Runnable {
  private final boolean camera;
  private final String contentType;
  private final InputStream stream;
  private final Vector listeners = new Vector();
  private int state = UNREALIZED;
  /** The thread reading the stream while started. Clearing it makes that thread stop quietly. */
  private volatile Thread reader;

  /**
   * stream is null for the camera.
   */
  StandInPlayer(final String contentType, final InputStream stream) {
    this.camera = Manager.CAPTURE_TYPE.equals(contentType);
    this.contentType = contentType;
    this.stream = stream;
  }

  public synchronized void realize() throws MediaException {
    if (state == UNREALIZED) {
      state = REALIZED;
    }
  }

  public synchronized void prefetch() throws MediaException {
    realize();
    if (state == REALIZED) {
      state = PREFETCHED;
    }
  }

  /**
   * STARTED, then END_OF_MEDIA (or ERROR), are reported from a thread of the player's own.
   */
  public synchronized void start() throws MediaException {
    prefetch();
    if (state != STARTED) {
      state = STARTED;
      reader = new Thread(this);
      reader.start();
    }
  }

  public void run() {
    final Thread self = Thread.currentThread();
    fire(PlayerListener.STARTED, new Long(TIME_UNKNOWN));
    if (camera) {
      return;
    }
    String event = PlayerListener.END_OF_MEDIA;
    Object data = new Long(TIME_UNKNOWN);
    try {
      final byte[] buffer = new byte[4096];
      while (reader == self && stream.read(buffer) != -1) {
        // The bytes are read and dropped: nothing is played.
      }
    } catch (IOException e) {
      event = PlayerListener.ERROR;
      data = e.toString();
    }
    synchronized (this) {
      if (reader != self) {
        return;
      }
      reader = null;
      state = PREFETCHED;
    }
    fire(event, data);
  }

  public void stop() {
    synchronized (this) {
      if (state != STARTED) {
        return;
      }
      state = PREFETCHED;
      reader = null;
    }
    fire(PlayerListener.STOPPED, new Long(TIME_UNKNOWN));
  }

  public void deallocate() {
    stop();
    synchronized (this) {
      if (state == PREFETCHED) {
        state = REALIZED;
      }
    }
  }

  /**
   * A stream given to Manager stays open for its owner to close.
   */
  public void close() {
    synchronized (this) {
      if (state == CLOSED) {
        return;
      }
      state = CLOSED;
      reader = null;
    }
    fire(PlayerListener.CLOSED, null);
  }

  public long setMediaTime(final long now) throws MediaException {
    throw new MediaException("The media time cannot be set");
  }

  public long getMediaTime() {
    return TIME_UNKNOWN;
  }

  public long getDuration() {
    return TIME_UNKNOWN;
  }

  public synchronized int getState() {
    return state;
  }

  public String getContentType() {
    return contentType;
  }

  /**
   * The stream can be read only once, so every count plays it once.
   */
  public void setLoopCount(final int count) {
  }

  public void addPlayerListener(final PlayerListener listener) {
    if (listener != null) {
      listeners.addElement(listener);
    }
  }

  public void removePlayerListener(final PlayerListener listener) {
    listeners.removeElement(listener);
  }

  public Control[] getControls() {
    return hasVideo() ? new Control[] {this} : new Control[0];
  }

  /**
   * Only "VideoControl" (also by its full name), and only for the camera and video types.
   */
  public Control getControl(final String controlType) {
    if (hasVideo() && (controlType.equals("VideoControl")
        || controlType.equals("javax.microedition.media.control.VideoControl"))) {
      return this;
    }
    return null;
  }

  /**
   * Nothing is drawn, so the display calls below only accept their arguments.
   */
  public Object initDisplayMode(final int mode, final Object arg) {
    return null;
  }

  public void setDisplayLocation(final int x, final int y) {
  }

  public void setDisplaySize(final int width, final int height) {
  }

  public void setDisplayFullScreen(final boolean fullScreenMode) {
  }

  public void setVisible(final boolean visible) {
  }

  /**
   * The camera returns the file named by camera.image as it is, whatever imageType asks for.
   */
  public byte[] getSnapshot(final String imageType) throws MediaException {
    final String path = System.getProperty("camera.image");
    if (!camera || path == null) {
      throw new MediaException("No camera image (system property camera.image)");
    }
    try {
      return java.nio.file.Files.readAllBytes(new File(path).toPath());
    } catch (IOException e) {
      throw new MediaException(e.toString());
    }
  }

  private boolean hasVideo() {
    return camera || (contentType != null && contentType.startsWith("video/"));
  }

  private void fire(final String event, final Object data) {
    final Enumeration e = listeners.elements();
    while (e.hasMoreElements()) {
      ((PlayerListener) e.nextElement()).playerUpdate(this, event, data);
    }
  }
}
