package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ScrollList extends Item {

	public Vector items = new Vector();
	public boolean dirty = true;
	public int selected;
	public int firstVisible = 0;

	public Item currentItem;

	public int scrollColor;
	public int background;
	public int itemColor;
	public int padding = 2;

	public int scrollWidth = 2;

	public boolean wrapAround = true;

	public ScrollList(ListScreen app, int height, int rowbackground) {
		super(app);
		width = getViewWidth() ;
		this.height = height;
		background = rowbackground;
		scrollColor = ListScreen.scrollBarColor;
	}

	public final void addItem(Item item) {
		items.addElement(item);
		owner.repaintItem(this, false);
	}

	/**
	 * Appending at or past the end leaves existing positions unchanged, so dirty is set only for a
	 * real insert.
	 */
	public final void insertItem(Item item, int pos) {
		if (pos >= items.size())
			items.addElement(item);
		else {
			items.insertElementAt(item, pos);
			dirty = true;
		}
		owner.repaintItem(this, false);
	}

	public final void dropFirst() {
		// At least one item always stays, and dirty is set even when nothing was removed.
		if (items.size() > 1)
			items.removeElementAt(0);
		if (selected > 0 && selected >= items.size())
			selected--;
		dirty = true;// positions change
	}

	public final void removeItem(Item item) {
		items.removeElement(item);
		if (selected > 0 && selected >= items.size())
			selected--;
		dirty = true;// positions change
		owner.repaintItem(this, true);
	}

	public final void clear() {
		items.removeAllElements();
		reset();
	}

	public final void reset() {
		firstVisible = 0;
		selected = 0;
		owner.repaintItem(this, true);
	}
	public final Object getSelectedItem() {
		// Null when the list is empty.
		return items.isEmpty() ?  null : items.elementAt(selected);
	}

	public final void selectPrevious() {
		// At the first item, with wrapAround on, focus leaves the list instead of staying put.
		if (selected > 0) {
			selected--;
			dirty = true;// positions change
			owner.repaintItem(this, true);
		} else if (wrapAround)
			owner.moveFocus(false);
	}

	public void selectNext(){
		if (selected < items.size() - 1) {
			selected++;
			dirty = true;// positions change
			owner.repaintItem(this, true);
		} else if (wrapAround)
			owner.moveFocus(true);
	}

	public void handleKey(int keyCode) {
		switch(owner.getGameAction(keyCode)){
			case Canvas.UP:
				selectPrevious();
				return;
			case Canvas.DOWN:
				selectNext();
				return;
			default:
				forwardKey(keyCode);
		}
	}

	public final void onKeyRepeat(int keyCode) {
		handleKey(keyCode);
	}

	public final int getItemCount() {
		return items.size();
	}

	/**
	 * Keys other than up and down go to the selected item, and with no such item the Item default
	 * handles them.
	 */
	public final void forwardKey(int keyCode) {
		if (selected < items.size()) {
			((Item) items.elementAt(selected))
				.handleKey(keyCode);
		} else
			super.handleKey(keyCode);
	}
	/**
	 * Moves firstVisible so the selected item lies inside the view. Needs a non-empty list and
	 * selected < size. Example: y 0, height 25, item heights 10, firstVisible 0, selected 2 gives
	 * pos 20 and bottom 30, so one step drops item 0
	 * and firstVisible becomes 1.
	 */
	public final void updateFirstVisible() {
		if (dirty) {
			dirty = false;
			// find out if there are items off screen
			int pos = y;
			// find where the selected item is
			int i = firstVisible;
			int count = items.size();
			while (i < selected && i < count) {
				pos += ((Item) items.elementAt(i)).height;
				i++;
			}

			// selected bottom
			int bottom = pos + ((Item) items.elementAt(
				selected)).height;
			// is the top of the selected item above top of the component?
			if (pos <= y){
				firstVisible = selected;
			}else if (bottom > y + height) {
				// make the bottom of the selected item visible
				i = firstVisible;
				count = items.size();
				while (bottom > y + height && i <= selected
					&& i < count) {
					bottom -= ((Item) items.elementAt(i)).height;
					firstVisible++;
					i++;
				}
			}
		}
	}

	public void paint(Graphics g, int x, int y, int width, int height,
			boolean hasFocus) {
		this.y = y;
		super.x = x;
		// remember enviroment
		int[] clip = new int[]{g.getClipX(), g.getClipY(),
			g.getClipWidth(), g.getClipHeight()};
		// clip to our area, within the area being repainted
		g.clipRect(x, y, this.width, this.height);

		// paint items if there are any to paint
		if (!items.isEmpty()) {
			int listSize = items.size() ;

			// draw background
			g.setColor(background);
			g.fillRect(x, y, this.width, this.height);
			updateFirstVisible();
			// position to start rendering
			int pos = y + inset;
			// current item
			int i = firstVisible;
			// draw items until we reach the edge of the component
			
			while (i < listSize && pos < this.y + this.height - inset - inset && i < items.size()) {
				currentItem = (Item) items.elementAt(i);
				currentItem.paint(g, x, pos, this.width - scrollWidth - inset,
					this.height, hasFocus && selected == i);
				pos += currentItem.height;
				i++;
			}

			// draw scroll bar
			if (firstVisible > 0 || pos > this.y + this.height - inset - inset) {
				// Bar length is the view split evenly per item. For example, height 100 and 8 items
				// give 12, so selected 3 starts the bar at this.y + 37.
				int sh = (int) (this.height / (double) listSize) ;
				int sy = this.y + (sh * selected) + 1;
				g.setColor(scrollColor);
				g.fillRect(x + this.width - scrollWidth, sy , scrollWidth - 1, sh);
			}
		}
		// reset to previous clip
		g.setClip(clip[0], clip[1], clip[2], clip[3]);
	}

}
