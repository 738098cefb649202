/*
 * Exercises the "My files" screens: header, folder counts, paging, preview, save, grab, open,
 * avatar and delete. Setup draws one 400x300 PNG, has another user upload shared.png, then signs
 * up filer and uploads eight files plus 21 notes. Static helpers put MenuCanvas up, open MainMenu
 * and a folder by category, press keys and wait on the current screen, reading private fields
 * through Phone.field. The tests share the uploaded files, so a grab or delete changes what later
 * tests find.
 */
package unnamed;

import static org.junit.Assert.*;

import com.galreza.midlet.Osm;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.List;
import java.util.concurrent.*;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** "My files" from MenuCanvas's middle entry, against the server stand-in. */
public class MyFilesTest {

    /**
     * The bytes of a 400x300 image, uploaded as the content of each of filer's eight files and
     * compared with the saved copy.
     */
    static byte[] png;

    @BeforeClass
    public static void start() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Type 1 is BufferedImage.TYPE_INT_RGB.
        ImageIO.write(new java.awt.image.BufferedImage(400, 300, 1), "png", bytes);
        png = bytes.toByteArray();
        Phone.start(true);
        Phone.waitFor(UserTypeCanvas.class);
        // Another user's public file, uploaded under that user's id and token.
        String owner = Phone.post("createaccountv2", "username=owner");
        Session.setUserId(Phone.value(owner, "userid"));
        Session.setUserToken(Phone.value(owner, "usertoken"));
        Phone.upload("shared.png", png, true, false);
        Phone.signUp("filer");
        for (String name : "cat.png dog.png lost.png song.wav clip.3gp may.vcs jun.vcs old.vcs".split(" ")) {
            Phone.upload(name, png, false, false);
        }
        // Notes n10 to n30: 21 files, one more than a page of 20.
        for (int i = 10; i < 31; i++) {
            Phone.upload("n" + i + ".txt", ("note " + i).getBytes(), false, false);
        }
    }

    @Test
    public void myFilesShowsHeaderAndFolderCounts() throws Exception {
        List<Object> shown = painted(myFiles());
        // The header shows the user, the total file count and used storage against 100.0MB;
        // Documents counts the 21 notes.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("filer", Session.getTotalFiles() + " file(s)",
                FileDownload.formatSize(Session.getUsedStorage()) + "/100.0MB", "Documents (21)", "Videos (1)")));
    }

    @Test
    public void documentsPageByTwenty() throws Exception {
        // Folder 4 holds the notes: page one shows 20 rows, right gives page two with the last
        // one.
        FilesScreen files = folder(4);
        page(files, "1/2 20");
        page(files, "2/2 1", -4);
        Phone.key(-4);
        // A second right on the last page stays there; pageNumber counts from 0, so 1 is page two.
        assertEquals(1, ((GetFileListTask) Phone.field(files, "pageLoader")).pageNumber);
        page(files, "1/2 20", -3);
        Phone.key(-3);
        // Left on the first page leaves the folder for MainMenu.
        Phone.waitFor(MainMenu.class);
    }

    @Test
    public void previewStepsThroughImagesAndCloses() throws Exception {
        FilesScreen files = folder(2);
        // Thumbnails load later; the wide 400x300 image is scaled to 48 across.
        Phone.waitUntil("thumbnail", () -> image(rows(files).get(1), "image") != null);
        assertEquals(48, image(rows(files).get(1), "image").getWidth());
        // The menu, then its first item, preview.
        Phone.key(-6, -5);
        PreviewScreen preview = Phone.waitFor(PreviewScreen.class);
        // The preview image fills the screen's width.
        assertEquals(preview.getWidth(), image(preview, "previewImage").getWidth());
        // Down steps to the next image, up back to the previous.
        step(preview, -2, "dog.png");
        step(preview, -1, "cat.png");
        Phone.key(-5);
        Phone.waitFor(FilesScreen.class);
    }

    @Test
    public void previewPlaysAudioAndVideo() throws Exception {
        // Previewing song.wav counts as played once the server has served it whole once and the
        // folder is current again.
        folder(16, -6, -5);
        Phone.waitUntil("audio", () -> Phone.current() == FilesScreen.instance && downloads("song.wav") == 1);
        folder(1, -6, -5);
        Phone.waitUntil("video", () -> Phone.current() == FilesScreen.instance && downloads("clip.3gp") == 1);
        // No message dialog was left on the folder.
        assertFalse(FilesScreen.instance.dialogShown);
    }

    @Test
    public void saveWritesTheFileOnThePhone() throws Exception {
        // The third menu item saves the selected image.
        done(folder(2, -6, -2, -2, -5), "Saved to");
        // The saved file lands in the emulator's file system under the test's home.
        File saved = new File(Phone.home, ".microemulator/filesystem/c/photos/cat.png");
        assertArrayEquals(png, java.nio.file.Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void grabCopiesAnotherUsersFileIntoMine() throws Exception {
        folder(2); // its list is cached now, and the grab must drop it
        // From MenuCanvas, down then FIRE opens the search screen.
        menu(-2, -5);
        SearchScreen search = Phone.waitFor(SearchScreen.class);
        ((LabeledTextField) Phone.field(search, "searchField")).input.setText("shared");
        Phone.key(-5);
        Phone.waitUntil("found", () -> ((ScrollList) Phone.field(search, "resultList")).getItemCount() == 1);
        // Down to the single result, then its menu's first item, preview.
        Phone.key(-2, -6, -5);
        PreviewScreen preview = Phone.waitFor(PreviewScreen.class);
        // '#' in the preview grabs the file into filer's own files.
        Phone.key('#');
        done(preview, "shared.png copied to your files");
        // The reopened folder ends with the copied file, so its cached list was not reused.
        assertEquals("shared.png", ((ItemRow) rows(folder(2)).lastElement()).item.fileName);
    }

    @Test
    public void openHandsTheUrlToTheHost() throws Exception {
        // Texts the app hands to the host; the open item's message carries the file's url.
        List<String> asked = new Vector<>();
        org.microemu.app.ui.Message.addListener((level, title, text, e) -> asked.add(text));
        FilesScreen files = folder(4, -6, -2, -5);
        Phone.waitUntil("asked", () -> !asked.isEmpty());
        // The url starts at the first "http"; reading it must give the first note's text.
        URL url = new URL(asked.get(0).substring(asked.get(0).indexOf("http")));
        assertEquals("note 10", new Scanner(url.openStream()).useDelimiter("\\A").next());
        // Opening leaves the folder screen current.
        assertSame(files, Phone.current());
    }

    @Test
    public void makeAvatarShowsItInTheHeader() throws Exception {
        // The fifth menu item makes the image the avatar.
        done(folder(2, -6, -2, -2, -2, -2, -5), "avatar set");
        List<Object> shown = painted(myFiles());
        Image avatar = image(MainMenu.instance.avatarItem, "avatarImage");
        // The header's avatar is 48 wide and is among the images MainMenu paints.
        assertTrue(avatar.getWidth() == 48 && shown.contains(avatar));
    }

    @Test
    public void deleteOfTheLastRowRemovesItAndServerFile() throws Exception {
        // Folder 32: down twice to old.vcs, the third and last row, then the fourth menu item,
        // delete.
        FilesScreen files = folder(32, -2, -2, -6, -2, -2, -2, -5);
        done(files, "old.vcs deleted");
        // With the last row gone the selection moves back to jun.vcs at index 1.
        assertEquals(1, ((ScrollList) Phone.field(files, "entries")).selected);
        assertTrue(painted(files).contains("jun.vcs"));
        // -1: the server no longer holds old.vcs.
        assertEquals(-1, downloads("old.vcs"));
        Phone.key(-4, -1); // right hides the message, and up then moves in the list
        assertEquals(0, ((ScrollList) Phone.field(files, "entries")).selected);
    }

    @Test
    public void noPreviewForTextAndVanishedFileFailsPreviewAndDelete() throws Exception {
        FilesScreen files = folder(4, -6, -5);
        // The first note is text/plain, which has no preview.
        assertTrue(Phone.dialog(files).matches(".*cannot be previewed.*text/plain.*"));
        folder(2);
        // The third image row, whose file is then deleted on the server without the app knowing.
        ItemRow lost = (ItemRow) rows(files).get(2);
        Phone.post("deletefile", "fileid=" + lost.item.shareKey);
        // Down twice to it, then preview, which fails since the server no longer has it.
        Phone.key(-2, -2, -6, -5);
        done(files, "Something went wrong");
        // The fourth menu item, delete, fails too, and the row stays.
        Phone.key(-6, -2, -2, -2, -5);
        done(files, "no such file");
        assertTrue(rows(files).contains(lost));
    }

    /** Waits until a task is back on its screen with its message. */
    static void done(ListScreen screen, String message) throws Exception {
        // Both the current screen and its dialog text are checked, so a message on another screen
        // doesn't end the wait.
        Phone.waitUntil(message, () -> Phone.current() == screen && Phone.dialog(screen).contains(message));
    }

    /** Goes back to MenuCanvas and presses keys there. */
    static void menu(int... codes) throws Exception {
        // Putting the single MenuCanvas up first makes the key codes start from the menu whatever
        // was shown.
        Osm.instance.display.setCurrent(MenuCanvas.instance);
        Phone.waitFor(MenuCanvas.class);
        Phone.key(codes);
    }

    static MainMenu myFiles() throws Exception {
        // Up twice, down, FIRE: the menu's middle entry.
        menu(-1, -1, -2, -5);
        return Phone.waitFor(MainMenu.class);
    }

    /** Opens a folder as the user does, closes a message left from before and presses keys. */
    static FilesScreen folder(int category, int... codes) throws Exception {
        Vector<?> folders = ((ScrollList) Phone.field(myFiles(), "folderList")).items;
        // One down press per folder row until the row's category matches; this relies on the
        // selection starting on the first row.
        for (int i = 0; ((FileItem) ((ThumbnailItem) folders.elementAt(i)).entry).category != category; i++) {
            Phone.key(-2);
        }
        Phone.key(-5);
        FilesScreen files = Phone.waitFor(FilesScreen.class);
        // A message left from an earlier test would take the keys, so -7 closes it first.
        if (files.dialogShown) {
            Phone.key(-7);
        }
        Phone.key(codes);
        return files;
    }

    /** Presses keys and waits for the list's footer and row count. */
    static void page(FilesScreen files, String shown, int... codes) throws Exception {
        Phone.key(codes);
        // Footer and row count as one string, such as "2/2 1" for page two with one row.
        Phone.waitUntil(shown, () -> Phone.current() == files && shown.equals(files.footerText + " " + rows(files).size()));
    }

    static Vector<?> rows(FilesScreen files) throws Exception {
        return ((ScrollList) Phone.field(files, "entries")).items;
    }

    static Image image(Object owner, String field) throws Exception {
        return (Image) Phone.field(owner, field);
    }

    /** Steps the preview and waits until it is back with that file's image newly loaded. */
    static void step(PreviewScreen preview, int key, String name) throws Exception {
        Image before = image(preview, "previewImage");
        Phone.key(key);
        // Both a new image object and the new current file's name must hold, so the old image or a
        // half-done step can't end the wait.
        Phone.waitUntil(name, () -> Phone.current() == preview && image(preview, "previewImage") != before
                && name.equals(((FileDownload) Phone.field(preview, "currentItem")).fileName));
    }

    /** The strings and images a screen paints. */
    static List<Object> painted(ListScreen screen) {
        List<Object> shown = new ArrayList<>();
        // A Graphics whose drawString and drawImage record their arguments, reporting a 1000 by
        // 1000 clip for the screen to paint into.
        screen.paint(new Graphics() {
            public void drawString(String text, int x, int y, int anchor) { shown.add(text); }
            public void drawImage(Image image, int x, int y, int anchor) { shown.add(image); }
            public int getClipWidth() { return 1000; }
            public int getClipHeight() { return 1000; }
        });
        return shown;
    }

    /** How often the stand-in served a file whole; -1 when it holds no such file. */
    static int downloads(String name) throws Exception {
        // Reads the server's file list through its fields; each entry has a name and a downloads
        // count.
        for (Object file : (List<?>) Phone.field(Phone.server, "files")) {
            if (name.equals(Phone.field(file, "name"))) {
                return (Integer) Phone.field(file, "downloads");
            }
        }
        return -1;
    }
}
