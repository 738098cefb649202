/*
 * Draws a label followed by the current choice from a list of options, and lets the left and right
 * keys step through that list. Up and down move focus within the owning screen, and every other
 * key is passed back to the owner. Stepping repaints the field and reports the new option through
 * the owner's onItemSelected, while indexOfOption selects without reporting.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 
 * A combo box text field.
 */
public final class OptionField extends Item {
	public Vector options;

	public int selectedIndex;

	private Font font;

	public OptionField(ListScreen owner, String name, int width, int background) {
		super(owner);
		this.options = new Vector();
		this.font = ListScreen.baseFont;
		this.width = width;
		// The height is one font line plus the inset above and below, e.g. an inset of 2 and a
		// 14-pixel font give 18.
		this.height = inset + this.font.getHeight() + inset;
		this.fillColor = background;
		this.label = name;
	}

	public final void handleKey(int keyCode) {
		switch (owner.getGameAction(keyCode)) {
		case Canvas.UP:
			owner.moveFocus(false);
			return;

		case Canvas.LEFT:
			this.selectPrevious();
			return;

		case Canvas.RIGHT:
			this.selectNext();
			return;

		case Canvas.DOWN:
			owner.moveFocus(true);
			return;

		default:
			owner.handleKey(keyCode);
			return;
		}
	}

	public final void paint(Graphics g, int x, int y, int width, int height, boolean isSelected) {
		this.y = y;
		this.x = x;
		if (this.fillColor != -1) {
			g.setColor(this.fillColor);
			// The fill width is width minus x, so the width parameter acts as a right edge rather
			// than a span.
			g.fillRect(x, y, width - x, this.height);
		}

		g.setFont(font);

		g.setColor(ListScreen.labelColor);
		g.drawString(this.label, x + this.inset, y + this.inset,
				Graphics.TOP | Graphics.LEFT);

		// When selected, the choice is drawn between angle marks, starting after the label plus
		// twice the inset; the empty check keeps elementAt away from an empty vector.
		if (isSelected) {
			g.setColor(ListScreen.labelColor);
			if (!this.options.isEmpty()) {
				g.drawString(new StringBuffer().append("< ").append(
						this.options.elementAt(this.selectedIndex).toString())
						.append(" >").toString(), x + (2 * this.inset)
						+ g.getFont().stringWidth(this.label), y
						+ this.inset, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			g.setColor(ListScreen.textColor);
			if (!this.options.isEmpty()) {
				g.drawString(this.options.elementAt(this.selectedIndex)
						.toString(), x + (2 * this.inset)
						+ g.getFont().stringWidth(this.label), y
						+ this.inset, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Selects the option equal to dest and repaints it without calling onItemSelected; if nothing
	 * matches, it returns -1 and leaves the selection as it was.
	 */
	public final int indexOfOption(Object dest) {
		int idx = options.indexOf(dest);
		if(idx != -1) {
			this.selectedIndex = idx;
			owner.repaintItem(this, true);
		}
		return idx;
	}

	/**
	 * Gives -1 when there are no options, whatever selectedIndex holds.
	 */
	public final int getSelectedIndex() {
		if (!this.options.isEmpty()) {
			return this.selectedIndex;
		}
		return -1;
	}

	public final Object getSelectedOption() {
		if (!this.options.isEmpty()) {
			return this.options.elementAt(this.selectedIndex);
		}
		return null;
	}

	public final void addOption(Object s) {
		this.options.addElement(s);
		this.owner.repaintItem(this, false);
	}

	public final void selectPrevious() {
		if (this.selectedIndex > 0) {
			this.selectedIndex--;
			owner.repaintItem(this, true);
			owner.onItemSelected(this, getSelectedOption());
		}
	}

	public final void selectNext() {
		// Stops at the last option and does not wrap; with no options the bound is -1, so nothing
		// happens.
		if (this.selectedIndex < (this.options.size() - 1)) {
			this.selectedIndex++;
			owner.repaintItem(this, true);
			owner.onItemSelected(this, getSelectedOption());
		}
	}
	
	public final void onKeyRepeat(int keyCode) {
		this.handleKey(keyCode);
	}
}
