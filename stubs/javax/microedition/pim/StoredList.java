// Stand-in for the device's JSR-75 PIM, which MicroEmulator lacks: one list is one folder of item
// files under pim.dir (see PIM).
package javax.microedition.pim;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Reads its folder's files, in name order, each time items() is called.
 */
final class StoredList implements PIMList {
  private final int listType;
  private final File folder;

  StoredList(final int listType, final File folder) {
    this.listType = listType;
    this.folder = folder;
  }

  public Enumeration items() throws PIMException {
    final Vector items = new Vector();
    final String[] names = folder.list();
    if (names != null) {
      Arrays.sort(names);
      for (int i = 0; i < names.length; i++) {
        final File file = new File(folder, names[i]);
        if (file.isFile()) {
          try {
            items.addElement(StoredItem.read(listType, file));
          } catch (IOException e) {
            throw new PIMException(e.toString());
          }
        }
      }
    }
    return items.elements();
  }

  public void close() {
  }
}
