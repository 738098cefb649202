package unnamed;

import static org.junit.Assert.*;

import com.galreza.midlet.Osm;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Settings, logs, the ad screen and exit; exit ends the MIDlet, so it runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {

    static ByteArrayOutputStream out = new ByteArrayOutputStream();

    @BeforeClass
    public static void start() throws Exception {
        // Set before Phone.start so everything printed afterwards also reaches `out`.
        System.setOut(new PrintStream(new TeeStream(System.out, out), true));
        Phone.start(true);
        Phone.signUp("sam");
    }

    @Test
    public void a_settingsFromSearchAreSavedAndUsedByNextSearch() throws Exception {
        Phone.key(-2);
        Phone.key(-5);
        SearchScreen search = Phone.waitFor(SearchScreen.class);
        menu(1); // settings
        ScreenNavigator settings = Phone.waitFor(ScreenNavigator.class);
        // Left turns "others" off and, after four rows down, right turns "adult" on.
        Phone.key(-3); // others: on -> off
        for (int i = 0; i < 4; i++) {
            Phone.key(-2);
        }
        Phone.key(-4); // adult: off -> on
        // A new TextStore read back proves each change was saved at once, before leaving the
        // screen.
        TextStore saved = new TextStore("system");
        saved.load();
        assertFalse(saved.getBoolean("search.others", true));
        assertTrue(saved.getBoolean("search.adult", false));

        Image image = Image.createImage(settings.getWidth(), settings.getHeight());
        // The screen is painted off-screen first; the memory and thread rows are read after that.
        settings.paint(image.getGraphics());
        assertTrue(((ScrollableTextItem) settings.items.elementAt(5)).text.matches("Free memory: .*\\d.*"));
        assertTrue(((ScrollableTextItem) settings.items.elementAt(6)).text.matches("Threads: \\d+"));

        menu(2); // back
        assertSame(search, Phone.waitFor(SearchScreen.class));
        Phone.key('2');
        Phone.key(-5);
        Phone.waitUntil("search", () -> Phone.field(search, "currentSearch") != null);
        String body = ((SearchRequest) Phone.field(search, "currentSearch")).buildBody();
        // The next search's request body carries both saved flags.
        assertTrue(body, body.contains("&others=false&") && body.contains("&adult=true"));
    }

    @Test
    public void b_logsShowTimedWrappedLinesUpToLimitAndPostPastMaxLines() throws Exception {
        menu(2); // search: main menu
        Phone.waitFor(MenuCanvas.class);
        Phone.key(-1);
        Phone.key(-1);
        Phone.key(-5);
        Phone.waitFor(CommunityListScreen.class);
        menu(1); // settings
        Phone.waitFor(ScreenNavigator.class);
        for (int i = 0; i < 25; i++) {
            RemoteLogger.instance.logLine("line " + i + " with words enough to wrap over the narrow screen of this phone");
        }
        menu(1);
        LogScreen logs = Phone.waitFor(LogScreen.class);
        ScrollList view = (ScrollList) Phone.field(logs, "logView");
        assertEquals(10, view.getItemCount());
        assertTrue(view.items.toString(), view.items.elementAt(7).toString()
                .matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d: line 24 \\w+"));
        Phone.waitUntil("applog", () -> out.toString().matches("(?s).*\\[applog .* SEQN: [\\d.]+ line 20 .*"));
        menu(1); // reset
        assertEquals(0, view.getItemCount());
        assertTrue(((java.util.Vector<?>) Phone.field(RemoteLogger.instance, "logLines")).isEmpty());
        menu(0); // back
        Phone.waitFor(ScreenNavigator.class);
        menu(2); // back
        Phone.waitFor(CommunityListScreen.class);
    }

    @Test
    public void c_adScreenShowsFetchedAds() throws Exception {
        Osm.instance.display.setCurrent(AdScreen.instance);
        AdLoader.refreshAdCache();
        // One record means the fetched ad was stored; meanwhile the widget still shows its loading
        // text.
        Phone.waitUntil("ad stored", () -> store().getNumRecords() == 1);
        AdWidget widget = AdScreen.instance.adItem;
        assertEquals("Updating ad cache", widget.adText);
        Phone.waitUntil("ad shown", () -> {
            CachedImage ad = (CachedImage) Phone.field(widget, "cachedAd");
            return ad != null && ad.key.startsWith("ad.");
        });
        int bar = (Integer) Phone.field(widget, "barEnd") + (Integer) Phone.field(widget, "barStart");
        // The sum of the bar's ends changes only when the bar is redrawn at a new place.
        Phone.waitUntil("bar moves", () -> bar != (Integer) Phone.field(widget, "barEnd") + (Integer) Phone.field(widget, "barStart"));
    }

    @Test
    public void d_trimDropsOneRecordPastCacheSize() throws Exception {
        RecordStore store = store();
        byte[] ad = new byte[] {1};
        // Fills the store to 6 records, one past the 5 that trim keeps.
        while (store.getNumRecords() < 6) {
            AdCache.instance.addRecord(ad);
        }
        AdCache.instance.trimCache();
        assertEquals(5, store.getNumRecords());
        // A second trim at 5 records drops nothing.
        AdCache.instance.trimCache();
        assertEquals(5, store.getNumRecords());
    }

    @Test
    public void e_exitSavesCountersAndEndsMidlet() throws Exception {
        Sizes.uploadCount = 3;
        Sizes.downloadCount = 2;
        // In name order this runs last, because exit destroys the MIDlet that the other tests use.
        menu(1); // exit, on the ad screen
        TextStore saved = new TextStore("system");
        saved.load();
        assertEquals(3, saved.getInt("uploads", 0));
        assertEquals(2, saved.getInt("downloads", 0));
        assertEquals(String.valueOf(Session.getUsedStorage()), saved.getString("user.usedstorage", null));
        assertTrue((Boolean) Phone.field(Osm.instance, "destroyed"));
    }

    /** The app's own handle (MicroEmulator shares one per store: closing another closes it). */
    private static RecordStore store() throws Exception {
        return (RecordStore) Phone.field(AdCache.instance, "recordStore");
    }

    /** Opens the shown screen's menu and chooses the element at that index of its menuItems. */
    private static void menu(int index) throws Exception {
        ListScreen screen = (ListScreen) Phone.current();
        Phone.key(-6);
        // Presses down once for each element after the index: with 3 items, index 1 takes one
        // press and index 2 none.
        for (int i = screen.menuItems.size() - 1; i > index; i--) {
            Phone.key(-2);
        }
        // Pressed here, not on the event thread, which exit ends with the MIDlet.
        screen.keyPressed(-5);
    }

    /** Copies console output so the stand-in's applog lines can be seen. */
    private static final class TeeStream extends java.io.OutputStream {
        /**
         * `a` is the console being copied, `b` the in-memory buffer that tests read.
         */
        private final java.io.OutputStream a, b;

        TeeStream(java.io.OutputStream a, java.io.OutputStream b) {
            this.a = a;
            this.b = b;
        }

        /**
         * Only single bytes are overridden, so every write passes through here one byte at a time.
         */
        public void write(int c) throws java.io.IOException {
            a.write(c);
            // Locks the buffer, the monitor that ByteArrayOutputStream's own methods lock, while
            // toString reads it on another thread.
            synchronized (b) {
                b.write(c);
            }
        }
    }
}
