// Stand-in for the device's JSR-75 PIM, which MicroEmulator lacks.
package javax.microedition.pim;

/**
 * A contact from the phone's PIM.
 */
public interface Contact extends PIMItem {
}
