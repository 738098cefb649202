/*
 * Uploads the file paths queued with addPath to the server as one UploadTask, reporting progress
 * and the outcome on screen. run swaps to the ad screen and calls sendDirectory, which drains
 * pendingPaths in order. A directory path appends its direct non-directory children to the end of
 * the queue, so subdirectories are not descended into. A readable file becomes a FileDownload
 * entry. This object is handed to the task as its listener, and onProgress turns the reports it
 * receives into screen messages.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class BackupJob  implements Runnable , ResultListener {

	/**
	 * Reused for every progress message so that each update does not allocate a new buffer.
	 */
	private StringBuffer progressText = new StringBuffer();
	/**
	 * Progress value at the last message shown, used to throttle updates for the current file.
	 */
	private int lastProgress = 0;

	private ListScreen app;

	/**
	 * Most recently queued entry; onProgress shows byte counts only for reports about this item.
	 */
	private FileDownload currentFile;
	private int fileCount;

	private boolean recurse;
	public boolean makePublic;
	public boolean makeAvatar;

	private Vector pendingPaths = new Vector();

	/**
	 * Bounds the queue loop and also serves as the minimum progress step between messages.
	 */
	private static int maxQueued = 1024;

	public BackupJob(ListScreen app){
		this.app = app;
	}

	public final void addPath(String path){
		pendingPaths.addElement(path);
	}

	public final void run(){
		app.switchDisplay(AdScreen.instance, true);

		try{
			sendDirectory();
			// sendDirectory logs and rethrows its errors, so this shows only after the upload went
			// through.
			app.showMessage(fileCount + " " + TextResources.instance.getRawText("t.backedup"));
		}catch (Throwable t){
			RemoteLogger.instance.logException("backupJob.run()", t);
			app.showError(t);
		}finally{
			AdLoader.refreshAdCache();
			AdScreen.instance.switchCanvas(app, true);
		}
	}

	private final void sendDirectory() throws Exception {
		FileConnection fc = null;

		try{
			UploadTask task = new UploadTask(this, recurse, makePublic);
			task.makeAvatar = makeAvatar;
			String path;
			Enumeration e ;
			currentFile = null;
			int lastForward = 0;

			// Entries appended while listing a directory are taken by later passes of this same
			// loop.
			while(!pendingPaths.isEmpty() && lastForward < maxQueued){
				path = pendingPaths.firstElement().toString();
				pendingPaths.removeElementAt(0);

				try{
					fc = (FileConnection)Connector.open(path, Connector.READ);

					if(fc.isDirectory()) {
						FileConnection subFc = null;
						try{
							e = fc.list();
							while(e.hasMoreElements()){
								try{
									// The child URL is the directory URL with the listed entry
									// name appended.
									subFc = (FileConnection)Connector.open(fc.getURL() + e.nextElement().toString(), Connector.READ);
									if(!subFc.isDirectory())
										pendingPaths.addElement(subFc.getURL());
								}catch (Exception inner){
									RemoteLogger.instance.logThrowable(inner);
								}finally{
									try{
										subFc.close();
									}catch(Exception ignore){}
								}
							}
						}catch(Exception e1){
							RemoteLogger.instance.logThrowable(e1);
						}

					}else if(fc.canRead()){
						AdScreen.instance.showMessage(fc.getName());
						if(fc.fileSize() > 6.0817408E06 ) {
							AdScreen.instance.showMessage(fc.getName() + " to large, skipped");
							// The finally below still closes fc before the next path is taken.
							continue; //too big to upload to server
						}
						currentFile = new FileDownload();
						currentFile.fileName = fc.getName();
						currentFile.local = true;
						currentFile.url = fc.getURL();
						currentFile.fileSize = fc.fileSize();
						task.addEntry(currentFile);
						fileCount++;
					}
			}finally{
				if(fc != null)
					try{
						fc.close();
					}catch(Throwable t){}
			}
		}
		// Runs once, after the whole queue is collected, so all accepted files go up in one task.
		task.execute();
	}catch(Throwable t){
		RemoteLogger.instance.logException("backupJob.sendDir().2", t);
		// Rethrown so that run shows the error instead of the success count.
		throw t;
	}
}

public final void onProgress(Object source, Object item, long progress) {
	if(currentFile == item){
			// For example, with lastProgress 0 a report of 2000 is shown and stored, while a later
			// 2500 is skipped because it is only 500 past it.
			if(progress - lastProgress > maxQueued){
				lastProgress = (int) progress;
				progressText.setLength(0);
				progressText.append(currentFile.fileName).append(" ");
				progressText.append(FileDownload.formatSize(progress)).append("/");
				progressText.append(FileDownload.formatSize(currentFile.fileSize));
				AdScreen.instance.showMessage(progressText.toString());
			}
	}else if(item instanceof FileDownload)
		AdScreen.instance.showMessage("Uploading " + ((FileDownload)item).fileName);
}

public final void onStart(Object source, Object data) {
}
public final void onFinish(Object source, Object data) {
}

}
