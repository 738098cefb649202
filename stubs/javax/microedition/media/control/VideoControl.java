// Stand-in for the device's JSR-135 VideoControl, which MicroEmulator's MIDP 2.0 audio subset lacks.
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * Shows a player's video and takes snapshots from the camera.
 */
public interface VideoControl extends Control {
  /** The video is drawn by the device straight onto the Canvas given to initDisplayMode. */
  int USE_DIRECT_VIDEO = 1;

  Object initDisplayMode(int mode, Object arg);

  void setDisplayLocation(int x, int y);

  void setDisplaySize(int width, int height) throws MediaException;

  void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;

  void setVisible(boolean visible);

  /**
   * Returns the current picture, encoded as imageType asks (null for the device's default).
   */
  byte[] getSnapshot(String imageType) throws MediaException;
}
