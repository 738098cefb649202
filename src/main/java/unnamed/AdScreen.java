/*
 * Shows one ad widget on a black full-screen list screen with a cancel and an exit menu entry, and
 * empty header and footer painting. The widget is registered with Refresher while the screen is
 * shown and unregistered when hidden. Selecting the widget or cancel asks AdLoader to process its
 * queue, and the widget also switches to MenuCanvas.
 */
package unnamed;

import com.galreza.midlet.Osm;

import javax.microedition.lcdui.Graphics;

public final class AdScreen extends ListScreen {

    /**
     * Built when the class loads, so TextResources.instance must already hold its texts, because
     * the field and constructor read them.
     */
    public static final AdScreen instance = new AdScreen();

    private String processingText = TextResources.instance.getRawText("t.processing");
    public AdWidget adItem;
    private TextItem cancelButton, exitButton;

    public AdScreen() {
        super(TextResources.instance.getRawText("T.ad"));
        // Starts at the full screen height; sizeChanged later takes off both bars.
        adItem = new AdWidget(this, getHeight(), processingText);
        items.addElement(adItem);
        exitButton = new TextItem(this, TextResources.instance.getRawText("t.exit"));
        cancelButton = new TextItem(this, TextResources.instance.getRawText("t.cancel"));
        menuItems.addElement(cancelButton);
        menuItems.addElement(exitButton);
        // Key presses go to the ad widget first, because keyPressed hands them to the focused
        // item.
        focused = adItem;
        // Set after super() so it replaces ListScreen's backgroundColor default.
        fillColor = 0x000000;
    }

    public final void sizeChanged(int w, int h) {
        super.sizeChanged(w, h);
        if(adItem != null) {
            // The screen height minus both bars.
            adItem.height = getHeight() - footerHeight - headerHeight;
        }
    }

    /**
     * Unlike ListScreen.showMessage, no dialog opens; the widget's own text is swapped.
     */
    public final void showMessage(String message) {
        adItem.adText = message;
    }

    public final void hideNotify() {
        super.hideNotify();
        // Remove ad from refresher queue.
        Refresher.instance.unregister(adItem);
    }

    public final void showNotify() {
        super.showNotify();
        // Add to refresher queue.
        Refresher.instance.register(adItem);
    }

    public final void paintHeader(Graphics g) {
    }

    public final void paintFooter(Graphics g) {
    }

    public final void onItemSelected(Item item, Object obj) {
        if(item == exitButton){
            Osm.instance.exitApp();
        } else if(item == cancelButton) {
            AdLoader.instance.processQueue();
        } else {
            AdLoader.instance.processQueue();
            switchDisplay(MenuCanvas.instance, false);
        }
    }
}
