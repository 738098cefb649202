package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * SerializableRecords in the RMS record store of the given name. The store is opened (and created)
 * when first needed, and again after closeQuietly.
 */
public final class RecordStoreWrapper {
    private final String name;
    private RecordStore store;

    public RecordStoreWrapper(final String name) {
        this.name = name;
    }

    private synchronized RecordStore open() throws RecordStoreException {
        if (this.store == null) {
            this.store = RecordStore.openRecordStore(this.name, true);
        }
        return this.store;
    }

    /**
     * Adds the record and sets its recordId.
     */
    public final void saveRecord(final SerializableRecord record) throws RecordStoreException, IOException {
        final byte[] data = record.toBytes();
        record.recordId = this.open().addRecord(data, 0, data.length);
    }

    /**
     * Every record as an instance of recordClass (a SerializableRecord with a public no-argument
     * constructor), in the comparator's order (store order when null), each with its recordId.
     */
    public final Vector loadRecords(final Class recordClass, final RecordComparator comparator) throws Exception {
        final Vector records = new Vector();
        final RecordEnumeration enumeration = this.open().enumerateRecords(null, comparator, false);
        try {
            while (enumeration.hasNextElement()) {
                final int id = enumeration.nextRecordId();
                final SerializableRecord record = (SerializableRecord) recordClass.newInstance();
                record.fromBytes(this.open().getRecord(id));
                record.recordId = id;
                records.addElement(record);
            }
        } finally {
            enumeration.destroy();
        }
        return records;
    }

    public final void deleteRecord(final SerializableRecord record) throws RecordStoreException {
        this.deleteRecordById(record.recordId);
    }

    public final void deleteRecordById(final int recordId) throws RecordStoreException {
        this.open().deleteRecord(recordId);
    }

    public final int getRecordCount() throws RecordStoreException {
        return this.open().getNumRecords();
    }

    /**
     * Hands each record's bytes to listener.onProgress(this, bytes, recordId).
     */
    public final void forEachRecord(final ResultListener listener) throws RecordStoreException {
        final RecordEnumeration enumeration = this.open().enumerateRecords(null, null, false);
        try {
            while (enumeration.hasNextElement()) {
                final int id = enumeration.nextRecordId();
                listener.onProgress(this, this.open().getRecord(id), id);
            }
        } finally {
            enumeration.destroy();
        }
    }

    public final synchronized void closeQuietly() {
        try {
            if (this.store != null) {
                this.store.closeRecordStore();
            }
        } catch (Exception e) {
        }
        this.store = null;
    }
}
