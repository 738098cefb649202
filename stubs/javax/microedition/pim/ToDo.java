// Stand-in for the device's JSR-75 PIM, which MicroEmulator lacks.
package javax.microedition.pim;

/**
 * A to-do from the phone's PIM.
 */
public interface ToDo extends PIMItem {
}
