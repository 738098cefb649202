// Stand-in for the device's JSR-75 PIM, which MicroEmulator lacks.
package javax.microedition.pim;

/**
 * A event from the phone's PIM.
 */
public interface Event extends PIMItem {
}
