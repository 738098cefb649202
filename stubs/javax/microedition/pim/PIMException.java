// Stand-in for the device's JSR-75 PIM, which MicroEmulator lacks.
package javax.microedition.pim;

/**
 * A PIM list or item could not be read.
 */
public class PIMException extends Exception {
  public PIMException(final String message) {
    super(message);
  }
}
