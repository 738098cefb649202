/*
 * Bordered scrolling list whose fire key toggles the owning screen's dialog. Up and down move the
 * selection without wrapping, and other keys are passed on. setItems replaces the contents with
 * the word-wrapped rows of one text.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MenuItemList
extends ScrollList {
    public boolean selectable = false;

    public MenuItemList(ListScreen listScreen, int width, int height, int background) {
        super(listScreen, height, background);
        this.width = width;
        this.height = height;
        // A 4-pixel scroll bar and a 4-pixel inset; together with a second inset they set the row
        // text width in setItems.
        this.scrollWidth = 4;
        this.inset = 4;
        this.wrapAround = false;
        this.scrollColor = ListScreen.pubColor;
    }

    @Override
    public final void handleKey(int keyCode) {
        switch (this.owner.getGameAction(keyCode)) {
            case Canvas.UP: {
                this.selectPrevious();
                return;
            }
            case Canvas.FIRE: {
                this.owner.toggleDialog();
                return;
            }
            case Canvas.DOWN: {
                this.selectNext();
                return;
            }
        }
        this.forwardKey(keyCode);
    }

    @Override
    public final void paint(Graphics g, int x, int y, int width, int height, boolean focused) {
        g.setColor(this.fillColor);
        // The filled box and its border reach 2 pixels left of and above the paint position and
        // are 4 pixels taller than the list.
        g.fillRect(x - 2, y - 2, this.width + 2, this.height + 4);
        g.setColor(ListScreen.pubColor);
        g.drawRect(x - 2, y - 2, this.width + 2, this.height + 4);
        super.paint(g, x, y, width, height, focused);
    }

    public final void setItems(String text) {
        ScrollableTextItem scrollableTextItem;
        this.clear();
        // Example: a width of 120 leaves 120 - 4 - 4 - 4 = 108 pixels per row.
        int lineWidth = this.width - this.inset - this.scrollWidth - this.inset;
        WordWrapEnumeration wordWrapEnumeration = new WordWrapEnumeration(ListScreen.baseFont, text, lineWidth);
        while (wordWrapEnumeration.hasMoreElements()) {
            // Each wrapped row is trimmed and takes the list's fill colour.
            scrollableTextItem = new ScrollableTextItem(this.owner, wordWrapEnumeration.nextElement().toString().trim());
            scrollableTextItem.fillColor = this.fillColor;
            scrollableTextItem.textColor = ListScreen.textColor;
            this.addItem(scrollableTextItem);
        }
    }
}
