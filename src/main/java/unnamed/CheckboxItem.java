/*
 * A checkbox row for ListScreen lists: the constructor fixes its height from the check icon and
 * font, handleKey flips the state on FIRE and asks the owner to repaint just this row, and paint
 * draws the box vertically centred, the check image inside it and the label to its right.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A labelled box that FIRE checks and unchecks. value is what the box stands for, null for none.
 */
public final class CheckboxItem extends Item {
    public boolean checked;
    public Object value;
    /**
     * Taken from the check icon's height so the drawn box and the image match.
     */
    private int boxSize;

    public CheckboxItem(ListScreen owner, String label, Object value, boolean checked) {
        super(owner);
        this.label = label;
        this.value = value;
        this.checked = checked;
        boxSize = Icons.checkImage.getHeight();
        // The box or a text line, whichever is taller, plus inset above and below.
        height = inset + Math.max(boxSize, ListScreen.baseFont.getHeight()) + inset;
        width = getViewWidth();
    }

    public final void handleKey(int keyCode) {
        if (owner.getGameAction(keyCode) == Canvas.FIRE) {
            checked = !checked;
            owner.repaintItem(this, true);
        } else {
            super.handleKey(keyCode);
        }
    }

    public final void paint(Graphics g, int x, int y, int width, int height, boolean isSelected) {
        this.y = y;
        this.x = x;
        if (isSelected) {
            g.setColor(ListScreen.highlightBgColor);
            // width - x is used as the fill width, so the fill ends at the width passed in,
            // treated as a right edge.
            g.fillRect(x, y, width - x, this.height);
        }
        // Centres the box: with height 30 and a box of 12, boxY is y + 9.
        int boxY = y + ((this.height - boxSize) >> 1);
        g.setColor(ListScreen.textColor);
        g.drawRect(x + inset, boxY, boxSize - 1, boxSize - 1);
        if (checked) {
            g.drawImage(Icons.checkImage, x + inset, boxY, Graphics.TOP | Graphics.LEFT);
        }
        g.setFont(ListScreen.baseFont);
        g.setColor(ListScreen.labelColor);
        // The label starts two insets after the box, one more than the gap before it.
        g.drawString(label, x + inset + boxSize + inset + inset, y + inset, Graphics.TOP | Graphics.LEFT);
    }
}
