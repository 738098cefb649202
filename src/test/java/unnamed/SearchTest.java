/*
 * Runs one search screen through a fixed name order, so each test starts where the previous one
 * left the phone and the shared `screen`. The setup signs up alice in the app and uploads her
 * private pet file. It then creates bob over HTTP, switches Session's token and id to him for his
 * uploads, and switches back. A Message listener records the texts the app hands to the host.
 * Helpers reach the screen's private fields by reflection and drive it with key codes, typing
 * letters by multi-tap.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galreza.midlet.Osm;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;

/** Search from MenuCanvas's bottom entry, on files of alice (signed up in the app) and bob (made over HTTP). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SearchTest {

    static byte[] png;
    /**
     * Set by open() in the first test and reused by later tests until open() runs again.
     */
    static SearchScreen screen;
    /**
     * Filled by the Message listener; the open test reads its first entry.
     */
    static final List<String> opened = new ArrayList<String>();

    @BeforeClass
    public static void twoUsers() throws Exception {
        png = Files.readAllBytes(new File("src/main/resources/splash.png").toPath());
        Phone.start(true);
        Phone.signUp("alice");
        // Private, but found by alice's own search next to bob's public file.
        Phone.upload("pet-alice.png", png, false, false);
        String bob = Phone.post("createaccountv2", "username=bob");
        String token = Session.getUserToken(), id = Session.getUserId();
        // From here until the token and id are restored, every upload is bob's.
        Session.setUserToken(Phone.value(bob, "usertoken")); // bob's uploads, then alice again
        Session.setUserId(Phone.value(bob, "userid"));
        Phone.upload("pet-bob.png", png, true, false);
        // Bob's private file, which alice's "pet" search must not find.
        Phone.upload("pet-secret.png", png, false, false);
        // 25 public files, so a "dog" search fills a 20-row page and a 5-row second page.
        for (int i = 100; i < 125; i++) {
            Phone.upload("dog" + i + ".txt", new byte[] {1}, true, false);
        }
        Session.setUserToken(token);
        Session.setUserId(id);
        // Registered only after the setup, so the uploads record nothing here.
        Message.addListener((level, title, text, e) -> opened.add(text));
    }

    @Test
    public void a_typedKeywordFindsOwnAndOthersPublicFilesWithThumbnails() throws Exception {
        open();
        // 7, 33 and 8 are p, e and t; no two letters share a key, so type() never waits between
        // them.
        type("7", "33", "8");
        Phone.waitUntil("typed text shows", () -> "pet".equals(Phone.field(field(), "displayText")));
        Phone.key(-5);
        // The footer "1/1" and 2 rows mean alice's pet file and bob's public one, without bob's
        // private one.
        Phone.waitUntil("footer", () -> shows("1/1", 2));
        assertEquals("[pet-alice.png, pet-bob.png]", names());
        for (Object row : list().items) {
            // Each row loads its thumbnail on its own, so each is awaited separately.
            Phone.waitUntil("thumbnail", () -> Phone.field(row, "image") != null);
        }
    }

    @Test
    public void c_resultIsPreviewedSavedGrabbedAndOpened() throws Exception {
        clearField();
        type("7", "33", "8"); // "pet"
        Phone.key(-5);
        Phone.waitUntil("results", () -> shows("1/1", 2));
        // The first press moves focus from the field into the results, the second to the second
        // row, pet-bob.png.
        press(-2, 2); // into the results, to pet-bob.png
        FileDownload file = ((ItemRow) list().getSelectedItem()).item;
        assertEquals("pet-bob.png", file.fileName);
        menu(0); // preview
        PreviewScreen preview = Phone.waitFor(PreviewScreen.class);
        String[] shown = {"pet-bob.png", "pet-alice.png", "pet-bob.png"};
        int[] keys = {-1, -2, -5}; // previous, next, close
        // Waits for each name before pressing its key: previous goes to pet-alice.png, next
        // returns to pet-bob.png, and the last key closes.
        for (int i = 0; i < 3; i++) {
            String name = shown[i];
            Phone.waitUntil(name, () -> Phone.current() == preview && Phone.field(preview, "previewImage") != null
                    && name.equals(((FileDownload) Phone.field(preview, "currentItem")).fileName));
            Phone.key(keys[i]);
        }
        menu(2); // save
        File saved = new File(Phone.home, ".microemulator/filesystem/c/photos/pet-bob.png");
        // Equal length alone could match a partly written file, so the screen must be back too;
        // the byte check follows.
        Phone.waitUntil("saved", () -> saved.length() == png.length && Phone.current() == screen);
        assertArrayEquals(png, Files.readAllBytes(saved.toPath()));
        menu(3); // grab
        // The copy shows up in alice's own file list, polled over HTTP until it appears.
        Phone.waitUntil("grabbed", () -> Phone.post("getfilelist", "").contains("pet-bob.png"));
        menu(1); // open
        Phone.waitUntil("handed to the host", () -> !opened.isEmpty());
        // The listener saw the text handed to the host, which ends with the file's download URL.
        assertTrue(opened.get(0).endsWith(file.buildUrl()));
    }

    @Test
    public void d_pagesStayInBoundsAndTheSameKeywordIsSearchedAgainOnceDone() throws Exception {
        clearField();
        type("3", "666", "4"); // "dog"
        Phone.key(-5);
        // 25 dog files fill the first page with 20 rows and leave 5 for the second.
        Phone.waitUntil("page 1", () -> shows("1/2", 20));
        Phone.key(-2);
        Phone.key(-4);
        Phone.waitUntil("page 2", () -> shows("2/2", 5));
        SearchRequest search = search();
        Phone.key(-4); // no page 3
        // On the second page `page` is 1, so it counts from 0; the extra right press leaves it
        // there.
        assertEquals(1, search.page);
        Phone.key(-1); // back to the field
        Phone.key(-5); // "dog" again, its search done: searched anew from page 1
        // A fresh SearchRequest replaces the finished one and starts again on page 1.
        Phone.waitUntil("searched again", () -> search() != search && shows("1/2", 20));
        Phone.key(-2, -4);
        Phone.waitUntil("page 2 again", () -> shows("2/2", 5));
        Phone.key(-3);
        Phone.waitUntil("page 1 again", () -> shows("1/2", 20));
        // Left on page 1 has no page before it, so it leaves the screen.
        Phone.key(-3); // left on the first page leaves
        Phone.waitFor(MenuCanvas.class);
    }

    @Test
    public void e_searchStartsAsYouTypeWithSearchAuto() throws Exception {
        // The previous test ended on MenuCanvas, so the screen is opened again.
        open();
        Object before = search(); // "dog"
        settings(1, -4); // search.auto on
        clearField();
        type("3", "666", "4"); // "dog", no FIRE
        // With auto search on, typing alone starts a new request for "dog".
        Phone.waitUntil("searched", () -> shows("1/2", 20) && search() != before
                && "dog".equals(search().keyword));
        // Turns auto search off again for the later tests.
        settings(1, -3);
    }

    @Test
    public void f_newKeywordCancelsTheRunningSearch() throws Exception {
        clearField();
        SearchRequest first;
        synchronized (Phone.server) { // the stand-in answers nothing meanwhile
            type("7", "33", "8");
            Phone.key(-5);
            first = search();
            clearField();
            type("3", "666", "4");
            Phone.key(-5);
        }
        Phone.waitUntil("dog found", () -> shows("1/2", 20));
        // Gives a late reply to the cancelled search time to arrive, so the empty check means
        // something.
        Thread.sleep(500);
        assertTrue(first.response.entries.isEmpty());
    }

    @Test
    public void g_multiTapClearBlankKeywordAndClearOnEmptyFieldLeaves() throws Exception {
        clearField();
        type("222"); // c
        assertEquals("c", field().input.getValue());
        // After the pause the pending letter is committed, so the next 2-key taps start a new
        // letter.
        Thread.sleep(1500); // committed: the same key starts a new letter
        type("22"); // b
        Phone.key(-3); // ABC
        type("2");
        Phone.key(-3); // 123
        type("22");
        // The 2-key gave c, b, A in ABC mode, and two literal 2s in 123 mode.
        assertEquals("cbA22", field().input.getValue());
        // Clear drops the last character: "cbA22" becomes "cbA2".
        Phone.key(-8);
        Phone.waitUntil("shown", () -> "cbA2".equals(Phone.field(field(), "displayText")));
        Phone.key(-3); // abc
        clearField();
        type("0"); // a space
        Object search = search();
        Phone.key(-5);
        // A keyword of only a space starts no search, so the request object stays the same.
        assertSame(search, search());
        Phone.key(-8);
        // The first clear removes the space and the screen stays.
        assertEquals(screen, Phone.current());
        Phone.key(-8); // on the empty field
        Phone.waitFor(MenuCanvas.class);
    }

    private static void open() throws Exception {
        Phone.waitFor(MenuCanvas.class);
        Phone.key(-2);
        Phone.key(-5);
        screen = Phone.waitFor(SearchScreen.class);
    }

    /** Sets a search setting on the settings screen (0 others, 1 auto; -3 off, -4 on) and comes back. */
    private static void settings(int down, int key) throws Exception {
        menu(5);
        Phone.waitFor(ScreenNavigator.class);
        Phone.key(-1);
        press(-2, down);
        Phone.key(key);
        Phone.key(-6); // back
        Phone.key(-5);
        Phone.waitFor(SearchScreen.class);
    }

    private static void clearField() throws Exception {
        // Both loops stop after 30 presses so a stuck screen fails in waitUntil rather than
        // hanging here.
        for (int i = 0; i < 30 && screen.getFocused() != field(); i++) {
            Phone.key(-1);
        }
        for (int i = 0; i < 30 && field().input.getValue().length() > 0; i++) {
            Phone.key(-8);
        }
    }

    /** Opens the menu and chooses the element that many steps down from its top (0 preview ... 5 settings). */
    private static void menu(int down) throws Exception {
        Phone.waitFor(SearchScreen.class);
        Phone.key(-6);
        press(-2, down);
        Phone.key(-5);
    }

    private static void press(int key, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            Phone.key(key);
        }
    }

    /** Types letters by multi-tap, each as its taps ("33" is e); the same key again waits for the commit. */
    private static void type(String... letters) throws Exception {
        char last = 0;
        for (String taps : letters) {
            // Multi-tap on the same key would cycle the pending letter, so the commit delay must
            // pass first.
            if (taps.charAt(0) == last) {
                Thread.sleep(1500);
            }
            for (char c : taps.toCharArray()) {
                Phone.key(c);
            }
            last = taps.charAt(0);
        }
    }

    private static LabeledTextField field() throws Exception {
        return (LabeledTextField) Phone.field(screen, "searchField");
    }

    private static SearchRequest search() throws Exception {
        return (SearchRequest) Phone.field(screen, "currentSearch");
    }

    private static ScrollList list() throws Exception {
        return (ScrollList) Phone.field(screen, "resultList");
    }

    private static boolean shows(String footer, int rows) throws Exception {
        // Footer and row count are checked together, because the footer can change before the rows
        // are replaced.
        return footer.equals(screen.footerText) && list().items.size() == rows;
    }

    private static String names() throws Exception {
        return list().items.stream().map(row -> ((ItemRow) row).item.fileName).collect(Collectors.toList()).toString();
    }
}
