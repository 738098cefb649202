// Stand-in for the device's JSR-75 PIM, which MicroEmulator lacks. The phone's contacts, events
// and to-dos are files in the folder named by the system property pim.dir (subfolders contacts/,
// events/ and todos/, one file per item), each holding the item serialised as vCard 2.1 (contacts)
// or vCalendar 1.0 (events, to-dos) in UTF-8. Items are serialised as they are stored.
package javax.microedition.pim;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Opens the phone's read-only PIM lists and serialises their items.
 */
public final class PIM {
  public static final int CONTACT_LIST = 1;
  public static final int EVENT_LIST = 2;
  public static final int TODO_LIST = 3;
  public static final int READ_ONLY = 1;

  private static final PIM instance = new PIM();

  private PIM() {
  }

  public static PIM getInstance() {
    return instance;
  }

  /**
   * The stand-in's lists are read-only, whatever the mode. A list whose subfolder is missing is empty.
   */
  public PIMList openPIMList(final int pimListType, final int mode) throws PIMException {
    final String folder = folderOf(pimListType);
    final String dir = System.getProperty("pim.dir");
    if (dir == null) {
      throw new PIMException("No PIM store (system property pim.dir)");
    }
    return new StoredList(pimListType, new File(dir, folder));
  }

  public String[] supportedSerialFormats(final int pimListType) {
    return new String[] {formatOf(pimListType)};
  }

  /**
   * Writes the item's stored text in the encoding enc, in its list's format.
   */
  public void toSerialFormat(final PIMItem item, final OutputStream os, final String enc, final String dataFormat)
      throws PIMException, UnsupportedEncodingException {
    final byte[] bytes = new String(((StoredItem) item).data, "UTF-8").getBytes(enc);
    try {
      os.write(bytes);
    } catch (IOException e) {
      throw new PIMException(e.toString());
    }
  }

  private static String folderOf(final int pimListType) {
    switch (pimListType) {
      case CONTACT_LIST:
        return "contacts";
      case EVENT_LIST:
        return "events";
      case TODO_LIST:
        return "todos";
      default:
        throw new IllegalArgumentException("Unknown PIM list type: " + pimListType);
    }
  }

  private static String formatOf(final int pimListType) {
    switch (pimListType) {
      case CONTACT_LIST:
        return "VCARD/2.1";
      case EVENT_LIST:
      case TODO_LIST:
        return "VCALENDAR/1.0";
      default:
        throw new IllegalArgumentException("Unknown PIM list type: " + pimListType);
    }
  }
}
