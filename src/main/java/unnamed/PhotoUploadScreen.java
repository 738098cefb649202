/*
 * Camera screen that takes a photo on demand and stores it locally, while a background uploader
 * sends queued photos and reports progress in the footer. Selecting the camera view queues this
 * screen on the worker pool. run then builds snapshot options from the format and size choices,
 * captures, and hands the bytes to the uploader, which only saves them. The uploader is created
 * once with this screen as listener. Its callbacks on each timer tick and each record sent update
 * the footer counts and a small thumbnail of the last photo. The screen is one shared instance.
 */
package unnamed;

import com.galreza.midlet.Osm;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PhotoUploadScreen
extends ListScreen
implements Runnable,
ResultListener {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static PhotoUploadScreen instance = null;
    private CameraView cameraView;
    private PhotoUploader uploader;
    private TextItem exitButton;
    private TextItem backButton;
    private TextItem settingsButton;
    private OptionField sizeChoice;
    private OptionField formatChoice;
    private int previewHeight;
    private int previewWidth;
    private int imageY;
    private Image previewImage = null;

    public static final PhotoUploadScreen getInstance() {
        if (instance == null) {
            instance = new PhotoUploadScreen();
        }
        return instance;
    }

    private PhotoUploadScreen() {
        super(TextResources.instance.getRawText("t.uploadphoto"));
        this.exitButton = new TextItem(this, TextResources.instance.getRawText("t.exit"));
        this.backButton = new TextItem(this, TextResources.instance.getRawText("t.back"));
        this.settingsButton = new TextItem(this, TextResources.instance.getRawText("t.settings"));
        super.menuItems.addElement(this.exitButton);
        super.menuItems.addElement(this.settingsButton);
        super.menuItems.addElement(this.backButton);
        // The platform property lists snapshot encodings separated by spaces; the text after '='
        // in each token becomes a format option.
        String encoding = System.getProperty("video.snapshot.encodings");
        Vector encodings = TextUtil.split(encoding, ' ');
        this.formatChoice = new OptionField(this, new StringBuffer().append(TextResources.instance.getRawText("t.format")).append(": ").toString(), super.width, ListScreen.backgroundColor);
        // Index 0 of both choices means default, which run leaves out of the options.
        this.formatChoice.addOption("default");
        Enumeration enumeration = encodings.elements();
        while (enumeration.hasMoreElements()) {
            int separator;
            encoding = enumeration.nextElement().toString();
            if (TextUtil.isBlank(encoding)) continue;
            // Example: the token encoding=jpeg adds the option jpeg, and a token without '=' is
            // added as it is.
            if ((separator = encoding.indexOf('=')) != -1) {
                encoding = encoding.substring(separator + 1);
            }
            this.formatChoice.addOption(encoding);
        }
        this.sizeChoice = new OptionField(this, new StringBuffer().append(TextResources.instance.getRawText("t.size")).append(": ").toString(), super.width, ListScreen.backgroundColor);
        this.sizeChoice.addOption("default");
        this.sizeChoice.addOption("320x240");
        this.sizeChoice.addOption("640x480");
        this.sizeChoice.addOption("1024x768");
        this.sizeChoice.addOption("1280x960");
        this.sizeChoice.addOption("1600x1200");
        this.sizeChoice.addOption("2048x1536");
        this.sizeChoice.addOption("2560x1920");
        // The camera gets the height left over after the header, the footer and the two choice
        // fields.
        int cameraHeight = ListScreen.getMaxHeight() - (this.sizeChoice.height + this.formatChoice.height + super.headerHeight + super.footerHeight);
        this.cameraView = new CameraView(this, this.getWidth(), cameraHeight);
        this.cameraView.y = super.headerHeight + 1;
        super.items.addElement(this.cameraView);
        super.items.addElement(this.formatChoice);
        super.items.addElement(this.sizeChoice);
        super.focused = this.cameraView;
        // The listener is set before scheduling because the timer's first run is immediate and
        // calls the listener on every tick.
        this.uploader = new PhotoUploader();
        this.uploader.listener = this;
        this.uploader.schedule();
        // The thumbnail is a square twice the height of one choice field, drawn at the bottom
        // right with its bottom edge at the top of the footer.
        this.previewHeight = this.formatChoice.height * 2;
        this.previewWidth = this.previewHeight;
        this.imageY = ListScreen.getMaxHeight() - super.footerHeight;
    }

    @Override
    public final void onLeft() {
        this.switchDisplay(MainMenu.instance, false);
        // Switches to the main menu first, then stops the preview and releases the camera.
        this.cameraView.stopPreview();
        this.cameraView.release();
    }

    @Override
    public final void hideNotify() {
        super.hideNotify();
    }

    @Override
    public final void showNotify() {
        super.showNotify();
        // The camera is initialised again each time the screen is shown.
        this.cameraView.init();
    }

    @Override
    public final void onItemSelected(Item item, Object data) {
        // Every selection closes the menu first.
        super.menuOpen = false;
        if (item == this.exitButton) {
            Osm.instance.exitApp();
            return;
        }
        if (item == this.backButton) {
            this.onLeft();
            return;
        }
        if (item == this.settingsButton) {
            // The navigator is told to return to this screen after settings.
            ScreenNavigator.instance.returnScreen = this;
            this.switchDisplay(ScreenNavigator.instance, true);
            return;
        }
        if (item == this.cameraView) {
            // The capture runs later on the worker pool, not in this callback.
            TaskQueue.workerPool.enqueue(this);
            return;
        }
    }

    @Override
    public final void run() {
        // Builds a query-style options string: jpeg with 640x480 gives
        // encoding=jpeg&width=640&height=480, and default with default gives an empty string.
        String options = this.formatChoice.getSelectedIndex() == 0 ? "" : new StringBuffer().append("encoding=").append(this.formatChoice.getSelectedOption()).toString();
        if (this.sizeChoice.getSelectedIndex() != 0) {
            // The size text is split on 'x'; the first part is the width and the last part the
            // height.
            Vector size = TextUtil.split(this.sizeChoice.getSelectedOption().toString(), 'x');
            if (!TextUtil.isBlank(options)) {
                options = new StringBuffer().append(options).append("&").toString();
            }
            options = new StringBuffer().append(options).append("width=").append(size.firstElement()).append("&height=").append(size.lastElement()).toString();
        }
        try {
            byte[] snapshot = this.cameraView.captureSnapshot(options);
            FileRecord fileRecord;
            (fileRecord = new FileRecord(snapshot)).timestamp = System.currentTimeMillis();
            // The file name carries the capture time in whole seconds and a .png suffix.
            fileRecord.fileName = new StringBuffer().append("mobile_photo_").append(System.currentTimeMillis() / 1000L).append(".png").toString();
            // Only saves the record to the local store; the uploader's timer sends it later.
            this.uploader.upload(fileRecord);
            return;
        }
        catch (Exception exception) {
            // An error is shown as an alert that returns here, and it is also logged remotely.
            Osm.instance.showAlert("Error", exception.getMessage(), this);
            RemoteLogger.instance.logThrowable(exception);
            return;
        }
    }

    @Override
    public final void onStart(Object source, Object data) {
        // The footer shows the record being sent and the number of stored photos, for example 0:3
        // between uploads, since the uploader resets the id to 0 after each tick.
        this.setFooterText(new StringBuffer().append(this.uploader.currentRecordId).append(":").append(this.uploader.countPhotos()).toString());
        this.repaint(0, ListScreen.getMaxHeight() - super.footerHeight, super.width, ListScreen.getMaxHeight());
    }

    @Override
    public final void onProgress(Object source, Object data, long value) {
        this.setFooterText(new StringBuffer().append(this.uploader.currentRecordId).append(":").append(this.uploader.countPhotos()).toString());
        if (data instanceof FileRecord) {
            FileRecord fileRecord = (FileRecord)data;
            // Only photos under 512000 bytes are decoded for the thumbnail; larger ones leave the
            // previous thumbnail in place.
            if (fileRecord.data.length < 512000.0) {
                try {
                    Image image = Image.createImage(fileRecord.data, 0, fileRecord.data.length);
                    this.previewImage = Icons.scaleImage(image, this.previewWidth, this.previewHeight);
                    // Repaints only the thumbnail corner.
                    this.repaint(super.width - this.previewWidth, ListScreen.getMaxHeight() - super.footerHeight - this.previewHeight, super.width, ListScreen.getMaxHeight());
                }
                catch (Exception exception) {
                    RemoteLogger.instance.logThrowable(exception);
                }
            }
        }
        // Repaints the footer strip so the new counts show.
        this.repaint(0, ListScreen.getMaxHeight() - super.footerHeight, super.width, ListScreen.getMaxHeight());
    }

    @Override
    public final void onFinish(Object source, Object data) {
    }

    @Override
    public final void paintFooter(Graphics graphics) {
        super.paintFooter(graphics);
        if (this.previewImage != null) {
            graphics.drawImage(this.previewImage, super.width, this.imageY, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }
}
