/*
 * Shows timestamped log lines in a scrolling list, capped at a configured number of rows. Lines
 * arrive through onProgress, which only queues them. The next time the screen is shown they are
 * word-wrapped and added to the list, and the oldest rows are dropped once the cap is passed. The
 * menu offers back, which returns to the screen navigator, and reset, which clears the list and
 * the remote logger's lines.
 */
package unnamed;

import com.galreza.midlet.Osm;

import java.util.Vector;

public final class LogScreen
extends ListScreen
implements ResultListener {
    public static LogScreen instance;
    private TextItem backButton;
    private TextItem resetButton;
    private ScrollableList logView;
    private int logLimit;
    private WordWrapEnumeration wrappedLog;
    private int textWidth;
    private Vector pendingLines = new Vector();

    public LogScreen() {
        super(TextResources.instance.getRawText("T.logs"));
        // Maximum number of wrapped rows kept, from setting ui.log.ml, 10 when unset.
        this.logLimit = Osm.instance.settings.getInt("ui.log.ml", 10);
        this.logView = new ScrollableList(this, ListScreen.getMaxHeight() - super.footerHeight - super.headerHeight, ListScreen.backgroundColor, ListScreen.baseFont);
        super.items.addElement(this.logView);
        // The wrap width leaves out the scroll bar and an inset on each side.
        this.textWidth = this.logView.width - this.logView.scrollWidth - this.logView.inset - this.logView.inset;
        this.wrappedLog = new WordWrapEnumeration(ListScreen.baseFont, "", this.textWidth);
        this.backButton = new TextItem(this, TextResources.instance.getRawText("t.back"));
        this.resetButton = new TextItem(this, TextResources.instance.getRawText("t.reset"));
        super.menuItems.addElement(this.backButton);
        super.menuItems.addElement(this.resetButton);
        super.focused = this.logView;
    }

    @Override
    public final void showNotify() {
        if (!this.pendingLines.isEmpty()) {
            int count = this.pendingLines.size();
            for (int i = 0; i < count; ++i) {
                // One wrapper is reused: for each pending line it is reset and its text replaced
                // with the oldest queued line.
                this.wrappedLog.reset();
                this.wrappedLog.text.setLength(0);
                this.wrappedLog.text.append(this.pendingLines.firstElement());
                this.pendingLines.removeElementAt(0);
                while (this.wrappedLog.hasMoreElements()) {
                    String line = this.wrappedLog.nextElement().toString();
                    this.logView.addItem(line);
                    // Counts wrapped rows, not log entries: with a limit of 10, the 11th row drops
                    // the first row, so one entry may be left partly shown.
                    if (this.logView.getItemCount() <= this.logLimit) continue;
                    this.logView.dropFirst();
                }
            }
        }
    }

    @Override
    public final void onLeft() {
        this.switchDisplay(ScreenNavigator.instance, false);
    }

    @Override
    public final void onItemSelected(Item item, Object data) {
        if (item == this.backButton) {
            this.onLeft();
            return;
        }
        if (item == this.resetButton) {
            this.logView.clear();
            RemoteLogger.instance.clearLines();
            // Closes the menu and repaints so the cleared list shows at once.
            super.menuOpen = false;
            this.getFocused();
            this.repaint();
            return;
        }
    }

    @Override
    public final void onStart(Object source, Object data) {
    }

    @Override
    public final void onProgress(Object source, Object data, long value) {
        // The data object is prefixed with the current date and time to the second and queued for
        // the next showNotify.
        this.pendingLines.addElement(new StringBuffer().append(TextUtil.formatDateTimeWithSeconds(System.currentTimeMillis())).append(": ").append(data).toString());
    }

    @Override
    public final void onFinish(Object source, Object data) {
    }
}
