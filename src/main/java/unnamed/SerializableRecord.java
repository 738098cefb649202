/*
 * Base for objects stored as byte records: subclasses convert themselves to and from bytes and
 * order raw records as a RecordComparator, while recordId starts at -1.
 */
package unnamed;

import javax.microedition.rms.RecordComparator;

public abstract class SerializableRecord
        implements RecordComparator
  {
    public int recordId = -1;

    public abstract byte[] toBytes()
            throws java.io.IOException;

    public abstract void fromBytes(byte[] data)
            throws java.io.IOException;

    public abstract int compare(byte[] bytes, byte[] bytes1);
  }
