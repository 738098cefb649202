/*
 * Lists the files of one category a page at a time and acts on the selected file. openFolder sets
 * the category and queues this screen on the worker pool. run then executes pageLoader behind
 * AdScreen, refills the list through addEntry and writes the page footer. Menu commands and row
 * selection either start copy, avatar or delete tasks on the worker pool, open PreviewScreen, or
 * hand the file URL to the platform. onSuccess and onFailure step the selection and reopen the
 * preview for the next or previous file.
 */
package unnamed;

import com.galreza.midlet.Osm;

import java.util.Enumeration;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * Paged file browser. Each page of the listing is fetched on the worker pool by run(), and image
 * entries get 48x48 thumbnails loaded through the thumbnail queue.
 */
public final class FilesScreen extends ListScreen implements ResultListener, Runnable, StatusListener {

    // <editor-fold defaultstate="collapsed" desc="Fields">
    public static final FilesScreen instance = new FilesScreen();
    /**
     * Takes the screen height left between the header and the footer.
     */
    private ScrollList entries = new ScrollList(this, ListScreen.getMaxHeight() - super.footerHeight - super.headerHeight, ListScreen.backgroundColor);
    /**
     * Cleared on every page change or exit from the screen, so thumbnail loads queued for an old
     * page are dropped. Paused while the screen is hidden.
     */
    private PausableQueue thumbnailQueue;
    /**
     * Null until openFolder runs, so onLeft, onRight and run depend on openFolder having been
     * called first.
     */
    private GetFileListTask pageLoader;
    public TextItem exitCommand;
    public TextItem saveCommand;
    public TextItem openCommand;
    public TextItem previewCommand;
    public TextItem makeAvatarCommand;
    public TextItem mainMenuCommand;
    public TextItem deleteCommand;
    /**
     * Created on the first preview and reused after that.
     */
    private PreviewScreen previewer;

//</editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Constructor">
    private FilesScreen() {
        super(TextResources.instance.getRawText("T.files"));
        super.items.addElement(entries);
        exitCommand = new TextItem(this, TextResources.instance.getRawText("t.exit"));
        previewCommand = new TextItem(this, TextResources.instance.getRawText("t.preview"));
        openCommand = new TextItem(this, TextResources.instance.getRawText("t.open"));
        saveCommand = new TextItem(this, TextResources.instance.getRawText("t.save"));
        mainMenuCommand = new TextItem(this, TextResources.instance.getRawText("t.mainmenu"));
        makeAvatarCommand = new TextItem(this, TextResources.instance.getRawText("t.makeavatar"));        
        deleteCommand = new TextItem(this, TextResources.instance.getRawText("t.delete"));
        super.menuItems.addElement(exitCommand);
        super.menuItems.addElement(mainMenuCommand);
        super.menuItems.addElement(makeAvatarCommand);
        super.menuItems.addElement(deleteCommand);
        super.menuItems.addElement(saveCommand);
        super.menuItems.addElement(openCommand);
        super.menuItems.addElement(previewCommand);
        // Focus starts on the file list.
        super.focused = entries;
        thumbnailQueue = new PausableQueue(2);
    }//</editor-fold>

    /**
     * Left steps back one page. On the first page it leaves for MainMenu instead. In both cases
     * pending thumbnail loads are dropped.
     */
    public void onLeft() {
        if (pageLoader.hasPreviousPage()) {
            pageLoader.previousPage();
            thumbnailQueue.clearQueue();
            TaskQueue.workerPool.enqueue(this);
        } else {
            Osm.instance.display.setCurrent(MainMenu.instance);
            thumbnailQueue.clearQueue();
        }
    }

    /**
     * Right does nothing on the last page.
     */
    public void onRight() {
        if (pageLoader.hasNextPage()) {
            pageLoader.nextPage();
            thumbnailQueue.clearQueue();
            TaskQueue.workerPool.enqueue(this);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="addEntry(FileDownload file)">
    public void addEntry(FileDownload file) {
        ItemRow row = new ItemRow(this, file);
        entries.addItem(row);
        // category 2: image, load a thumbnail
        if (file.category == 2) {
            // Adds w=48 and h=48 as query parameters to the file URL for the thumbnail request.
            String url = file.buildUrl() + "?w=48&h=48";
            thumbnailQueue.enqueue(new ImageLoader(row, url, FileDownload.bufferSize));
        }
    }//</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="onItemSelected(Item item, Object sender)">
    public void onItemSelected(Item item, Object sender) {
        // Closes the menu before acting, so any command leaves it shut.
        super.menuOpen = false;
        if (item == exitCommand) {
            Osm.instance.exitApp();
        } else if (item == mainMenuCommand) {
            Osm.instance.display.setCurrent(MenuCanvas.instance);
            thumbnailQueue.clearQueue();
        } else if (item == saveCommand) {
            ItemRow row = (ItemRow) entries.getSelectedItem();
            if (row != null) {
                AdScreen.instance.showMessage(row.item.fileName);
                // AdScreen shows the file name while CopyTask runs. This screen is the task's
                // listener, so progress text also reaches AdScreen through onProgress.
                this.switchCanvas(AdScreen.instance, true);
                CopyTask task = new CopyTask(this, row.item);
                TaskQueue.workerPool.enqueue(task);
            }
        } else if (item == previewCommand) {
            ItemRow row = (ItemRow) entries.getSelectedItem();
            if (row != null) {
                FileDownload file = row.item;
                // Categories 2, 1 and 16 always go to the previewer. Any other file needs the
                // platform to handle its MIME type over http; otherwise an error naming the MIME
                // type is shown.
                if (file.category != 2 && file.category != 1 && file.category != 16 && !Osm.instance.supportsProtocol(file.mimeType, "http")) {
                    this.showErrorMessage(TextResources.instance.getRawText("err.nopreview") + "\n\n" + file.mimeType);
                } else {
                    if (previewer == null) {
                        previewer = new PreviewScreen();
                    }
                    previewer.open(this, file, this);
                }
            }
        } else if (item == openCommand) {
            ItemRow row = (ItemRow) entries.getSelectedItem();
            if (row != null) {
                FileDownload file = row.item;
                try {
                    // Hands the file URL to the platform. If no handler exists, the error is shown
                    // and logged.
                    Osm.instance.platformRequest(file.buildUrl());
                } catch (ConnectionNotFoundException ex) {
                    this.showError(ex);
                    RemoteLogger.instance.logThrowable(ex);
                }
            }
        } else if (item instanceof ItemRow) {
            FileDownload file = ((ItemRow) item).item;
            if (file.category == 2) {
                if (previewer == null) {
                    previewer = new PreviewScreen();
                }
                previewer.open(this, file, this);
            } else {
                try {
                    Osm.instance.platformRequest(file.buildUrl());
                } catch (ConnectionNotFoundException ex) {
                    this.showError(ex);
                    RemoteLogger.instance.logThrowable(ex);
                }
            }
        } else if (item == makeAvatarCommand) {
            ItemRow row = (ItemRow) entries.getSelectedItem();
            if (row != null) {
                FileDownload file = row.item;
                // Only images can become an avatar; other categories are ignored without a
                // message.
                if (file.category == 2) {
                    this.switchCanvas(AdScreen.instance, true);
                    SetAvatarTask task = new SetAvatarTask(this, file);
                    TaskQueue.workerPool.enqueue(task);
                }
            }
        } else if (item == deleteCommand) {
            ItemRow row = (ItemRow) entries.getSelectedItem();
            if (row != null) {
                this.switchCanvas(AdScreen.instance, true);
                DeleteFileTask task = new DeleteFileTask(this, row.item);
                TaskQueue.workerPool.enqueue(task);
            }                    
        }
    }//</editor-fold>    

    public void removeEntry(FileDownload item) {
        if (entries.getItemCount() > 0) {
            try {
                // Rows are matched by identity. The loop stops right after the removal, because
                // size was read before the loop and the vector shrinks by one.
                int size = entries.items.size();
                for (int i = 0; i < size; i++) {
                    if (((ItemRow) entries.items.elementAt(i)).item == item) {
                        entries.removeItem(((ItemRow) entries.items.elementAt(i)));
                        break;
                    }
                }
            } catch (Exception ex) {
                RemoteLogger.instance.logThrowable(ex);
            }
        }
    }

    /**
     * Thumbnail loading runs only while this screen is shown.
     */
    public void showNotify() {
        super.showNotify();
        thumbnailQueue.setPaused(false);
    }

    public void hideNotify() {
        super.hideNotify();
        thumbnailQueue.setPaused(true);
    }

    // <editor-fold defaultstate="collapsed" desc="onStart(Object sender, Object state) + onFinish(Object sender, Object state) + onProgress(Object sender, Object state, long value)">
    public void onStart(Object sender, Object state) {
    }

    public void onFinish(Object sender, Object state) {
    }

    public void onProgress(Object sender, Object state, long value) {
        // Tasks report their progress as state text on AdScreen.
        AdScreen.instance.showMessage(state.toString());
    }//</editor-fold>    


    public void openFolder(FileItem fileItem) {
        this.setHeaderText(TextResources.instance.getRawText("f." + fileItem.category));
        // A new loader is built only for a different category, so reopening the same folder keeps
        // its current page.
        if (pageLoader == null || pageLoader.fileType != fileItem.category) {
            pageLoader = new GetFileListTask(this, fileItem.category, 0, 20);
        }
        TaskQueue.workerPool.enqueue(this);
    }

    public void run() {
        try {
            // The loading screen appears only when this screen is visible. The finally block
            // switches back to this screen even after an error.
            if (Osm.instance.display.getCurrent() == this) {
                switchCanvas(AdScreen.instance, true);
            }            
            pageLoader.execute();
            ListResponse response = pageLoader.response;
            if ("OK".equals(response.status)) {
                // The list is cleared only on an OK reply, so a failed fetch keeps the old rows.
                entries.clear();
                for (Enumeration en = response.entries.elements(); en.hasMoreElements();) {                    
                    addEntry((FileDownload) en.nextElement());
                }
            } else {
                showErrorMessage(response.message);
            }
            // 1 + pageNumber is added as numbers before the string joins, so page number 0 of 5
            // total pages shows "1/5".
            this.setFooterText(1 + pageLoader.pageNumber + "/" + pageLoader.getTotalPages());
        } catch (Exception ex) {
            RemoteLogger.instance.logThrowable(ex);
            showError(ex);
        } finally {
            AdScreen.instance.switchCanvas(this, true);
        }
    }

    public void onSuccess(Object sender, Object state) {
        // After a success, the selection moves forward and the new file is previewed. At the end
        // of the list the selection stays put, and this screen is shown again instead.
        Object oldItem = entries.getSelectedItem();
        entries.selectNext();
        if (oldItem == entries.getSelectedItem()) {
            this.switchCanvas(this, false);
        } else {
            onItemSelected(previewCommand, oldItem);
        }        
    }

    public void onFailure(Object sender, Object state) {
        // Works like onSuccess but steps back. On the first row it returns to this screen;
        // otherwise the previous row is previewed.
        Object oldItem = entries.getSelectedItem();
        entries.selectPrevious();
        if (oldItem == entries.getSelectedItem()) {
            this.switchCanvas(this, false);
        } else {
            onItemSelected(previewCommand, oldItem);
        }
    }
}
