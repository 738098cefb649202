package unnamed;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Saves one server file on the phone while AdScreen shows progress, then switches back to the list
 * screen. Images go to the photos folder, videos to the videos folder, audio to the tones folder
 * and anything else to the memory card (the platform's fileconn.dir.* folders); where the platform
 * names no such folder, to the first file system root. A file of the same name is overwritten.
 */
public final class CopyTask implements Runnable, ResultListener {
    public ListScreen app;
    public FileDownload file;
    private StringBuffer progressText = new StringBuffer();

    public CopyTask(final ListScreen app, final FileDownload file) {
        this.app = app;
        this.file = file;
    }

    public final void run() {
        FileConnection target = null;
        OutputStream output = null;
        try {
            target = (FileConnection) Connector.open(targetFolder(this.file.category) + this.file.fileName, Connector.READ_WRITE);
            if (target.exists()) {
                target.truncate(0);
            } else {
                target.create();
            }
            output = target.openOutputStream();
            // download logs and swallows its own failures, so the message shows the size written.
            this.file.download(output, this);
            output.close();
            output = null;
            Sizes.downloadCount++;
            this.app.showMessage(TextResources.instance.getRawText("t.savedto") + " " + target.getURL() + " (" + FileDownload.formatSize(target.fileSize()) + ")");
        } catch (Throwable t) {
            RemoteLogger.instance.logException(this.getClass().getName(), t);
            this.app.showError(t);
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (Exception e) {
            }
            try {
                if (target != null) {
                    target.close();
                }
            } catch (Exception e) {
            }
            AdLoader.refreshAdCache();
            AdScreen.instance.switchCanvas(this.app, true);
        }
    }

    private static String targetFolder(final int category) {
        return System.getProperty(category == 2 ? "fileconn.dir.photos"
                : category == 1 ? "fileconn.dir.videos"
                : category == 16 ? "fileconn.dir.tones" : "fileconn.dir.memorycard");
    }

    public final void onProgress(final Object source, final Object item, final long progress) {
        if (item == this.file) {
            this.progressText.setLength(0);
            this.progressText.append(this.file.fileName).append(" ").append(FileDownload.formatSize(progress)).append("/").append(FileDownload.formatSize(this.file.fileSize));
            AdScreen.instance.showMessage(this.progressText.toString());
        }
    }

    public final void onStart(final Object source, final Object item) {
    }

    public final void onFinish(final Object source, final Object item) {
    }
}
