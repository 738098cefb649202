/*
 * Serialises a file name, timestamp and byte array for record storage: toBytes writes the fields
 * in order and fromBytes reads them back in that same order, so the two must change together.
 * compare returns EQUIVALENT for any pair.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordComparator;

/**
 * A stored file (a photo waiting for upload, a cached avatar): fileName, timestamp and its bytes.
 * Bytes: writeUTF(fileName), writeLong(timestamp), writeInt(data length), then the data.
 */
public final class FileRecord extends SerializableRecord {
    public String fileName;
    public long timestamp;
    /**
     * Must be non-null before toBytes, which reads its length.
     */
    public byte[] data;

    public FileRecord() {
    }

    /**
     * fileName must still be set before toBytes, since writeUTF needs it.
     */
    public FileRecord(final byte[] data) {
        this.data = data;
    }

    public final byte[] toBytes() throws IOException {
        // Presized to the data plus 64 bytes for the name and the header fields, so short names
        // need no growth.
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream(this.data.length + 64);
        final DataOutputStream output = new DataOutputStream(bytes);
        output.writeUTF(this.fileName);
        output.writeLong(this.timestamp);
        output.writeInt(this.data.length);
        output.write(this.data);
        output.flush();
        return bytes.toByteArray();
    }

    public final void fromBytes(final byte[] bytes) throws IOException {
        final DataInputStream input = new DataInputStream(new ByteArrayInputStream(bytes));
        this.fileName = input.readUTF();
        this.timestamp = input.readLong();
        // The stored length sizes the array; readFully throws EOFException if fewer bytes follow.
        this.data = new byte[input.readInt()];
        input.readFully(this.data);
    }

    /**
     * Stored files are not ordered.
     */
    public final int compare(final byte[] bytes, final byte[] bytes1) {
        return RecordComparator.EQUIVALENT;
    }
}
