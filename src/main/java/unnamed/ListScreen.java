package unnamed;

import com.galreza.midlet.Osm;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class ListScreen extends Canvas {

    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    static {
        // A large font is requested here but not kept.
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    }

    public static final Font baseFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public static int headerAccentColor;
    public static int ruleColor;
    public static int labelColor;
    public static int textColor;
    private static int accentThickness = 3;
    public static int scrollBarColor;
    public static int highlightColor;
    public static int pubColor;
    public static int errorBgColor;
    public static int messageBgColor;
    public static int highlightBgColor;
    public static int highlightTextColor;
    public static int infoHighlightTextColor;
    public static int subtleBgColor;
    public static int scrollBgColor;
    public static int footerBgColor;
    public static int headerBgColor;
    public static int headerTextColor;
    public static int backgroundColor;
    public static int baseHeight;
    /**
     * These are non-final so the soft key codes can be changed for a device.
     */
    public static int leftSoftKey = -6, rightSoftKey=-7;


    public MenuItemList dialog;
    public String title;
    public Vector items = new Vector();
    public Vector menuItems = new Vector();
    public Item focused;
    public Item previousFocus;
    public int width;
    public int height;
    public int padding = 4;
    public int headerHeight;
    public int footerHeight;
    public boolean menuOpen = false;
    public boolean dialogShown = false;
    public int originX = 0;
    public int originY = 0;
    /**
     * This captures backgroundColor when the screen is built, so loadColors has to run before
     * construction to take effect here.
     */
    public int fillColor = ListScreen.backgroundColor;

    public String footerText;
    public int contentWidth;

    public ListScreen(String headerText) {

        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
        // For example, padding 4, a 14 px font and accent 3 give 21; the accent bar then covers
        // rows 19 to 21, including the line drawn at row 21.
        headerHeight = padding + smallFont.getHeight() + accentThickness;
        // Icons.menuImage must already be loaded when any screen is constructed.
        footerHeight = padding + Icons.menuImage.getHeight() + padding;

        // This must be set before setHeaderText, which truncates to it. For example, width 240
        // gives 240 - 8 - 4 = 228.
        contentWidth = width - 2 * padding - 4;
        setHeaderText(headerText);
    }

    /**
     * Loads the color scheme from the settings.
     */
    public final static void loadColors() {
        ListScreen.headerAccentColor = Osm.instance.settings.getInt("ui.hbd", 0x3B5998, 16);
        ListScreen.labelColor = Osm.instance.settings.getInt("ui.lt", 0x3B5998, 16);
        ListScreen.ruleColor = Osm.instance.settings.getInt("ui.hr", 0xEEEEEE, 16);
        ListScreen.textColor = Osm.instance.settings.getInt("ui.txt", 0x222222, 16);
        ListScreen.highlightBgColor = Osm.instance.settings.getInt("ui.hbg", 0xEEEEFF, 16);
        ListScreen.scrollBgColor = Osm.instance.settings.getInt("ui.sbg", 0x3B5998, 16);
        ListScreen.subtleBgColor = Osm.instance.settings.getInt("ui.shbg", 0x000000, 16);
        ListScreen.pubColor = Osm.instance.settings.getInt("ui.pub", 0x000000, 16);
        ListScreen.messageBgColor = Osm.instance.settings.getInt("ui.pubg", 0xEEFFEE, 16);
        ListScreen.headerBgColor = Osm.instance.settings.getInt("ui.hbg", 0x000000, 16);
        ListScreen.backgroundColor = Osm.instance.settings.getInt("ui.bg", 0xffffff, 16);
        ListScreen.headerTextColor = Osm.instance.settings.getInt("ui.htxt", 0xffffff, 16);
        ListScreen.footerBgColor = Osm.instance.settings.getInt("ui.fbgc", 0x000000, 16);
        ListScreen.highlightTextColor = Osm.instance.settings.getInt("ui.hltxt", 0xffffff, 16);
        ListScreen.errorBgColor = Osm.instance.settings.getInt("ui.puebg", 0xEE5555, 16);
        ListScreen.highlightColor = Osm.instance.settings.getInt("ui.hl", 0xC7E6FB, 16);
        ListScreen.scrollBarColor = Osm.instance.settings.getInt("ui.sb", 0x000000, 16);
        ListScreen.infoHighlightTextColor = Osm.instance.settings.getInt("ui.iphltxt", 0xA5C4D9, 16);
    }

    /**
     * Sets and truncates the header text to fit the screen width.
     * @param text The full text for the header.
     */
    public final void setHeaderText(String text) {
        title = TextUtil.truncateToWidth(smallFont, text, contentWidth, "...");
    }

    public final void setFooterText(String text) {
        footerText = TextUtil.truncateToWidth(smallFont, text, contentWidth, "...");
    }    

    /**
     * Calculates the maximum height available to dialogs.
     * @return The larger of the base height and the height of the current displayable.
     */
    public final static int getMaxHeight() {
        // A displayable must be current, since its height is read directly.
        return Math.max(baseHeight, Osm.instance.display.getCurrent().getHeight());
    }

    public final void showDialog(MenuItemList list) {
        previousFocus = focused;
        dialog = list;
        dialogShown = true;
        focused = list;
        repaint();
    }

    public final void hideDialog() {
        dialogShown = false;
        // Focus leaves the dialog before it is dropped, since getFocused only moves a focus that is
        // still the hidden dialog.
        getFocused();
        dialog = null;
        repaint();
    }

    public void sizeChanged(int width, int height) {
        this.width = width;
        this.height = height;
    }


    public void paint(Graphics g) {
        g.setFont(ListScreen.baseFont);
        g.setColor(fillColor);
        g.fillRect(originX, originY, width, height);
        // Header and footer are painted after the items so they cover any item that reaches under
        // the bars.
        paintItems(g);
        paintHeader(g);
        paintFooter(g);
    }

    public void paintHeader(Graphics g) {
        g.setColor(ListScreen.headerBgColor);
        g.fillRect(originX, originY, width, headerHeight);
        g.setFont(ListScreen.smallFont);
        g.setColor(ListScreen.headerTextColor);
        g.drawString(title, width>>1, 2, Graphics.HCENTER | Graphics.TOP);
        g.drawLine(0, headerHeight, width, headerHeight);
        g.setColor(headerAccentColor);
        g.fillRect(0, headerHeight - accentThickness + 1, width, accentThickness);
    }

    public void paintFooter(Graphics g) {
        g.setColor(footerBgColor);
        g.fillRect(originX, originY + height - footerHeight, getWidth(), footerHeight+1);

        int y;

        if(dialog != null) {
            if(dialogShown ) {
                y = (height - dialog.height)>>1;
                int x = (width - dialog.width)>>1;
                // For example, height 320 and dialog.height 192 give y = (320 - 192) >> 1 = 64.
                dialog.paint(g, x, y, x + dialog.width, y + dialog.height, (focused == dialog));
                g.drawImage(Icons.menu2Image, width - padding, originY + height - padding, Graphics.BOTTOM | Graphics.RIGHT);
            } else {
                g.drawImage(Icons.menu2Image, width - padding, originY + height - padding, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }

        if (menuOpen) {
            y = originY + height - footerHeight;
            Item item;
            for (int i = 0, size = menuItems.size(); i < size; i++) {
                item = (Item) menuItems.elementAt(i);
                // The first element ends up just above the footer and the last one on top.
                y -= item.height;
                item.paint(g, originX, y, getWidth(), getHeight(),
                        focused == item);
            }
            g.drawImage(Icons.menuUpImage, originX + padding,
                    originY + height - padding,
                    Graphics.BOTTOM | Graphics.LEFT);
        } else if (!menuItems.isEmpty()) {
            g.drawImage(Icons.menuImage, originX + padding,
                    originY + height - padding,
                    Graphics.BOTTOM | Graphics.LEFT);
        }

        if(TextUtil.isBlank(footerText)){
            return;
        }

        g.setFont(smallFont);
        g.setColor(headerTextColor);
        g.drawString(footerText, width>>1, height - 4, Graphics.HCENTER | Graphics.BOTTOM);
    }


    /**
     * Repaints a single item in this canvas.
     */
    public final void repaintItem(Item item, boolean complete) {
        // With complete set, serviceRepaints paints before returning.
        repaint(originX, item.y, item.getViewWidth(), item.height + 1);
        
        if(complete){
            serviceRepaints();
        }
    }

    /**
     * Focuses an item and repaints it, complete as in repaintItem. An open menu keeps the focus.
     */
    public final void setFocus(Item item, boolean complete) {
        if (!menuOpen) {
            focused = item;
        }
        repaintItem(item, complete);
    }

    /**
     * Passes key presses to the focused item, or handles them here
     * when no item is focused.
     */
    public final void keyPressed(int keyCode) {
        // getFocused may move the focus before the key is routed, so a stale menu or dialog focus
        // never receives the key.
        if(getFocused() == null){
            handleKey(keyCode);
        }else{
            focused.handleKey(keyCode);
        }
    }

    /**
     * Passes repeat events to the focused item, or handles them here
     * when no item is focused.
     */
    public final void keyRepeated(int keyCode) {
        if(getFocused() == null){
            handleKey(keyCode);
        }else{
            focused.onKeyRepeat(keyCode);
        }
    }

    /**
     * Shortcut for checking whether an item is focused, this also
     * catches any issues with the field and corrects it.
     * @return The currently selected item
     */
    public final Item getFocused() {
        // Focus is reassigned to the first enabled item when it is null, sits on a menu item while
        // the menu is closed, or sits on the dialog while it is hidden. If no item is enabled, the
        // old value is returned unchanged.
        if (focused == null
                || (!menuOpen && menuItems.contains(focused))
                || (!dialogShown && dialog == focused)) {
            int size = items.size();
            Item item;
            for (int i = 0; i < size; i++) {
                item = (Item) items.elementAt(i);
                if (item.isEnabled()) {
                    focused = item;
                    break;
                }
            }
        }

        return focused;
    }

    /**
     * Handles key events when no item is focused: the soft keys toggle
     * the dialog and the menu, left and right call onLeft and onRight.
     */
    public void handleKey(int keyCode) {
        // The right soft key button will toggle the dialog status.
        if (keyCode == rightSoftKey) {
            toggleDialog();
            return;
        }
        // The left soft key button will open the menu,
        // if one needs to be opened.
        else if (keyCode == leftSoftKey && !menuItems.isEmpty()) {
            hideDialog();
            toggleMenu();
            return;
        }
        // Otherwise use the game action of the key code for screen navigation
        int ga = getGameAction(keyCode);
        if (ga == Canvas.LEFT) {
            hideDialog();
            onLeft();
        } else if (ga == Canvas.RIGHT) {
            hideDialog();
            onRight();
        }
    }

    /**
     * Moves the focus across items in the context of the currently
     * focused item.
     * @param forward The direction in which the focus moves
     */
    public final void moveFocus(boolean forward) {
        Item item = focused, next = focused;

        if (menuOpen) {
            if (!menuItems.isEmpty()) {
                // Menu items are stacked bottom-up, with element 0 just above the footer, so
                // moving forward (down) lowers the index. The result is clamped to the first or
                // last element and does not wrap. With no focus the index is 0; with focus outside
                // the menu, indexOf gives -1 and both directions land on the first element.
                int index = item == null ? 0 : menuItems.indexOf(item)
                        + (forward ? -1 : 1);
                if (index < 0) next = (Item) menuItems.firstElement();
                else if (index > menuItems.size() - 1){
                    next = (Item) menuItems.lastElement();
                }else {
                    next = (Item) menuItems.elementAt(index);
                }
            }
        } else if (!items.isEmpty()) {
            // A focus that is not in items gives -1, and then the first element is taken even if
            // it is disabled. If no enabled item lies in the chosen direction, focus stays where
            // it is.
            int index = item == null ? 0 : items.indexOf(item);

            if (index != -1) {
                // move the focus on to the next item
                if (forward) {
                    for (int i = index + 1, size = items.size(); i < size; i++) {
                        Item candidate = (Item) items.elementAt(i);
                        if (candidate.isEnabled()) {
                            next = candidate;
                            break;
                        }
                    }
                } else { // move the focus backward
                    for (int i = index - 1; i >= 0; i--) {
                        Item candidate = (Item) items.elementAt(i);
                        if (candidate.isEnabled()) {
                            next = candidate;
                            break;
                        }
                    }
                }
            } else {
                next = (Item) items.firstElement();
            }
        }

        if (item != next) {
            focused = next;
            if (item != null) {
                repaintItem(item, true);
            }

            if (next != null) {
                repaintItem(next, true);
            }
            if (item != null) {
                item.onHide();
            }
            next.onShow();
        }
    }

    public void onLeft(){

    }

    public void onRight(){

    }

    /**
     * Toggles the dialog state and activates/deactivates the primary
     * interaction item.
     */
    public final void toggleDialog() {
        if(dialog != null){
            if (dialogShown) {
                if (focused == dialog) {
                    focused = previousFocus == null ? getFocused() : previousFocus;
                }
                // A non-selectable dialog is discarded, so the right soft key cannot show it
                // again.
                if (!dialog.selectable) {
                    // A dialog that is not selectable is dropped once hidden
                    dialog = null;
                }
            } else {
                previousFocus = focused;
                focused = dialog;
            }
            // Show or hide the dialog
            dialogShown = !dialogShown;
        }
        repaint();
    }

    /**
     * Opens or closes the navigation menu.
     */
    public final void toggleMenu() {
        if (menuOpen) {
            // On closing, focus is handed back only when it rests on a TextItem.
            if (focused instanceof TextItem) {
                focused = previousFocus == null ? getFocused() : previousFocus;
            }
        } else {
            previousFocus = focused;
            // Opening focuses the last element, which is drawn on top of the stack. menuItems must
            // not be empty here; handleKey only calls this when it has entries.
            focused = (Item) menuItems.lastElement();
        }
        menuOpen = !menuOpen;
        repaint();
    }

    /**
     * Hands focus back from the closed menu, as toggleMenu does on closing.
     */
    public final void doBack() {
        if (focused instanceof TextItem) {
            focused = previousFocus == null ? getFocused() : previousFocus;
        }
    }

    /**
     * Called when an item has been selected. Does nothing by default.
     */
    public void onItemSelected(Item item, Object obj) {
    }

    /**
     * Paints each visible item.
     */
    public final void paintItems(Graphics g) {
        int size = items.size();
        Item item;
        int y = originY + headerHeight;
        
        for (int i = 0; i < size && originY < height; i++) {
            item = (Item) items.elementAt(i);
            // The height bound passed on is the top of the footer, not the screen bottom.
            item.paint(g, originX, y, getWidth(), height - footerHeight, (focused == item));
            // Only items with priority 1 advance the layout; the others are painted at the same y
            // as the next item.
            if (item.priority == 1) {
                y += item.height;
            }
        }
    }

    /**
     * Closes the menus of this and the next canvas, validates their
     * focused items and shows the next canvas.
     * 
     * @param next
     *            A reference of the next canvas
     */
    public final void switchCanvas(ListScreen next, boolean fromLeft) {
        // Both screens close their menus and revalidate focus, so neither keeps focus on a hidden
        // menu item.
        menuOpen = false;
        getFocused();
        next.menuOpen = false;
        next.getFocused();
        Osm.instance.display.setCurrent(next);
    }

    public final void switchDisplay(Displayable next, boolean fromLeft) {
        menuOpen = false;
        getFocused();
        Osm.instance.display.setCurrent(next);
    }

    /**
     * Shows a message in a dialog.
     * @param message The string of message to be shown
     */
    public void showMessage(String message) {
        // For example, a 240 px wide screen gives a 192 px value and a max height of 320 gives
        // 192.
        MenuItemList dialog = new MenuItemList(this, (int)(0.8*getWidth()), (int) (0.6 * getMaxHeight()), messageBgColor);
        dialog.setItems(message);
        showDialog(dialog);
    }

    /**
     * Presents an error message in a user-friendly format to the end user
     * in an error dialog.
     * @param e The error to report
     */
    public final void showError(Throwable e) {
        String extraMessage;
        // A WrappedException message is shown as is. Other errors get the generic err.0 text, then
        // a blank line and their message; a blank message leaves only the generic text.
        if (e instanceof WrappedException){
            extraMessage = TextUtil.isBlank(e.getMessage())? TextResources.instance.getRawText("err.0") : e.getMessage();
            showErrorMessage(extraMessage);
        }else{
            extraMessage = TextUtil.isBlank(e.getMessage()) ? TextResources.instance.getRawText("err.0") : TextResources.instance.getRawText("err.0") + "\n\n"  + e.getMessage();
            showErrorMessage(extraMessage);
        }
    }

    public final void showErrorMessage(String message) {
        MenuItemList dialog = new MenuItemList(this, (int) (0.8 * getWidth()),  (int)(0.6 * getMaxHeight()), errorBgColor);
        dialog.setItems(message);
        showDialog(dialog);
    }
}
