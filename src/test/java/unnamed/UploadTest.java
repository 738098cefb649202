package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galreza.midlet.Osm;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** From the phone to the server: upload a file, copy to server, camera photos. */
public class UploadTest {

    static File fs;
    static byte[] png;

    @BeforeClass
    public static void signUp() throws Exception {
        Phone.start(true);
        Phone.signUp("ulla");
        fs = new File(Phone.home, ".microemulator/filesystem");
        png = Files.readAllBytes(new File("src/main/resources/splash.png").toPath());
    }

    @Before
    public void fromStartMenu() throws Exception {
        Osm.instance.display.setCurrent(MenuCanvas.instance);
        Phone.waitFor(MenuCanvas.class);
    }

    @Test
    public void uploadFilePublicPrivateAndAsAvatar() throws Exception {
        put("e/up/pic.png", png);
        put("e/up/a.txt", "public".getBytes());
        put("e/up/b.txt", "private".getBytes());
        menu(0);
        FileBrowser browser = Phone.waitFor(FileBrowser.class);
        open(browser, "e/");
        open(browser, "up/");
        ThumbnailItem pic = select(browser, "pic.png");
        // The row starts with the generic image icon, and its own thumbnail replaces it once
        // loaded.
        Phone.waitUntil("thumbnail", () -> Phone.field(pic, "image") != Icons.imageImage);
        String token = Session.getUserToken();
        // The token is restored in finally so later uploads and tests use the real user again.
        Session.setUserToken("refused"); // a refused upload shows the server's error, not a count
        try {
            assertTrue(upload(browser, "a.txt", 0).contains("403"));
        } finally {
            Session.setUserToken(token);
        }
        assertEquals("1 file(s) copied to the server", upload(browser, "a.txt", 0));
        upload(browser, "b.txt", 1);
        upload(browser, "pic.png", 2);
        assertEquals("1", file("a.txt", "sharing"));
        assertEquals("0", file("b.txt", "sharing"));
        // The avatar upload is confirmed by the folder list's avatar id matching the picture's
        // file id.
        assertEquals(file("pic.png", "id"), Phone.value(Phone.post("getfolderlist", ""), "avatarid"));
        // left goes up to the roots, then out to the main menu; the start menu's "my files" shows the avatar
        Phone.key(-3);
        select(browser, "up/");
        Phone.key(-3);
        select(browser, "e/");
        Phone.key(-3);
        Phone.waitFor(MainMenu.class);
        Phone.key(-3);
        Phone.waitFor(MenuCanvas.class);
        Phone.key(-5);
        Phone.waitUntil("avatar", () -> Phone.field(MainMenu.instance.avatarItem, "avatarImage") != null);
    }

    @Test
    public void oversizedFileIsSkipped() throws Exception {
        // 6,100,000 bytes, too large to be sent, next to a small file in the same folder.
        put("e/big/huge.bin", new byte[6100000]);
        put("e/big/small.txt", "small".getBytes());
        menu(0);
        FileBrowser browser = Phone.waitFor(FileBrowser.class);
        open(browser, "e/");
        // The whole folder is uploaded privately, and only small.txt counts as copied.
        assertEquals("1 file(s) copied to the server", upload(browser, "big/", 1));
        assertEquals(null, file("huge.bin", "id"));
    }

    @Test
    public void copyToServerSendsCheckedFoldersAndPim() throws Exception {
        put("c/photos/p.png", png);
        put("c/tones/t.mid", "tone".getBytes());
        put("e/m.txt", "memory card".getBytes());
        // The path climbs from the emulated file system to the home's pim folders, which pim.dir
        // points to.
        put("../../pim/contacts/1.vcf", "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Doe;Jane\r\nEND:VCARD\r\n".getBytes());
        put("../../pim/events/1.vcs", "BEGIN:VCALENDAR\r\nBEGIN:VEVENT\r\nSUMMARY:Party\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n".getBytes());
        put("../../pim/todos/1.vcs", "BEGIN:VCALENDAR\r\nBEGIN:VTODO\r\nSUMMARY:Milk\r\nEND:VTODO\r\nEND:VCALENDAR\r\n".getBytes());
        menu(2);
        BackupWindow window = Phone.waitFor(BackupWindow.class);
        ScrollList list = (ScrollList) Phone.field(window, "list");
        // Toggles four rows; c/photos and c/tones are sent without being toggled, and m.txt under
        // e/ is not sent.
        for (String label : new String[] {"e/", "Contacts", "To-dos", "Events"}) {
            down(list, label);
            Phone.key(-5);
        }
        pick(0);
        Phone.waitUntil("backed up", () -> Phone.current() == window && (Boolean) Phone.field(window, "dialogShown"));
        // Five files: the photo, the tone, and one each of contact, event and to-do.
        assertEquals("5 file(s) copied to the server", Phone.dialog(window));
        for (String name : new String[] {"p.png", "t.mid", "contact_1.vcf", "event_1.vcs", "todo_1.vcs"}) {
            assertEquals(name, "1", file(name, "sharing"));
        }
        assertEquals(null, file("m.txt", "id"));
        // 13 + 13 + 12 + 11 bytes for the four lines written, so the contact arrives at its stored
        // size.
        assertEquals("49", file("contact_1.vcf", "size"));
    }

    @Test
    public void uploadPhotoLeavesTheQueueOnlyAfterAnOkUpload() throws Exception {
        menu(1);
        PhotoUploadScreen screen = Phone.waitFor(PhotoUploadScreen.class);
        PhotoUploader uploader = (PhotoUploader) Phone.field(screen, "uploader");
        // Per the comment: png format, then the 320x240 size, then two presses back to the camera.
        for (int key : new int[] {-2, -4, -2, -4, -1, -1}) { // format png, size 320x240, back to the camera
            Phone.key(key);
        }
        String token = Session.getUserToken();
        Session.setUserToken("refused");
        try {
            Phone.key(-5);
            // The photo was taken and the refused upload ended, yet the photo stays queued.
            Phone.waitUntil("tried", () -> Phone.field(screen, "previewImage") != null && !(Boolean) Phone.field(uploader, "busy"));
            assertEquals(1, uploader.countPhotos());
        } finally {
            Session.setUserToken(token);
        }
        // With the real token the queued photo is sent and leaves the queue.
        Phone.waitUntil("sent", () -> uploader.countPhotos() == 0);
        Phone.key(-5); // the server lists exactly two public photos (none from the refused try), then the queue is empty
        // Two public photo entries split the list into 3 parts; the -1 limit keeps a trailing
        // empty part.
        Phone.waitUntil("second sent", () -> files().split("<name>mobile_photo_\\d+\\.png</name>((?!</file>).)*<sharing>1</sharing>", -1).length == 3
                && uploader.countPhotos() == 0);
    }

    /** Opens MainMenu from the start menu and picks its menu item (0 = the last: upload file). */
    static void menu(int down) throws Exception {
        // Fire on the start menu opens MainMenu.
        Phone.key(-5);
        Phone.waitFor(MainMenu.class);
        pick(down);
    }

    /** Opens the menu, goes down that many items and picks one. */
    static void pick(int down) throws Exception {
        Phone.key(-6);
        for (int i = 0; i < down; i++) {
            Phone.key(-2);
        }
        Phone.key(-5);
    }

    /** Selects the named row of the browser. */
    static ThumbnailItem select(FileBrowser browser, String name) throws Exception {
        return (ThumbnailItem) down((ScrollList) Phone.field(browser, "fileList"), name);
    }

    /** Moves the list's selection to the named row (waiting for it to be listed) and gives that row. */
    static Object down(ScrollList list, String name) throws Exception {
        Phone.waitUntil(name, () -> row(list, name) >= 0);
        for (int i = 0; i < 30 && list.selected != row(list, name); i++) {
            // Moves one row a key toward the target, at most 30 times, then checks it arrived.
            Phone.key(list.selected > row(list, name) ? -1 : -2);
        }
        assertEquals(name, row(list, name), list.selected);
        return list.getSelectedItem();
    }

    static void open(FileBrowser browser, String name) throws Exception {
        select(browser, name);
        Phone.key(-5);
    }

    static int row(ScrollList list, String name) {
        for (int i = 0; i < list.items.size(); i++) {
            Object item = list.items.elementAt(i);
            // File rows match on the entry's file name; other rows, such as the backup window's,
            // match on their label.
            if ((item instanceof ThumbnailItem ? ((ThumbnailItem) item).entry.fileName : ((Item) item).label).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Uploads the named row by the browser's menu (0 public, 1 private, 2 avatar); gives the message. */
    static String upload(FileBrowser browser, String name, int down) throws Exception {
        select(browser, name);
        pick(down);
        // The upload ends when the browser is shown again with its message dialog.
        Phone.waitUntil(name + " sent", () -> Phone.current() == browser && (Boolean) Phone.field(browser, "dialogShown"));
        String message = Phone.dialog(browser);
        // Dismisses the dialog so the next upload starts from the plain browser.
        Phone.key(-7);
        return message;
    }

    static void put(String path, byte[] data) throws Exception {
        // Creates missing folders first, since Files.write does not.
        new File(fs, path).getParentFile().mkdirs();
        Files.write(new File(fs, path).toPath(), data);
    }

    /** A value of the named file in the server's list of the user's files, null when not listed. */
    static String file(String name, String key) throws Exception {
        // The lazy match stops at the first closing file tag, so values of other files are not
        // read; the name is quoted so its dots match only dots.
        Matcher m = Pattern.compile("<file><name>" + Pattern.quote(name) + "</name>.*?</file>").matcher(files());
        return m.find() ? Phone.value(m.group(), key) : null;
    }

    static String files() throws Exception {
        // A single page of up to 100 files, so every file in these tests is listed.
        return Phone.post("getfilelist", "type=1023&pn=0&pageSize=100");
    }
}
