/*
 * Runs a backup on a worker thread: the caller fills folders and the flags, then run() builds and
 * executes two UploadTasks in turn, first for folder files and then for PIM items, adding up how
 * many entries each one queued. The object is also the ResultListener of both tasks, turning their
 * byte progress into text for BackupWindow. Whatever happens, the finally block refreshes the ad
 * cache and returns to the window.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.pim.Contact;
import javax.microedition.pim.Event;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMList;
import javax.microedition.pim.ToDo;

/**
 * "Copy to server": uploads the files directly inside each added folder, then, when asked, every
 * contact, event and to-do of the phone, each batch in one UploadTask, public when makePublic is
 * set. Progress text goes to the window's onProgress; at the end the window
 * shows how many entries were backed up and the ad screen switches back to it.
 */
public final class BackupRequest implements Runnable, ResultListener {
    /**
     * Handed to both UploadTasks when run() builds them, so it and the three PIM flags below must
     * be set before run() starts.
     */
    public boolean makePublic;
    public boolean contacts;
    public boolean events;
    public boolean todos;
    private BackupWindow listener;
    /**
     * Folder URLs in the order addFile received them, each later opened with Connector.open as a
     * FileConnection; a path added twice has its files queued twice.
     */
    private Vector folders = new Vector();
    /**
     * Reused by onProgress for every progress line instead of a new buffer per call.
     */
    private StringBuffer progressText = new StringBuffer();

    public BackupRequest(final BackupWindow listener) {
        this.listener = listener;
    }

    /**
     * Only records the path; nothing is opened until run() passes it to addFolder.
     */
    public final void addFile(final String path) {
        this.folders.addElement(path);
    }

    public final void run() {
        try {
            int count = 0;
            final UploadTask media = new UploadTask(this, false, this.makePublic);
            int queued = 0;
            for (int i = 0; i < this.folders.size(); i++) {
                queued += this.addFolder(media, this.folders.elementAt(i).toString());
            }
            // The count is added only after execute returns, so if the upload throws, the catch
            // runs and no summary is shown.
            media.execute();
            count += queued;
            // A separate task, so folder files and PIM entries go up as two uploads, one after the
            // other.
            final UploadTask items = new UploadTask(this, false, this.makePublic);
            queued = 0;
            // Example: 3 contacts and 2 events give queued 5, named contact_1.vcf to contact_3.vcf
            // and event_1.vcs, event_2.vcs, since each addItems call numbers from 1.
            if (this.contacts) {
                queued += this.addItems(items, PIM.CONTACT_LIST, "contact_", ".vcf");
            }
            if (this.events) {
                queued += this.addItems(items, PIM.EVENT_LIST, "event_", ".vcs");
            }
            if (this.todos) {
                queued += this.addItems(items, PIM.TODO_LIST, "todo_", ".vcs");
            }
            items.execute();
            count += queued;
            // count is what was queued, not what the server confirmed; 4 files plus 5 PIM items
            // show "9 " followed by the t.backedup text.
            this.listener.showMessage(count + " " + TextResources.instance.getRawText("t.backedup"));
        } catch (Throwable t) {
            // Any Throwable, such as an exception from a PIM list or from execute, ends the whole
            // backup; the window shows the error instead of a count.
            RemoteLogger.instance.logException("BackupRequest", t);
            this.listener.showError(t);
        } finally {
            // Runs after success and failure alike, so the user is taken back to the window either
            // way.
            AdLoader.refreshAdCache();
            AdScreen.instance.switchCanvas(this.listener, true);
        }
    }

    /**
     * Queues the files directly inside the folder; subfolders are left out. A folder that cannot
     * be read is logged and skipped.
     */
    private int addFolder(final UploadTask task, final String path) {
        int queued = 0;
        FileConnection folder = null;
        try {
            // Opened read-only; a bad or missing folder throws into the catch below, and the
            // method returns whatever was queued before that.
            folder = (FileConnection) Connector.open(path, Connector.READ);
            final Enumeration names = folder.list();
            while (names.hasMoreElements()) {
                final String name = names.nextElement().toString();
                // list() marks directories with a trailing slash, which is how subfolders are told
                // apart.
                if (name.endsWith("/")) {
                    continue;
                }
                // A JSR-75 directory URL ends with a slash, so appending the listed name gives the
                // file's URL.
                final FileConnection fc = (FileConnection) Connector.open(folder.getURL() + name, Connector.READ);
                try {
                    final FileDownload entry = new FileDownload();
                    entry.fileName = fc.getName();
                    entry.local = true;
                    entry.url = fc.getURL();
                    // Size and date are read while fc is open; the file's bytes are not read here.
                    entry.fileSize = fc.fileSize();
                    entry.timestamp = fc.lastModified();
                    task.addEntry(entry);
                    queued++;
                    // Here the progress value is the running count of queued files, e.g. 3 for the
                    // third file, not bytes.
                    this.listener.onProgress(this, entry.fileName, queued);
                } finally {
                    fc.close();
                }
            }
        } catch (Exception e) {
            RemoteLogger.instance.logException("BackupRequest " + path, e);
        } finally {
            // Close failures are ignored so they cannot replace the count already made.
            try {
                if (folder != null) {
                    folder.close();
                }
            } catch (Exception e) {
            }
        }
        return queued;
    }

    /**
     * Queues every item of one PIM list, named prefix + number + extension.
     */
    private int addItems(final UploadTask task, final int listType, final String prefix, final String extension) throws PIMException {
        int queued = 0;
        // Exceptions from opening or reading the list are not caught here, so they end run() in
        // its catch.
        final PIMList list = PIM.getInstance().openPIMList(listType, PIM.READ_ONLY);
        try {
            final Enumeration items = list.items();
            while (items.hasMoreElements()) {
                final Object item = items.nextElement();
                final FileDownload entry;
                // listType picks the wrapper; anything but contacts and events is treated as a
                // to-do list, which covers the three calls in run().
                if (listType == PIM.CONTACT_LIST) {
                    final ContactFile contactFile = new ContactFile();
                    contactFile.setContact((Contact) item);
                    entry = contactFile;
                } else if (listType == PIM.EVENT_LIST) {
                    final EventFile eventFile = new EventFile();
                    eventFile.setEvent((Event) item);
                    entry = eventFile;
                } else {
                    final TodoFile todoFile = new TodoFile();
                    todoFile.setTodo((ToDo) item);
                    entry = todoFile;
                }
                queued++;
                entry.fileName = prefix + queued + extension;
                // PIM entries carry the time of the backup, not a date from the item.
                entry.timestamp = System.currentTimeMillis();
                task.addEntry(entry);
                this.listener.onProgress(this, entry.fileName, queued);
            }
        } finally {
            // Closed even when a cast or addEntry throws.
            list.close();
        }
        return queued;
    }

    /**
     * Upload progress of the file being sent, as "name sent/size".
     */
    public final void onProgress(final Object source, final Object item, final long progress) {
        // Only FileDownload items produce text; other items from the task are ignored.
        if (item instanceof FileDownload) {
            final FileDownload entry = (FileDownload) item;
            this.progressText.setLength(0);
            // Example: a.jpg with 2048 of 10240 bytes sent becomes "a.jpg " + formatSize(2048) +
            // "/" + formatSize(10240).
            this.progressText.append(entry.fileName).append(" ").append(FileDownload.formatSize(progress)).append("/").append(FileDownload.formatSize(entry.fileSize));
            this.listener.onProgress(this, this.progressText.toString(), progress);
        }
    }

    /**
     * Start and finish of each entry need no display; byte progress is enough.
     */
    public final void onStart(final Object source, final Object item) {
    }

    public final void onFinish(final Object source, final Object item) {
    }
}
