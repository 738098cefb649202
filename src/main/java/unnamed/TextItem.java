package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextItem extends Item {
  public String text;

  public TextItem(final ListScreen owner, final String text) {
    super(owner);
    this.text = text;
    inset = 2;
    // Vertical extent: one base-font line plus inset above and below.
    height = inset + inset + ListScreen.baseFont.getHeight();
    // 40 % of the owner width, truncated, but never under 90. 240 gives 96, and 200 gives 80,
    // which becomes 90.
    width = Math.max(90, (int) (0.4f * owner.getWidth()));
  }

  public int getViewWidth() {
    return width;
  }

  public void paint(final Graphics g, final int xOffset, final int yOffset, final int width, final int height, final boolean hasFocus) {
    y = yOffset;
    x = xOffset;
    g.setFont(ListScreen.baseFont);
    g.setColor(ListScreen.scrollBgColor);
    g.fillRect(xOffset, yOffset, this.width, this.height);
    if (hasFocus) {
      // The text colour is the same in both states. Focus only adds the inner fill, inset by 1 px.
      textColor = ListScreen.highlightTextColor;
      g.setColor(ListScreen.subtleBgColor);
      g.fillRect(1 + xOffset, 1 + yOffset, this.width - 3, this.height - 2);
    } else {
      textColor = ListScreen.highlightTextColor;
    }
    g.setColor(textColor);
    g.drawString(text, 1 + xOffset + inset, 1 + yOffset + inset, Graphics.TOP | Graphics.LEFT);
  }
}
