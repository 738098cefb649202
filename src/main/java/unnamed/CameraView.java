/*
 * Reserves a rectangle on a list screen for a live camera preview and controls it through the
 * device media API. init creates a player for the camera capture locator, binds its video directly
 * to the owner screen at the item's last painted position plus a 2 px margin, and starts it, once
 * until release. startPreview and stopPreview toggle playback guarded by isPlaying.
 * captureSnapshot returns image bytes in the requested type, or null without a player. paint only
 * fills the area, black when focused.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class CameraView extends Item {
  private Player player = null;
  private VideoControl videoControl = null;
  private boolean isPlaying = false;
  private boolean isInitialized = false;

  private int previewMargin = 2;

  public CameraView(final ListScreen owner, final int width, final int height) {
    super(owner);
    this.height = height;
    this.width = width;
  }

  public void paint(final Graphics g, final int xOffset, final int yOffset, final int width, final int height, final boolean hasFocus) {
    x = yOffset;
    y = xOffset;
    if (hasFocus) {
      g.setColor(0x000000);
    } else {
      g.setColor(ListScreen.backgroundColor);
    }
    g.fillRect(xOffset, yOffset, this.width, this.height);
  }

  public void init() {
    if (!isInitialized) {
      createPlayer();
      startPreview();
      // Set even when createPlayer failed and only logged; startPreview then does nothing because
      // player is null, and init will not try again until release.
      isInitialized = true;
    }
  }

  public void createPlayer() {
    try {
      // Choose the video input
      String videoCaptureInput = "capture://video";

      // Create the player for the capture
      player = Manager.createPlayer(videoCaptureInput);

      // Realize the Player
      player.realize();

      // Get the video control for player
      videoControl = (VideoControl) player.getControl("VideoControl");

      // Initialize the display mode for the player
      videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, owner);

      // Position the screen
      // paint records the left edge in y and the top in x.
      int previewX = y + previewMargin;
      // Uses the position from the last paint: an item painted at left 0 and top 40 gets its
      // preview at (2, 42).
      int previewY = x + previewMargin;
      videoControl.setDisplayLocation(previewX, previewY);
    } catch (Exception e) {
      RemoteLogger.instance.logThrowable(e);
    }
  }

  public void release() {
    if (player != null) {
      try {
        player.close();
        // Left set if close throws; videoControl and isInitialized are cleared either way.
        player = null;
      } catch (Exception e) {
        RemoteLogger.instance.logThrowable(e);
      }
    }
    videoControl = null;
    isInitialized = false;
  }

  public synchronized void startPreview() {
    if (player != null && !isPlaying) {
      try {
        player.start();

        // Show the preview screen
        videoControl.setVisible(true);
        isPlaying = true;
      } catch (Exception e) {
        RemoteLogger.instance.logThrowable(e);
      }
    }
  }

  /**
   * MediaException from the snapshot goes to the caller; imageType is passed through unchanged.
   */
  public byte[] captureSnapshot(final String imageType) throws MediaException {
    if (player != null) {
      return videoControl.getSnapshot(imageType);
    }
    return null;
  }

  public synchronized void stopPreview() {
    if (player != null && isPlaying) {
      try {
        videoControl.setVisible(false);
        player.stop();
      } catch (Exception e) {
        RemoteLogger.instance.logThrowable(e);
      }
      // Cleared even when stopping threw, so a later startPreview will try start again.
      isPlaying = false;
    }
  }
}
