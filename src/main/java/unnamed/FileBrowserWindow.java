/*
 * Shows a given text as word-wrapped lines in a scrolling list, with exit and next commands. Next,
 * or the right key, hands control back to the listener through onFinish; exit quits the app.
 */
package unnamed;

import com.galreza.midlet.Osm;

public final class FileBrowserWindow extends ListScreen
  {
    private ScrollableList list;
    private WordWrapEnumeration entries;
    private int lineWidth;
    private ResultListener listener;
    private TextItem nextCommand;
    private TextItem exitCommand;

    public FileBrowserWindow(java.lang.String title, java.lang.String text, ResultListener listener)
      {
        super(title);
        this.listener = listener;
        this.list = new ScrollableList(this, ListScreen.getMaxHeight() - super.footerHeight - super.headerHeight, ListScreen.backgroundColor, ListScreen.baseFont);
        super.items.addElement(this.list);
        super.focused = this.list;
        // Line width given to the wrapper: the list's width minus the scrollbar and twice the
        // inset.
        this.lineWidth = this.list.width - this.list.scrollWidth - 2 * this.list.inset;
        this.entries = new WordWrapEnumeration(ListScreen.baseFont, text, this.lineWidth);
        // All lines are loaded here. loadItems does not read its index and drains the wrapper, so
        // a later call adds nothing once it is exhausted.
        loadItems(0);
        this.exitCommand = new TextItem(this, TextResources.instance.getRawText("t.exit"));
        this.nextCommand = new TextItem(this, TextResources.instance.getRawText("t.next"));
        super.menuItems.addElement(this.exitCommand);
        super.menuItems.addElement(this.nextCommand);
      }

    public final void onItemSelected(Item item, java.lang.Object value)
      {
        if (item == this.exitCommand)
          Osm.instance.exitApp();
        else if (item == this.nextCommand)
          onRight();
      }

    /**
     * Left does nothing, so the only ways out are next and exit.
     */
    public final void onLeft()
      {
      }

    public final void onRight()
      {
        // The screen passes itself as both the source and the result.
        this.listener.onFinish(this, this);
      }

    public final void loadItems(int index)
      {
        while (this.entries.hasMoreElements())
          {
            java.lang.String text = this.entries.nextElement().toString();
            this.list.addItem(text);
          }
      }
  }
