/*
 * Single-line text item. When scrolling is on, it shows a window of its text cut to fit with "..."
 * and lets left and right slide that window one character at a time; otherwise it paints the full
 * text. The item is never enabled, and showing or hiding moves the window back to the start. As a
 * Runnable it repaints itself when it has not been painted for two seconds.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ScrollableTextItem
extends Item
implements Runnable {
    public int padding = 2;
    public String text;
    public String truncatedText;
    public boolean scrolling;
    private int scrollDelay = 2000;
    private long lastPaint;
    public int scrollOffset = 0;
    public int maxWidth;

    public ScrollableTextItem(ListScreen listScreen, String text) {
        super(listScreen);
        // One font line plus padding above and below.
        this.height = this.padding + this.padding + ListScreen.baseFont.getHeight();
        this.width = this.getViewWidth();
        this.textColor = ListScreen.textColor;
        this.fillColor = ListScreen.backgroundColor;
        // Text may use the row width minus both paddings and 3 more pixels.
        this.maxWidth = this.width - this.padding - this.padding - 3;
        this.setText(text);
    }

    public final void setText(String text) {
        this.text = text;
        this.truncatedText = TextUtil.truncateToWidth(ListScreen.baseFont, text, this.maxWidth, "...");
    }

    public final void scroll(int direction) {
        if (direction == -1 && this.scrollOffset > 0) {
            --this.scrollOffset;
        } else if (direction == 1 && this.truncatedText.endsWith("...")) {
            ++this.scrollOffset;
        }
        // The window is rebuilt from the offset each time: offset 2 on "photo.png" cuts "oto.png"
        // to the width.
        this.truncatedText = TextUtil.truncateToWidth(ListScreen.baseFont, this.text.substring(this.scrollOffset), this.maxWidth, "...");
        this.owner.repaintItem(this, false);
    }

    @Override
    public final void handleKey(int keyCode) {
        int gameAction = this.owner.getGameAction(keyCode);
        // Left at offset 0 goes to the parent instead of scrolling, and so does every key when
        // scrolling is off.
        if (this.scrolling && (gameAction != Canvas.LEFT || this.scrollOffset != 0)) {
            switch (gameAction) {
                case Canvas.LEFT: {
                    this.scroll(-1);
                    return;
                }
                case Canvas.RIGHT: {
                    this.scroll(1);
                    return;
                }
            }
        }
        super.handleKey(keyCode);
    }

    @Override
    public void paint(Graphics g, int x, int y, int width, int height, boolean focused) {
        this.y = y;
        this.x = x;
        g.setFont(ListScreen.baseFont);
        g.setColor(this.fillColor);
        g.setColor(ListScreen.labelColor);
        g.drawString(this.scrolling ? this.truncatedText : this.text, x + this.padding, y + this.padding, Graphics.TOP | Graphics.LEFT);
        if (focused) {
            g.setStrokeStyle(Graphics.DOTTED);
            g.setColor(ListScreen.highlightColor);
            // The dotted underline spans the width of the full text even when the cut text is
            // drawn.
            g.drawLine(x + this.padding, y + this.padding + ListScreen.baseFont.getHeight(), x + this.padding + ListScreen.baseFont.stringWidth(this.text), y + this.padding + ListScreen.baseFont.getHeight());
            g.setStrokeStyle(Graphics.SOLID);
        }
        this.lastPaint = System.currentTimeMillis();
    }

    @Override
    public final void onHide() {
        // Hiding does the same reset as showing.
        this.onShow();
    }

    @Override
    public final void onShow() {
        this.scrollOffset = 0;
        this.setText(this.text);
    }

    @Override
    public final boolean isEnabled() {
        return false;
    }

    @Override
    public final void run() {
        // Repaints only when more than scrollDelay, 2000 ms, has passed since the last paint.
        if (this.lastPaint + this.scrollDelay < System.currentTimeMillis()) {
            this.owner.repaintItem(this, false);
        }
    }
}
