// Stand-in for the device's JSR-75 PIM, which MicroEmulator lacks: one item is one file holding
// its serialised form (see PIM).
package javax.microedition.pim;

import java.io.File;
import java.io.IOException;

/**
 * An item's stored bytes. Each list type has its own subclass, so a contact is a Contact, and so on.
 */
class StoredItem implements PIMItem {
  final byte[] data;
  private final String name;

  private StoredItem(final File file) throws IOException {
    this.data = java.nio.file.Files.readAllBytes(file.toPath());
    this.name = file.getName();
  }

  static StoredItem read(final int listType, final File file) throws IOException {
    switch (listType) {
      case PIM.CONTACT_LIST:
        return new StoredContact(file);
      case PIM.EVENT_LIST:
        return new StoredEvent(file);
      default:
        return new StoredToDo(file);
    }
  }

  /**
   * The item's file name, for log lines.
   */
  public String toString() {
    return name;
  }

  private static final class StoredContact extends StoredItem implements Contact {
    StoredContact(final File file) throws IOException {
      super(file);
    }
  }

  private static final class StoredEvent extends StoredItem implements Event {
    StoredEvent(final File file) throws IOException {
      super(file);
    }
  }

  private static final class StoredToDo extends StoredItem implements ToDo {
    StoredToDo(final File file) throws IOException {
      super(file);
    }
  }
}
