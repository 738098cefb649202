package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MenuItemList
extends ScrollList {
    public boolean selectable = false;

    public MenuItemList(ListScreen listScreen, int n, int n2, int n3) {
        super(listScreen, n2, n3);
        this.height = n;
        this.width = n2;
        this.scrollWidth = 4;
        this.style = 4;
        this.wrapAround = false;
        this.scrollColor = ListScreen.pubColor;
    }

    @Override
    public final void handleKey(int n) {
        switch (((Canvas)this.owner).getGameAction(n)) {
            case 1: {
                this.selectPrevious();
                return;
            }
            case 8: {
                this.owner.toggleDialog();
                return;
            }
            case 6: {
                this.selectNext();
                return;
            }
        }
        this.forwardKey(n);
    }

    @Override
    public final void paint(Graphics graphics2, int n, int n2, int n3, int n4, boolean bl) {
        graphics2.setColor(this.index);
        graphics2.fillRect(n - 2, n2 - 2, this.height + 2, this.width + 4);
        graphics2.setColor(ListScreen.pubColor);
        graphics2.drawRect(n - 2, n2 - 2, this.height + 2, this.width + 4);
        super.paint(graphics2, n, n2, n3, n4, bl);
    }

    public final void setItems(String string2) {
        ScrollableTextItem scrollableTextItem;
        this.clear();
        int n = this.height - this.style - this.scrollWidth - this.style;
        WordWrapEnumeration wordWrapEnumeration = new WordWrapEnumeration(ListScreen.baseFont, string2, n);
        while (wordWrapEnumeration.hasMoreElements()) {
            scrollableTextItem = new ScrollableTextItem(this.owner, wordWrapEnumeration.nextElement().toString().trim());
            scrollableTextItem.index = this.index;
            scrollableTextItem.anchor = ListScreen.textColor;
            this.addItem((Item)scrollableTextItem);
        }
    }
}
