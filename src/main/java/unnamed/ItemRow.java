package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Displays a FileDownload entry and shows its image once it has been loaded.
 */
public final class ItemRow extends Item implements ResultListener {

    private int textWidth;
    private Image image;
    public FileDownload item;
    private int iconWidth=30;
    private int subtitleHeight;

    public ItemRow(ListScreen owner, FileDownload item) {
        super(owner);
        this.item = item;
        inset = 2;
        width = getViewWidth();
        subtitleHeight = inset + ListScreen.smallFont.getHeight() + inset;
        iconWidth = inset + Icons.fileImage.getWidth() + inset;
        // Two subtitle lines plus the title and padding, but never less than the icon. For
        // example, small font 12 and medium font 15 give 2*16 + 4 +
        // 15 + 2 = 53.
        height = Math.max(iconWidth, 2*subtitleHeight + inset + inset + ListScreen.mediumFont.getHeight() + inset);
        // The room left for text beside the icon and its padding.
        textWidth =  width - iconWidth - inset - inset - inset - inset;
        
    }

    public final void onFinish(Object source, Object result) {
        if (source instanceof ImageLoader) {
            ImageLoader loader = (ImageLoader) source;
            Image loaded;
            // Failed loads or null images keep the placeholder icon.
            if(loader.succeeded){
                loaded = loader.image;
                if (loaded != null) {
                    setImage(loaded);
                }
            }
        }
    }

    public final void onStart(Object source, Object result) {
        //Normally you would show a loading animation here
    }

    public final void onProgress(Object source, Object result, long written) {
        //Normally you would show a loading bar
    }

    public final void paint(Graphics g, int x, int y, int w, int h, boolean isFocused) {
        this.y = y;
        this.x = x;

        // Slightly highlights the whole widget whenever
        // it has focus ...
        if (isFocused) {
            g.setColor(ListScreen.highlightBgColor);
            g.fillRect(x, y, w - x, height);
        }

        if (image == null) {
            g.drawImage(item.getIcon(),  x + inset, y + inset, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(image,  x + inset, y + inset, Graphics.TOP | Graphics.LEFT);
        }

        g.setFont(ListScreen.mediumFont);
        g.setColor(ListScreen.labelColor);
        g.drawString(TextUtil.truncateToWidth(ListScreen.mediumFont, item.getFullPath(), textWidth, "..."), x + iconWidth + inset + inset, y + inset, Graphics.TOP | Graphics.LEFT);
        y += inset + ListScreen.mediumFont.getHeight() + inset;
        // Draw remark
        g.setColor(ListScreen.textColor);
        g.setFont(ListScreen.smallFont);
        
        g.drawString(TextUtil.formatDateTime(item.timestamp), x + iconWidth + inset + inset, y + inset, Graphics.TOP | Graphics.LEFT);
        y+= subtitleHeight;
         g.drawString(FileDownload.formatSize(item.fileSize), x + iconWidth + inset + inset, y + inset, Graphics.TOP | Graphics.LEFT);

        // Draw separating line below item
        g.setColor(ListScreen.ruleColor);
        // The rule is drawn on the row's last pixel line, inside its own height.
        g.drawLine(0, this.y + height - 1, width, this.y + height - 1);
    }

    /**
     * Sets the image which will replace the placeholder image
     * registered by default.
     * 
     * @param image
     *            The replacement image, this may be <code>null</code>
     */
    public final void setImage(Image image) {
        this.image = image;
        // A hidden owner is not repainted; the next paint picks up the image. Passing null brings
        // back the icon from item.getIcon().
        if (owner.isShown()) {
            owner.repaintItem(this, true);
        }
    }

}
