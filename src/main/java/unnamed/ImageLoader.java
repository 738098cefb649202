package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Fetches an image over HTTP and hands it to the listener: onFinish(this, image) always ends run(),
 * with succeeded and image set only when the image arrived and decoded.
 */
public final class ImageLoader implements Runnable {
    public String url;
    public Image image;
    public boolean succeeded;
    private ResultListener listener;
    private int bufferSize;

    public ImageLoader(final ResultListener listener, final String url, final int bufferSize) {
        this.listener = listener;
        this.url = url;
        this.bufferSize = bufferSize;
    }

    public final void run() {
        try {
            final byte[] data = AdLoader.fetch(this.url, this.bufferSize);
            this.image = Image.createImage(data, 0, data.length);
            this.succeeded = true;
        } catch (Throwable t) {
            RemoteLogger.instance.logException("ImageLoader " + this.url, t);
        } finally {
            this.listener.onFinish(this, this.image);
        }
    }
}
