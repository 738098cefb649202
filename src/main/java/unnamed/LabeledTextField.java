/*
 * A one-line text field item that draws a label with the current text to its right. Input, cursor
 * position and mode live in a Node; this item forwards keys to it and repaints when the Node
 * reports events. fitText drops leading characters so the end of a long value stays visible in the
 * space left after the label, and the cursor is drawn on alternate focused repaints.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class LabeledTextField extends Item implements Runnable, SelectionListener {
    /**
     * Holds the text, cursor position and input mode; this item only draws them and forwards keys.
     */
    public Node input;
    private int padding;
    private int textOffset;
    private String displayText;
    /**
     * Counts focused repaints; its low bit decides whether the cursor is drawn.
     */
    private int blinkCounter;
    private int cursorX;
    private int textX;
    private int maxTextWidth;
    /**
     * Pixel width of the text as last measured by fitText, updated as a side effect.
     */
    private int textWidth;
    private Font font;

    {
        this.padding = 3;
        this.textOffset = 2;
    }

    public LabeledTextField(final ListScreen owner, final String label, final String initialText, final SelectionListener selectionListener, final int inputMode) {
        super(owner);
        this.label = label;
        this.font = ListScreen.mediumFont;
        // One text line with a padding above and below, for example 22 px for a 16 px font.
        this.height = this.font.getHeight() + 2 * this.padding;
        this.width = this.getViewWidth();
        // Room left for text beside the label, which starts four paddings in. For example, 240 -
        // 4*3 - 50 px of label leaves 178 px.
        this.maxTextWidth = this.width - 4 * this.padding - this.font.stringWidth(label);
        // The Node reports to the selectionListener passed in when there is one, and only
        // otherwise to this item's onSelected.
        this.input = new Node((selectionListener == null) ? this : selectionListener, 1300, 600, 400, inputMode);
        this.input.setText(initialText);
        this.displayText = this.fitText(initialText);
    }

    public final void paint(final Graphics graphics, final int x, final int y, final int maxWidth, final int maxHeight, final boolean focused) {
        this.x = y;
        this.y = y;
        this.refreshText();
        graphics.setFont(this.font);
        graphics.setColor(this.fillColor);
        graphics.fillRect(x - 2, y - 2, this.width + 2, this.height + 2);
        graphics.setColor(ListScreen.textColor);
        graphics.drawString(this.label, x + this.padding, y + this.padding + this.textOffset, Graphics.TOP | Graphics.LEFT);
        final int labelEnd = x + this.padding + graphics.getFont().stringWidth(this.label) + this.padding + this.padding;
        if (focused) {
            graphics.setColor(ListScreen.infoHighlightTextColor);
        } else {
            graphics.setColor(ListScreen.textColor);
        }
        // Text starts at x plus the label width plus four paddings, the same offset maxTextWidth
        // allows for. With x 0, padding 3 and a 50 px label, it starts at 62.
        this.textX = labelEnd + this.padding;
        if (this.displayText != null) {
            graphics.drawString(this.displayText, this.textX, y + this.padding + this.textOffset, Graphics.TOP | Graphics.LEFT);
        }
        // the cursor is drawn on every second repaint so that it blinks
        if (focused && (this.blinkCounter++ & 0x1) == 0x0) {
            this.cursorX = this.input.cursorPos;
            if (this.cursorX > 0 && this.displayText != null) {
                // A cursor at or beyond the end of the shown text goes after the whole string;
                // otherwise it goes after the width of the text before it.
                if (this.cursorX >= this.displayText.length()) {
                    this.textX += graphics.getFont().stringWidth(this.displayText);
                } else {
                    this.textX += graphics.getFont().stringWidth(this.displayText.substring(0, this.cursorX));
                }
            }
            graphics.drawString(this.input.cursorVisible ? "|" : "_", this.textX, y + this.padding + this.textOffset, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void refreshText() {
        this.displayText = this.fitText(this.input.getValue());
    }

    // drops leading characters until the rest fits beside the label
    public final String fitText(final String s) {
        // null and text narrower than maxTextWidth are returned unchanged; text exactly as wide is
        // still trimmed.
        if (s == null || (this.textWidth = this.font.stringWidth(s)) < this.maxTextWidth) {
            return s;
        }
        int i = 0;
        final int length = s.length();
        // Subtracts each leading character's width until the rest fits. With maxTextWidth 178, a
        // 190 px text of 7 px characters goes 190, 183, 176 and returns substring(2).
        while (i < length && this.textWidth >= this.maxTextWidth) {
            this.textWidth -= this.font.charWidth(s.charAt(i));
            ++i;
        }
        return s.substring(i);
    }

    public final String getText() {
        // Trimmed, so the single space set by clearText reads back as an empty string.
        return this.input.getValue().trim();
    }

    public void handleKey(final int keyCode) {
        // The Node sees each key first; only keys it does not consume reach the game-action
        // switch.
        if (this.input.handleKey(keyCode)) {
            return;
        }
        switch (this.owner.getGameAction(keyCode)) {
            case Canvas.LEFT: {
                this.input.nextMode();
                return;
            }
            case Canvas.RIGHT: {
                this.input.openSelection(true);
                return;
            }
            case Canvas.FIRE: {
                this.owner.onItemSelected(this, this);
                return;
            }
            // Key code 505 switches the input mode, the same as LEFT.
            case 505: {
                this.input.nextMode();
                return;
            }
            default: {
                super.handleKey(keyCode);
            }
        }
    }

    public final void onKeyRepeat(final int keyCode) {
        // Repeats go through handleKey, so holding a key repeats its action.
        this.handleKey(keyCode);
    }

    public final void clearText() {
        this.input.setText(" ");
        this.displayText = "";
        this.owner.repaintItem(this, false);
    }

    public final void run() {
        this.input.run();
    }

    public final void onSelected(final Node node, final int event) {
        // Events 1 and 5 reread the Node's text before repainting; events 2, 3 and 4 only repaint.
        if (event == 5) {
            this.refreshText();
            this.owner.repaintItem(this, true);
        } else if (event == 4) {
            this.owner.repaintItem(this, true);
        } else if (event == 2) {
            this.owner.repaintItem(this, true);
        } else if (event == 3) {
            this.owner.repaintItem(this, true);
        } else if (event == 1) {
            this.refreshText();
            this.owner.repaintItem(this, true);
        }
    }
}
