package unnamed;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A row for a file or folder entry: its icon, name, size and date. run() replaces the icon of a
 * local image file with a scaled copy of the image.
 */
public final class ThumbnailItem extends Item implements Runnable {
    public FileDownload entry;
    private Image image;
    private int iconSize;
    private int iconWidth;
    private int textWidth;

    public ThumbnailItem(ListScreen owner, FileDownload entry) {
        super(owner);
        this.entry = entry;
        inset = 2;
        width = getViewWidth();
        iconSize = Icons.fileImage.getWidth();
        iconWidth = inset + iconSize + inset;
        // The icon or the name and subtitle lines, whichever is taller.
        height = Math.max(iconWidth, inset + ListScreen.mediumFont.getHeight() + inset + ListScreen.smallFont.getHeight() + inset);
        // The room beside the icon.
        textWidth = width - iconWidth - inset - inset - inset;
        image = (entry instanceof FileItem) ? ((FileItem) entry).getFolderIcon() : entry.getIcon();
    }

    /**
     * Reads the image file at the entry's url and shows it scaled to the icon size, keeping its
     * proportions. A file that cannot be read keeps the icon.
     */
    public final void run() {
        FileConnection conn = null;
        InputStream input = null;
        try {
            conn = (FileConnection) Connector.open(entry.url, Connector.READ);
            input = conn.openInputStream();
            Image full = Image.createImage(input);
            int w = full.getWidth();
            int h = full.getHeight();
            if (w >= h) {
                h = Math.max(1, h * iconSize / w);
                w = iconSize;
            } else {
                w = Math.max(1, w * iconSize / h);
                h = iconSize;
            }
            image = Icons.scaleImage(full, w, h);
            if (owner.isShown()) {
                owner.repaintItem(this, false);
            }
        }
        catch (Throwable t) {
            RemoteLogger.instance.logException("thumbnail", t);
        }
        finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (conn != null) {
                    conn.close();
                }
            }
            catch (Exception e) {
            }
        }
    }

    public final void paint(Graphics g, int x, int y, int w, int h, boolean isFocused) {
        this.y = y;
        this.x = x;
        if (isFocused) {
            g.setColor(ListScreen.highlightBgColor);
            g.fillRect(x, y, w - x, height);
        }
        if (image != null) {
            g.drawImage(image, x + (iconWidth >> 1), y + (height >> 1), Graphics.HCENTER | Graphics.VCENTER);
        }
        int textX = x + iconWidth + inset;
        g.setFont(ListScreen.mediumFont);
        g.setColor(ListScreen.labelColor);
        // A server folder shows its file count: FileItem's "name (count)".
        g.drawString(TextUtil.truncateToWidth(ListScreen.mediumFont, entry.local ? entry.fileName : entry.toString(), textWidth, "..."), textX, y + inset, Graphics.TOP | Graphics.LEFT);
        // Entries without a date, such as "..", have no subtitle.
        if (entry.timestamp != 0) {
            g.setFont(ListScreen.smallFont);
            g.setColor(ListScreen.textColor);
            g.drawString(FileDownload.formatSize(entry.fileSize) + "  " + TextUtil.formatDateTime(entry.timestamp), textX, y + inset + ListScreen.mediumFont.getHeight() + inset, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(ListScreen.ruleColor);
        g.drawLine(0, this.y + height - 1, width, this.y + height - 1);
    }
}
