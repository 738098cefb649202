/*
 * List item that shows one image centred in a full-width row and can swap in a new image when an
 * ImageLoader reports completion; the row height always follows the current image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageItem
extends Item
implements ResultListener {
    private Image image;

    public ImageItem(ListScreen listScreen, Image image) {
        super(listScreen);
        this.image = image;
        this.width = this.getViewWidth();
        this.height = image.getHeight();
    }

    @Override
    public final void paint(Graphics g, int x, int y, int width, int height, boolean focused) {
        // Stores the painted position in the item's x and y fields.
        this.y = y;
        this.x = x;
        // The row background is the highlight colour when focused and black otherwise; the filled
        // width is width minus x.
        if (focused) {
            g.setColor(ListScreen.highlightBgColor);
            g.fillRect(x, y, width - x, this.height);
        } else {
            g.setColor(0);
            g.fillRect(x, y, width - x, this.height);
        }
        // Centred horizontally at half the item width and vertically at the middle of the row.
        g.drawImage(this.image, this.width >> 1, y + (this.height >> 1), Graphics.HCENTER | Graphics.VCENTER);
    }

    public final void setImage(Image image) {
        // A null image is ignored, so the old image and height stay.
        if (image != null) {
            this.image = image;
            this.height = image.getHeight();
            this.owner.repaint();
        }
    }

    @Override
    public final void onStart(Object source, Object data) {
    }

    @Override
    public final void onProgress(Object source, Object data, long value) {
    }

    @Override
    public final void onFinish(Object source, Object data) {
        Image image;
        if (source instanceof ImageLoader) {
            ImageLoader imageLoader = (ImageLoader)source;
            // Only a successful load with a non-null image replaces the current one; callbacks
            // from other sources are ignored.
            if (imageLoader.succeeded && (image = imageLoader.image) != null) {
                this.setImage(image);
            }
        }
    }
}
