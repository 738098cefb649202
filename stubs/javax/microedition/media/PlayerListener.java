// Stand-in for the device's JSR-135 PlayerListener: MicroEmulator's MIDP 2.0 audio subset has no
// BUFFERING_STARTED, so the interface is replaced whole (same values for the events it shares).
package javax.microedition.media;

/**
 * Receives a player's events. The event strings are constants, so they may be compared with ==.
 */
public interface PlayerListener {
  String STARTED = "started";
  String STOPPED = "stopped";
  String END_OF_MEDIA = "endOfMedia";
  String ERROR = "error";
  String CLOSED = "closed";
  String BUFFERING_STARTED = "bufferingStarted";

  void playerUpdate(Player player, String event, Object eventData);
}
