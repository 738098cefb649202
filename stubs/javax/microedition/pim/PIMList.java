// Stand-in for the device's JSR-75 PIM, which MicroEmulator lacks.
package javax.microedition.pim;

import java.util.Enumeration;

/**
 * The contacts, events or to-dos of the phone, as PIM.openPIMList opens them.
 */
public interface PIMList {
  /**
   * Every item of the list, as Contact, Event or ToDo by the list's type.
   */
  Enumeration items() throws PIMException;

  void close() throws PIMException;
}
