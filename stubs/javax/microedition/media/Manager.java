// Stand-in for the device's JSR-135 Manager, which in MicroEmulator plays only some audio types
// from streams and creates no player for a locator: here the camera ("capture://video") and
// audio/video players from streams are all StandInPlayers.
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

/**
 * Creates players and tells which content types and protocols they support.
 */
public final class Manager {
  /** The camera's content type; the camera is the only source of the "capture" protocol. */
  static final String CAPTURE_TYPE = "video/x-raw";

  /** The types a player reads from streams. */
  private static final String[] PLAYABLE_TYPES = {
      "audio/x-wav", "audio/basic", "audio/mpeg", "audio/midi", "audio/amr", "audio/mp4",
      "video/3gpp", "video/mp4", "video/mpeg"};

  private Manager() {
  }

  /**
   * contentType null asks for every protocol.
   */
  public static String[] getSupportedProtocols(final String contentType) {
    if (contentType == null) {
      return new String[] {"capture", "http", "file"};
    }
    if (contentType.equals(CAPTURE_TYPE)) {
      return new String[] {"capture"};
    }
    if (isPlayable(contentType)) {
      return new String[] {"http", "file"};
    }
    return new String[0];
  }

  /**
   * "capture://video" gives the camera.
   */
  public static Player createPlayer(final String locator) throws IOException, MediaException {
    if (locator == null) {
      throw new IllegalArgumentException("locator is null");
    }
    if (locator.startsWith("capture://video")) {
      return new StandInPlayer(CAPTURE_TYPE, null);
    }
    throw new MediaException("Unsupported locator: " + locator);
  }

  public static Player createPlayer(final InputStream stream, final String type) throws IOException, MediaException {
    if (stream == null) {
      throw new IllegalArgumentException("stream is null");
    }
    if (!isPlayable(type)) {
      throw new MediaException("Unsupported content type: " + type);
    }
    return new StandInPlayer(type, stream);
  }

  private static boolean isPlayable(final String type) {
    for (int i = 0; i < PLAYABLE_TYPES.length; i++) {
      if (PLAYABLE_TYPES[i].equals(type)) {
        return true;
      }
    }
    return false;
  }
}
