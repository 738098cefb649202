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

    public ScrollableTextItem(ListScreen listScreen, String string2) {
        super(listScreen);
        this.width = this.padding + this.padding + ListScreen.baseFont.getHeight();
        this.height = this.getViewHeight();
        this.anchor = ListScreen.textColor;
        this.index = ListScreen.backgroundColor;
        this.maxWidth = this.height - this.padding - this.padding - 3;
        this.setText(string2);
    }

    public final void setText(String string2) {
        this.text = string2;
        this.truncatedText = TextUtil.truncateToWidth(ListScreen.baseFont, string2, this.maxWidth, "...");
    }

    public final void scroll(int n) {
        if (n == -1 && this.scrollOffset > 0) {
            --this.scrollOffset;
        } else if (n == 1 && this.truncatedText.endsWith("...")) {
            ++this.scrollOffset;
        }
        this.truncatedText = TextUtil.truncateToWidth(ListScreen.baseFont, this.text.substring(this.scrollOffset), this.maxWidth, "...");
        this.owner.repaintItem(this, false);
    }

    @Override
    public final void handleKey(int n) {
        int gameAction = ((Canvas)this.owner).getGameAction(n);
        if (this.scrolling && (gameAction != 2 || this.scrollOffset != 0)) {
            switch (gameAction) {
                case 2: {
                    this.scroll(-1);
                    return;
                }
                case 5: {
                    this.scroll(1);
                    return;
                }
            }
        }
        super.handleKey(n);
    }

    @Override
    public void paint(Graphics graphics2, int n, int n2, int n3, int n4, boolean bl) {
        this.x = n2;
        this.y = n;
        graphics2.setFont(ListScreen.baseFont);
        graphics2.setColor(this.index);
        graphics2.setColor(ListScreen.labelColor);
        graphics2.drawString(this.scrolling ? this.truncatedText : this.text, n + this.padding, n2 + this.padding, 20);
        if (bl) {
            graphics2.setStrokeStyle(1);
            graphics2.setColor(ListScreen.highlightColor);
            graphics2.drawLine(n + this.padding, n2 + this.padding + ListScreen.baseFont.getHeight(), n + this.padding + ListScreen.baseFont.stringWidth(this.text), n2 + this.padding + ListScreen.baseFont.getHeight());
            graphics2.setStrokeStyle(0);
        }
        this.lastPaint = System.currentTimeMillis();
    }

    @Override
    public final void onHide() {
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
        if (this.lastPaint + (long)this.scrollDelay < System.currentTimeMillis()) {
            this.owner.repaintItem(this, false);
        }
    }
}
