/*
 * Runs a GrabFileRequest synchronously on the calling thread while AdScreen shows the file name
 * and byte progress. Progress reaches onProgress because this object is passed as the request's
 * listener. Afterwards the result or error goes to the list screen, the ad cache is refreshed, and
 * the display always returns to that screen.
 */
package unnamed;

import com.galreza.midlet.Osm;

/**
 * Grabs one file into the user's own while AdScreen shows progress, then switches back to the list
 * screen.
 */
public final class TaskRunner implements Runnable, ResultListener
{
    /**
     * Minimum number of bytes of progress between screen updates, set to 1024 in the static block.
     */
    private static int progressStep;
    public ListScreen app;
    public FileDownload file;
    private StringBuffer progressText;
    private int lastProgress;

    {
        this.progressText = new StringBuffer();
        this.lastProgress = 0;
    }

    public TaskRunner(final ListScreen app, final FileDownload file) {
        this.app = app;
        this.file = file;
    }

    public final void run() {
        this.lastProgress = 0;
        AdScreen.instance.showMessage(this.file.fileName);
        Osm.instance.display.setCurrent(AdScreen.instance);
        try {
            final ServerRequest serverRequest = new GrabFileRequest(this, this.file);
            // Blocks until the request finishes; AdScreen stays on screen for that whole time.
            serverRequest.execute();
            if (serverRequest.response.isOk()) {
                // The grabbed file is now among the user's own, so cached file lists are dropped.
                Osm.instance.imageCache.clear();
                this.app.showMessage(serverRequest.response.message);
            } else {
                this.app.showErrorMessage(serverRequest.response.message);
            }
        } catch (Throwable t) {
            RemoteLogger.instance.logException(this.getClass().getName(), t);
            this.app.showError(t);
        } finally {
            // Runs on every path: success, server error or thrown exception.
            AdLoader.refreshAdCache();
            AdScreen.instance.switchCanvas(this.app, true);
        }
    }

    public final void onProgress(final Object source, final Object item, final long progress) {
        // Ignores progress for any other item and updates only after more than 1024 new bytes.
        // Starting from 0, progress of 1024 is skipped and 1025 is shown.
        if (item == this.file && progress - this.lastProgress > TaskRunner.progressStep) {
            this.lastProgress = (int) progress;
            this.progressText.setLength(0);
            this.progressText.append(this.file.fileName).append(" ").append(FileDownload.formatSize(progress)).append("/").append(FileDownload.formatSize(this.file.fileSize));
            AdScreen.instance.showMessage(this.progressText.toString());
        }
    }

    public final void onStart(final Object source, final Object item) {
    }

    public final void onFinish(final Object source, final Object item) {
    }

    static {
        TaskRunner.progressStep = 1024;
    }
}
