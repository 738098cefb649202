/*
 * Each on/off field takes its value from Osm.instance.settings when it is built, and
 * onItemSelected tells fields and commands apart by object identity. Changing a field writes
 * "true" or "false" under that field's setting key and saves the whole settings store at once. The
 * exit, logs and back commands sit in the menu. Back goes to returnScreen, so it has to be set
 * before this screen opens.
 */
package unnamed;

import com.galreza.midlet.Osm;

import javax.microedition.lcdui.Displayable;

/**
 * The settings screen: on/off fields for the search settings, saved as soon as one changes, plus
 * free memory and thread count rows. Back returns to the screen that opened it.
 */
public final class ScreenNavigator extends ListScreen {

    /**
     * The constructor reads settings and texts, so the class must not be used before SplashCanvas
     * has loaded them. Field values read then are kept until this screen changes them.
     */
    public static final ScreenNavigator instance = new ScreenNavigator();

    /**
     * Set by the screen that opens this one, before it does.
     */
    public Displayable returnScreen;

    private OptionField othersField;
    private OptionField autoField;
    private OptionField yahooField;
    private OptionField wikiField;
    private OptionField adultField;

    public TextItem exitCommand;
    public TextItem backCommand;
    public TextItem logsCommand;

    private ScreenNavigator() {
        super(TextResources.instance.getRawText("t.settings"));
        othersField = addOption("t.search.others", "search.others", true);
        autoField = addOption("t.search.auto", "search.auto", false);
        yahooField = addOption("t.search.yahoo", "search.yahoo", true);
        wikiField = addOption("t.search.wiki", "search.wiki", true);
        adultField = addOption("t.search.adult", "search.adult", false);
        items.addElement(new MemoryInfoField(this, TextResources.instance.getRawText("t.freememory") + ": "));
        items.addElement(new ThreadCountLabel(this, TextResources.instance.getRawText("t.threads") + ": "));

        exitCommand = new TextItem(this, TextResources.instance.getRawText("t.exit"));
        logsCommand = new TextItem(this, TextResources.instance.getRawText("T.logs"));
        backCommand = new TextItem(this, TextResources.instance.getRawText("t.back"));
        menuItems.addElement(exitCommand);
        menuItems.addElement(logsCommand);
        menuItems.addElement(backCommand);
        // Start focus on the first setting rather than on the memory or thread rows.
        focused = othersField;
    }

    /**
     * Adds an off/on field showing the setting's current value; option 1 is on.
     */
    private OptionField addOption(String labelKey, String settingKey, boolean defaultValue) {
        OptionField field = new OptionField(this, TextResources.instance.getRawText(labelKey) + ": ", width, ListScreen.backgroundColor);
        field.addOption(TextResources.instance.getRawText("t.off"));
        field.addOption(TextResources.instance.getRawText("t.on"));
        // A setting that was never saved uses its default, e.g. "search.adult" gives false, so
        // index 0 (off).
        field.selectedIndex = Osm.instance.settings.getBoolean(settingKey, defaultValue) ? 1 : 0;
        items.addElement(field);
        return field;
    }

    public final void onLeft() {
        switchDisplay(returnScreen, false);
    }

    public final void onItemSelected(Item item, Object data) {
        menuOpen = false;
        // Comparison is by identity; an item that matches none of these, such as the memory or
        // thread rows, does nothing.
        if (item == exitCommand) {
            Osm.instance.exitApp();
        } else if (item == backCommand) {
            onLeft();
        } else if (item == logsCommand) {
            switchCanvas(LogScreen.instance, true);
        } else if (item == othersField) {
            save("search.others", othersField);
        } else if (item == autoField) {
            save("search.auto", autoField);
        } else if (item == yahooField) {
            save("search.yahoo", yahooField);
        } else if (item == wikiField) {
            save("search.wiki", wikiField);
        } else if (item == adultField) {
            save("search.adult", adultField);
        }
    }

    private void save(String settingKey, OptionField field) {
        // Index 1 is stored as "true", which getBoolean reads back as on. If saving fails, the new
        // value stays in memory anyway.
        Osm.instance.settings.put(settingKey, String.valueOf(field.getSelectedIndex() == 1));
        try {
            Osm.instance.settings.save();
        } catch (Exception ex) {
            RemoteLogger.instance.logThrowable(ex);
            showError(ex);
        }
    }
}
