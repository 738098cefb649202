package unnamed;

import com.galreza.midlet.Osm;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Stack;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Singleton screen that browses the local file system through FileConnection and queues an upload
 * of the selected file. The listing itself is built by run() on the worker pool.
 */
public final class FileBrowser extends ListScreen implements Runnable, ResultListener 
{
    public static final FileBrowser INSTANCE = new FileBrowser();
    
    /**
     * Queue of image entries found while listing a directory
     */
    private PausableQueue taskQueue;

    /**
     * Scrolling list of file entries
     */
    private ScrollList fileList;
    public TextItem exitButton;

    public TextItem uploadPublicButton;
    public TextItem uploadPrivateButton;
    public TextItem makeAvatarButton;
    
    /**
     * Special list entry used for going back to the parent directory
     */
    public ThumbnailItem parentEntry;

    /**
     * The directory currently shown
     */
    private FileItem currentDir;

    /**
     * Previously open directories, for going back
     */
    private Stack dirHistory = new Stack();

    /**
     * Private, so INSTANCE is the only browser. The list fills the space left between header and
     * footer.
     */
    private FileBrowser() {
        super(TextResources.instance.getRawText("t.uploadfile"));
        
        fileList = new ScrollList(
                this,
                getMaxHeight() - footerHeight - headerHeight,
                ListScreen.backgroundColor);
        
        // data list widget
        items.addElement(fileList);
        
        // menu buttons and layout
        uploadPublicButton  = new TextItem(this, TextResources.instance.getRawText("t.uploadpublic"));
        uploadPrivateButton = new TextItem(this, TextResources.instance.getRawText("t.uploadprivate"));
        makeAvatarButton    = new TextItem(this, TextResources.instance.getRawText("t.makeavatar"));
        exitButton          = new TextItem(this, TextResources.instance.getRawText("t.exit"));
        
        menuItems.addElement(exitButton);
        menuItems.addElement(makeAvatarButton);
        menuItems.addElement(uploadPrivateButton);
        menuItems.addElement(uploadPublicButton);
        
        // entry for going back to the parent directory
        FileItem parentDir;
        (parentDir = new FileItem()).fileName = "..";
        parentDir.setCategory(0);
        parentDir.local = true;
        // One shared ".." entry is put at the top of every non-root listing, and handlers
        // recognise it by identity with ==.
        parentEntry = new ThumbnailItem(this, parentDir);
        
        focused = fileList;
        
        taskQueue = new PausableQueue(2);
    }

    /**
     * Left goes up one level, then drops the queued image entries of the directory being left.
     */
    public final void onLeft() {
        onItemSelected(parentEntry, parentEntry);
        taskQueue.clearQueue();
    }

    public final void onItemSelected(Item source, Object data)
    {
        // user chose to upload the current file as public
        if (source == uploadPublicButton) {
            startUpload(true, false);
        }
        // user chose to upload the current file as private
        else if (source == uploadPrivateButton) {
            startUpload(false, false);
        }
        // update user profile avatar image
        else if (source == makeAvatarButton) {
            startUpload(true, true);
        }
        // quit the app
        else if (source == exitButton) {
            Osm.instance.exitApp();
        }
        // browse the parent directory
        else if (source == parentEntry) {
            // With no history there is nothing above, so going up leaves for the main menu.
            // Clearing currentDir keeps the next enterDirectory from pushing it.
            if (dirHistory.empty()) {
                switchCanvas(MainMenu.instance, false);
                currentDir = null;
            }
            else {
                // The popped directory is entered with isNewLink false, so it is not pushed again
                // and going back shrinks the stack.
                enterDirectory((FileItem) dirHistory.pop(), false);
            }
        }
        // a file or directory entry was selected
        else if (source instanceof ThumbnailItem) {
            // check if it's navigable/downloadable 
            FileDownload entry = ((ThumbnailItem)source).entry;
            // Entries whose isCached() is true open as directories with the current one pushed.
            // Others are handed to the platform through platformRequest on their url, and a
            // ConnectionNotFoundException is only logged.
            if (entry.isCached()) {
                enterDirectory((FileItem) entry, true);
            }
            else {
                try {
                    Osm.instance.platformRequest(entry.url);
                }
                catch (ConnectionNotFoundException e1) {
                    RemoteLogger.instance.logThrowable(e1);
                }
            }            
        }
    }

    /**
     * Does nothing while ".." is selected. Otherwise it closes the menu, goes back, and queues a
     * BackupJob for the selected file's url; its progress arrives through onProgress.
     */
    public final void startUpload(boolean makePublic, boolean makeAvatar)
    {
        ThumbnailItem selected = (ThumbnailItem) fileList.getSelectedItem();
        if (selected != parentEntry) {
            menuOpen = false;
            doBack();
            FileDownload file = selected.entry;
            
            BackupJob upload = new BackupJob(this);
            upload.addPath(file.url);
            upload.makePublic = makePublic;
            upload.makeAvatar = makeAvatar;
            TaskQueue.workerPool.enqueue(upload);
        }
    }

    public final void onFinish(Object source1, Object source2) {
    }

    public final void onStart(Object source1, Object source2) {
    }

    /**
     * Each progress state is both logged and shown. It must be non-null, since toString() is
     * called on it.
     */
    public final void onProgress(Object source, Object state, long value) {
        RemoteLogger.instance.logLine(state.toString());
        AdScreen.instance.showMessage(state.toString());
    }

	/**
	 * Tell the browser to show the directory of the given entry
	 * 
	 * @param entry      directory to show
	 * @param isNewLink  whether the current directory is saved for going back
	 */
    public final void enterDirectory(FileItem entry, boolean isNewLink)
    {
        // remember the current directory when going into a new one
        if (currentDir != null && isNewLink) {
            // Only a new link with an existing current directory is pushed, so the first directory
            // entered and back navigation leave the history unchanged.
            dirHistory.push(currentDir);      
        }

        // navigate to the new location
        currentDir = entry;
        setHeaderText(entry.fileName);
        // Only the header strip is repainted now; the list is rebuilt afterwards by run() on the
        // worker pool.
        repaint(0, 0, width, headerHeight);

        // show the contents of the new location
        TaskQueue.workerPool.enqueue(this);
    }
    
	/**
	 * Rebuilds the list for currentDir. A local entry without a url lists the roots, a local entry
	 * with a url lists that directory under "..", and a non-local entry leaves the list empty.
	 * Exceptions are logged and the screen is still shown.
	 */
	public final void run() 
	{
        // clear the old file list
        fileList.clear();
		try
		{
	        // only local entries are read from the file system
			if (currentDir.local)
			{
		        // At the roots there is nothing to go back to, so the history is cleared.
		        if (currentDir.url == null) {
	                dirHistory.removeAllElements();
	                FileConnection fileConn = null;
		            
		            // list the file system roots
					for (Enumeration en = FileSystemRegistry.listRoots(); 
							en.hasMoreElements() && currentDir.url == null;)
					{
						// The loop also stops once currentDir has a url, which means another
						// directory was entered while the roots were being listed.
						String root = en.nextElement().toString();
			            try
			            {
			                fileConn = (FileConnection)Connector.open("file:///" + root, Connector.READ);
			                ThumbnailItem item = new ThumbnailItem(this, createEntry(fileConn, root));				                
			                fileList.addItem(item);
			            }
			            finally {
			                // Closed even when createEntry throws; that exception still ends the
			                // whole listing.
			                if (fileConn != null && fileConn.isOpen()) {
			                    fileConn.close();
			                }
			            }		            
					}			
		        }
				else
				{
		            fileList.addItem(parentEntry);
	                listDirectory(currentDir.url);
				}
			}
		}
		catch (Exception e) {
			RemoteLogger.instance.logException("fileListWindow.run().1", e);
		}
		
        // Switches only when another screen is current, so a refresh of the visible browser does
        // not switch again.
        if (Osm.instance.display.getCurrent() != this) {
            switchCanvas(this, true);
        }
	}

	/**
	 * Lists one directory, opening each child on its own to read its type, size and date. Image
	 * entries (category 2) are also put on taskQueue.
	 */
	private void listDirectory(String url) throws IOException
    {
        // navigate to the current location
        FileConnection fileConn = null, fileMeta = null;

        try
        {
            fileMeta = (FileConnection) Connector.open(url, Connector.READ);
            if (fileMeta.isDirectory())
            {
                // for each file, while this directory is still the current one
                for (Enumeration en = fileMeta.list(); en.hasMoreElements() && url.equals(currentDir.url);)
                {
                    // The loop stops once currentDir changes, so a stale listing stops adding
                    // items.
                    String fileStr = en.nextElement().toString();
                    try
                    {
                        fileConn = (FileConnection) Connector.open(fileMeta.getURL()
                        		+ fileStr, Connector.READ);
                        ThumbnailItem item = new ThumbnailItem(this, 
                        		createEntry(fileConn, fileStr));
                        fileList.addItem(item);
                        
                        if (item.entry.category == 2) {
                        	taskQueue.enqueue(item);
                        }
                    }
                    finally {
                        if (fileConn != null && fileConn.isOpen()) {
                            fileConn.close();
                        }
                    }
                }
            }        	
        }
        finally {
            // The directory connection is closed on every path, including when a child fails.
            if (fileMeta != null && fileMeta.isOpen()) {
                fileMeta.close();
            }
        }
    }

    /**
     * Directories become FileItem without a size, and files become FileDownload with the
     * connection's fileSize. Both are marked local and take the connection's URL and last-modified
     * time.
     */
    private FileDownload createEntry(FileConnection fileConn, String fileStr) 
    	throws IOException
    {
        FileDownload fileEntry;
        if (fileConn.isDirectory()) {
        	fileEntry = new FileItem();
        }
        else {
        	fileEntry = new FileDownload();
        	fileEntry.fileSize = fileConn.fileSize();
        }
        
        fileEntry.local    = true;
        fileEntry.fileName = fileStr;
        fileEntry.detectMimeType();
        fileEntry.url      = fileConn.getURL();
        fileEntry.timestamp = fileConn.lastModified();
        
        return fileEntry;
	}
}
