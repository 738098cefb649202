package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 
 * A scrollable text item which displays the free memory each time it is
 * painted.
 */
public final class MemoryInfoField extends ScrollableTextItem {
	private String prefix;

	public MemoryInfoField(ListScreen parent, String text) {
		super(parent, text);
		this.prefix = text;
	}

	public final void paint(Graphics g, int x, int y, int width, int height, boolean isSelected) {
		// The text is rebuilt on each paint, so it shows free memory at paint time; the prefix is
		// kept apart because text is overwritten.
		text = new StringBuffer().append(this.prefix).append(FileDownload.formatSize(Runtime.getRuntime().freeMemory())).toString();
		super.paint(g, x, y, width, height, isSelected);
	}
}
