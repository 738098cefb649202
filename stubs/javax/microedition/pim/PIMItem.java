// Stand-in for the device's JSR-75 PIM, which MicroEmulator lacks.
package javax.microedition.pim;

/**
 * One contact, event or to-do. The stand-in's items are only handed back to PIM.toSerialFormat.
 */
public interface PIMItem {
}
