package unnamed;

import com.galreza.midlet.Osm;

import java.util.Enumeration;

/**
 * "My files": the user's avatar row over the list of file folders. run() loads the folders on the
 * worker pool while the ad screen shows, and a folder opens in FilesScreen.
 */
public final class MainMenu extends ListScreen implements Runnable, ResultListener {

    public static final MainMenu instance = new MainMenu();

    /**
     * The header row with the avatar and storage use; run() also reloads its avatar.
     */
    public AvatarItem avatarItem;

    private ScrollList folderList;

    public TextItem exitCommand;
    public TextItem mainMenuCommand;
    public TextItem settingsCommand;
    public TextItem uploadFileCommand;
    public TextItem uploadPhotoCommand;
    public TextItem copyToServerCommand;

    private MainMenu() {
        super(TextResources.instance.getRawText("T.files"));
        avatarItem = new AvatarItem(this);
        items.addElement(avatarItem);
        folderList = new ScrollList(this, ListScreen.getMaxHeight() - footerHeight - headerHeight - avatarItem.height, ListScreen.backgroundColor);
        items.addElement(folderList);

        exitCommand = new TextItem(this, TextResources.instance.getRawText("t.exit"));
        mainMenuCommand = new TextItem(this, TextResources.instance.getRawText("t.mainmenu"));
        settingsCommand = new TextItem(this, TextResources.instance.getRawText("t.settings"));
        uploadFileCommand = new TextItem(this, TextResources.instance.getRawText("t.uploadfile"));
        uploadPhotoCommand = new TextItem(this, TextResources.instance.getRawText("t.uploadphoto"));
        copyToServerCommand = new TextItem(this, TextResources.instance.getRawText("t.copytoserver"));
        menuItems.addElement(exitCommand);
        menuItems.addElement(mainMenuCommand);
        menuItems.addElement(settingsCommand);
        menuItems.addElement(copyToServerCommand);
        // Photos are only offered where the phone can capture video.
        if (Osm.instance.videoCaptureSupported) {
            menuItems.addElement(uploadPhotoCommand);
        }
        menuItems.addElement(uploadFileCommand);
        focused = folderList;
    }

    public final void onLeft() {
        switchDisplay(MenuCanvas.instance, false);
    }

    public final void onItemSelected(Item item, Object data) {
        menuOpen = false;
        if (item == exitCommand) {
            Osm.instance.exitApp();
        } else if (item == mainMenuCommand) {
            onLeft();
        } else if (item == settingsCommand) {
            ScreenNavigator.instance.returnScreen = this;
            switchCanvas(ScreenNavigator.instance, true);
        } else if (item == uploadFileCommand) {
            // A local entry without a url makes the browser list the file system roots.
            FileItem roots = new FileItem();
            roots.fileName = TextResources.instance.getRawText("t.uploadfile");
            roots.local = true;
            FileBrowser.INSTANCE.enterDirectory(roots, false);
        } else if (item == uploadPhotoCommand) {
            switchDisplay(PhotoUploadScreen.getInstance(), true);
        } else if (item == copyToServerCommand) {
            switchCanvas(BackupWindow.INSTANCE, true);
        } else if (item instanceof ThumbnailItem) {
            switchCanvas(AdScreen.instance, true);
            FilesScreen.instance.openFolder((FileItem) ((ThumbnailItem) item).entry);
        }
    }

    /**
     * Runs on the worker pool. On "OK" the folder rows are replaced, otherwise the server message
     * is shown; the ad screen is always left for this screen at the end.
     */
    public final void run() {
        try {
            FolderListRequest request = new FolderListRequest(this);
            request.execute();
            ListResponse response = request.response;
            if (response.isOk()) {
                folderList.clear();
                for (Enumeration en = response.entries.elements(); en.hasMoreElements();) {
                    folderList.addItem(new ThumbnailItem(this, (FileItem) en.nextElement()));
                }
                // The reply carries the avatar id, so the header row can load that avatar now.
                avatarItem.run();
            } else {
                showErrorMessage(response.message);
            }
        } catch (Exception ex) {
            RemoteLogger.instance.logThrowable(ex);
            showError(ex);
        } finally {
            AdScreen.instance.switchCanvas(this, true);
        }
    }

    public final void onStart(Object sender, Object state) {
    }

    public final void onFinish(Object sender, Object state) {
    }

    public final void onProgress(Object sender, Object state, long value) {
        AdScreen.instance.showMessage(state.toString());
    }
}
