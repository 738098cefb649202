package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageItem
extends Item
implements ResultListener {
    private Image image;

    public ImageItem(ListScreen listScreen, Image image) {
        super(listScreen);
        this.image = image;
        this.height = this.getViewHeight();
        this.width = image.getHeight();
    }

    @Override
    public final void paint(Graphics graphics2, int n, int n2, int n3, int n4, boolean bl) {
        this.x = n2;
        this.y = n;
        if (bl) {
            graphics2.setColor(ListScreen.highlightBgColor);
            graphics2.fillRect(n, n2, n3 - n, this.width);
        } else {
            graphics2.setColor(0);
            graphics2.fillRect(n, n2, n3 - n, this.width);
        }
        graphics2.drawImage(this.image, this.height >> 1, n2 + (this.width >> 1), 3);
    }

    public final void setImage(Image image) {
        if (image != null) {
            this.image = image;
            this.width = image.getHeight();
            ((Canvas)this.owner).repaint();
        }
    }

    @Override
    public final void onStart(Object object, Object object2) {
    }

    @Override
    public final void onProgress(Object object, Object object2, long l) {
    }

    @Override
    public final void onFinish(Object object, Object object2) {
        Image image;
        if (object instanceof ImageLoader) {
            ImageLoader imageLoader = (ImageLoader)object;
            if (imageLoader.succeeded && (image = imageLoader.image) != null) {
                this.setImage(image);
            }
        }
    }
}
