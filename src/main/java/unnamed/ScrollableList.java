/*
 * A focusable list of text rows drawn inside a clipped box of fixed height. The selected index is
 * also the first row drawn, so moving the selection scrolls the view. null entries are drawn as
 * thin separator lines, and a scroll bar appears once the rows exceed the box. Keys the list does
 * not use are passed to the owning screen.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollableList extends ScrollList {
    private int itemHeight;
    private Font font;
    public double scrollRatio;
    public int thumbY;

    public ScrollableList(final ListScreen owner, final int height, final int background, final Font font) {
        super(owner, height, background);
        this.font = font;
        // Each text row takes one padding plus the font height; separator rows advance by 4 px
        // instead.
        this.itemHeight = super.padding + font.getHeight();
        super.itemColor = ListScreen.textColor;
    }

    public final void addItem(final Object item) {
        this.items.addElement(item);
        this.owner.repaintItem(this, false);
    }

    public final void handleKey(final int keyCode) {
        switch (this.owner.getGameAction(keyCode)) {
            case Canvas.UP: {
                this.selectPrevious();
                return;
            }
            case Canvas.DOWN: {
                this.selectNext();
                return;
            }
            case Canvas.FIRE: {
                this.owner.onItemSelected(this, this);
                return;
            }
            default: {
                // Unlike a field item, unhandled keys go straight to the owning screen.
                this.owner.handleKey(keyCode);
                return;
            }
        }
    }

    public final void selectNext() {
        // Moves down only while the rows from selected onward overflow the height. With height
        // 100, itemHeight 20 and 10 items, selected 4 gives 6*20 = 120 > 100 and moves to 5; at 5
        // the value is 100, which is not above 100, so it stops.
        if (this.selected < this.items.size() - 1 && super.height < this.itemHeight * (this.items.size() - this.selected)) {
            ++this.selected;
            super.dirty = true;
            this.owner.repaintItem(this, true);
            return;
        }
        // At that stop point, focus moves on to the next item only when wrapAround is set.
        if (super.wrapAround) {
            this.owner.moveFocus(true);
        }
    }

    public final void paint(final Graphics graphics, final int x, final int y, final int maxWidth, final int maxHeight, final boolean focused) {
        this.x = y;
        this.y = x;
        // The caller's clip is saved here and restored at the end, so the list's own clip does not
        // affect later drawing.
        final int[] clip = {graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight()};
        graphics.setClip(x, y, super.width, super.height);
        if (!this.items.isEmpty()) {
            final int size = this.items.size();
            int rowY = y + super.padding;
            graphics.setFont(this.font);
            // Drawing starts at the selected item, so the selection is always the top row shown.
            int i = this.selected;
            // a null entry is drawn as a separator line
            while (i < size && rowY < this.x + super.height - super.padding - super.padding) {
                if (this.items.elementAt(i) == null) {
                    graphics.setColor(ListScreen.ruleColor);
                    graphics.drawLine(x + super.padding, rowY + super.padding + 2, x + super.width - super.scrollWidth - 1, rowY + super.padding + 2);
                    rowY += 4;
                } else {
                    graphics.setColor(super.itemColor);
                    graphics.drawString(String.valueOf(this.items.elementAt(i)), x + super.padding, rowY + super.padding, Graphics.TOP | Graphics.LEFT);
                    rowY += this.itemHeight;
                }
                ++i;
            }
            if (size * this.itemHeight > super.height - super.padding - super.padding) {
                // Bar pixels per item: a height of 100 with 20 items gives 5.0, so selected 4
                // places the thumb 20 px down plus this.x + 1. The thumb is at least 10 px tall.
                this.scrollRatio = super.height / (double)size;
                this.thumbY = (int)Math.floor(this.selected * this.scrollRatio + 0.5) + this.x + 1;
                graphics.setColor(ListScreen.scrollBarColor);
                graphics.fillRect(x + super.width - super.scrollWidth, this.thumbY, super.scrollWidth, Math.max(10, (int)Math.floor(0.5 + this.scrollRatio)));
                graphics.setColor(ListScreen.highlightColor);
                graphics.drawLine(x + super.width - super.scrollWidth - 1, this.x, x + super.width - super.scrollWidth - 1, this.x + super.height);
            }
        }
        graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
    }
}
