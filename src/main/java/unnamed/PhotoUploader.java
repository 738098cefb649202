/*
 * Timer task that uploads the photos saved in the "photos" record store and deletes those the
 * server accepted. On each tick it notifies the listener and, unless a previous tick is still
 * running, walks every record. The store calls onProgress with each record's bytes and id, which
 * uploads the record and remembers the id on success. Deletion happens after the walk, and the
 * remembered ids and the current id are cleared at the end of every tick.
 */
package unnamed;

import com.galreza.midlet.Osm;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

public final class PhotoUploader
extends TimerTask
implements ResultListener {
    /**
     * Shared by all instances, so only the first schedule call starts a timer.
     */
    private static Timer timer = null;
    private boolean uploading;
    private boolean busy;
    private RecordStoreWrapper store;
    private Vector pendingIds;
    public int currentRecordId;
    public ResultListener listener;
    private UploadTask uploadTask;

    public PhotoUploader() {
        this.uploading = false;
        this.busy = false;
        this.pendingIds = new Vector();
        this.currentRecordId = 0;
        this.uploadTask = null;
        this.store = new RecordStoreWrapper("photos");
        this.uploadTask = new UploadTask(this, true, true);
    }

    public final void schedule() {
        if (timer == null) {
            // Period in seconds from setting upload.freq, 5 when unset; 5 gives a period of 5000
            // ms, with the first run at once.
            int seconds = Osm.instance.settings.getInt("upload.freq", 5);
            timer = new Timer();
            timer.scheduleAtFixedRate(this, 0L, 1000 * seconds);
        }
    }

    public final void upload(FileRecord fileRecord) throws RecordStoreException, IOException {
        this.store.saveRecord(fileRecord);
    }

    public final int countPhotos() {
        try {
            return this.store.getRecordCount();
        }
        catch (RecordStoreException recordStoreException) {
            RemoteLogger.instance.logThrowable(recordStoreException);
            return 0;
        }
    }

    @Override
    public final void run() {
        this.listener.onStart(this, this);
        // busy skips a tick that overlaps one still running; onStart has already fired, so the
        // listener sees every tick.
        if (this.uploading || this.busy) {
            return;
        }
        this.busy = true;
        try {
            try {
                this.listener.onProgress(this, new Integer(this.store.getRecordCount()), 0L);
                this.store.forEachRecord(this);
                // Deletion waits until forEachRecord returns; a failed delete stops the remaining
                // deletions for this tick but not the cleanup below.
                try {
                    int count = this.pendingIds.size();
                    for (int i = 0; i < count; ++i) {
                        this.store.deleteRecordById(((Integer)this.pendingIds.elementAt(i)).intValue());
                    }
                }
                catch (Exception exception) {
                    RemoteLogger.instance.logThrowable(exception);
                }
            }
            catch (Exception exception) {
                RemoteLogger.instance.logThrowable(exception);
            }
        }
        finally {
            // Runs even after a failure, so ids from one tick never carry into the next.
            this.pendingIds.removeAllElements();
            this.currentRecordId = 0;
            this.busy = false;
        }
    }

    @Override
    public final void onStart(Object source, Object data) {
    }

    @Override
    public final void onProgress(Object source, Object data, long recordId) {
        // Only callbacks from the store are handled.
        if (source == this.store) {
            try {
                this.currentRecordId = (int)recordId;
                FileRecord fileRecord = new FileRecord();
                fileRecord.fromBytes((byte[])data);
                this.listener.onProgress(this, fileRecord, recordId);
                RawByteContent rawByteContent = new RawByteContent(fileRecord.data);
                rawByteContent.fileName = fileRecord.fileName;
                rawByteContent.local = false;
                rawByteContent.url = "";
                rawByteContent.timestamp = fileRecord.timestamp;
                rawByteContent.fileSize = fileRecord.data.length;
                // The record's reference to the bytes is dropped once they have been passed to
                // rawByteContent.
                fileRecord.data = null;
                // The same upload task is reused for every record.
                this.uploadTask.addEntry(rawByteContent);
                this.uploadTask.execute();
                if (this.uploadTask.response.isOk()) {
                    // Only records the server answered OK for are queued for deletion; the others
                    // stay in the store and are tried again on the next tick.
                    this.pendingIds.addElement(new Integer((int) recordId));
                }
            }
            catch (Exception exception) {
                RemoteLogger.instance.logThrowable(exception);
            }
            return;
        }
    }

    @Override
    public final void onFinish(Object source, Object data) {
    }
}
