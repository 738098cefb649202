package unnamed;

import static org.junit.Assert.*;

import com.galreza.midlet.Osm;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.List;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** "My files" from MenuCanvas's middle entry, against the server stand-in. */
public class MyFilesTest {

    static byte[] png;

    @BeforeClass
    public static void start() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(new java.awt.image.BufferedImage(400, 300, 1), "png", bytes);
        png = bytes.toByteArray();
        Phone.start(true);
        Phone.signUp("filer");
        for (String name : new String[] {"cat.png", "dog.png", "lost.png"}) {
            Phone.upload(name, png, false);
        }
        Phone.upload("song.wav", new byte[3000], false);
        Phone.upload("clip.3gp", new byte[5000], false);
        Phone.upload("old.vcs", new byte[10], false);
        for (int i = 10; i < 31; i++) {
            Phone.upload("n" + i + ".txt", ("note " + i).getBytes(), false);
        }
        // Another user's public file, uploaded under that user's id and token.
        String[] owner = post("createaccountv2", "username=owner").split("</?user(id|token)>");
        String[] me = {Session.getUserId(), Session.getUserToken()};
        Session.setUserId(owner[3]);
        Session.setUserToken(owner[1]);
        Phone.upload("shared.png", png, true);
        Session.setUserId(me[0]);
        Session.setUserToken(me[1]);
    }

    @Test
    public void myFilesShowsHeaderAndFolderCounts() throws Exception {
        List<Object> shown = painted(myFiles());
        assertTrue(shown.toString(), shown.contains("filer") && shown.contains(Session.getTotalFiles() + " file(s)"));
        assertTrue(shown.contains(FileDownload.formatSize(Session.getUsedStorage()) + "/100.0MB"));
        assertTrue(shown.contains("Documents (21)") && shown.contains("Videos (1)"));
    }

    @Test
    public void documentsPageByTwenty() throws Exception {
        FilesScreen files = folder(4);
        assertEquals("1/2 20", page(files));
        keys(-4);
        Phone.waitUntil("page 2", () -> "2/2 1".equals(page(files)));
        keys(-4);
        Thread.sleep(500);
        assertEquals("2/2 1", page(files));
        keys(-3);
        Phone.waitUntil("page 1", () -> "1/2 20".equals(page(files)));
        keys(-3);
        Phone.waitFor(MainMenu.class);
    }

    @Test
    public void previewStepsThroughImagesAndCloses() throws Exception {
        FilesScreen files = folder(2);
        Phone.waitUntil("thumbnail", () -> image(rows(files).get(1), "image") != null);
        assertEquals(48, image(rows(files).get(1), "image").getWidth());
        keys(-6, -5);
        PreviewScreen preview = Phone.waitFor(PreviewScreen.class);
        assertEquals(preview.getWidth(), image(preview, "previewImage").getWidth());
        keys(-2);
        Phone.waitUntil("next", () -> shows(preview, "dog.png"));
        keys(-1);
        Phone.waitUntil("previous", () -> shows(preview, "cat.png"));
        keys(-5);
        Phone.waitFor(FilesScreen.class);
    }

    @Test
    public void previewPlaysAudioAndVideo() throws Exception {
        folder(16);
        keys(-6, -5);
        Phone.waitUntil("audio", () -> Phone.current() == FilesScreen.instance && downloads("song.wav") == 1);
        folder(1);
        keys(-6, -5);
        Phone.waitUntil("video", () -> Phone.current() == FilesScreen.instance && downloads("clip.3gp") == 1);
        assertNotNull(Phone.field(VideoPlayer.instance, "videoControl"));
        assertFalse(FilesScreen.instance.dialogShown);
    }

    @Test
    public void saveWritesTheFileOnThePhone() throws Exception {
        FilesScreen files = folder(2);
        keys(-6, -2, -2, -5);
        Phone.waitUntil("saved", () -> dialog(files).contains("Saved to"));
        File saved = new File(Phone.home, ".microemulator/filesystem/c/photos/cat.png");
        assertArrayEquals(png, java.nio.file.Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void grabCopiesAnotherUsersFileIntoMine() throws Exception {
        int images = folderRow(2).count;
        Osm.instance.display.setCurrent(MenuCanvas.instance);
        Phone.waitFor(MenuCanvas.class);
        keys(-2, -5);
        SearchScreen search = Phone.waitFor(SearchScreen.class);
        keys(-4);
        TextBox box = Phone.waitFor(TextBox.class);
        box.setString("shared");
        Node input = (Node) Phone.field(Phone.field(search, "searchField"), "input");
        input.commandAction((Command) Phone.field(input, "okCommand"), box);
        Phone.waitFor(SearchScreen.class);
        keys(-5);
        Phone.waitUntil("found", () -> ((ScrollList) Phone.field(search, "resultList")).getItemCount() == 1);
        keys(-2, -6, -5);
        PreviewScreen preview = Phone.waitFor(PreviewScreen.class);
        keys('#');
        Phone.waitUntil("grabbed", () -> dialog(preview).contains("shared.png copied to your files"));
        assertEquals(images + 1, folderRow(2).count);
    }

    @Test
    public void openHandsTheUrlToTheHost() throws Exception {
        List<String> asked = new Vector<String>();
        org.microemu.app.ui.Message.addListener((level, title, text, e) -> asked.add(text));
        FilesScreen files = folder(4);
        keys(-6, -2, -5);
        Phone.waitUntil("asked", () -> !asked.isEmpty());
        URL url = new URL(asked.get(0).substring(asked.get(0).indexOf("http")));
        assertEquals("note 10", new Scanner(url.openStream()).useDelimiter("\\A").next());
        assertSame(files, Phone.current());
    }

    @Test
    public void makeAvatarShowsItInTheHeader() throws Exception {
        FilesScreen files = folder(2);
        keys(-6, -2, -2, -2, -2, -5);
        Phone.waitUntil("avatar", () -> image(MainMenu.instance.refresher, "avatarImage") != null);
        assertTrue(dialog(files).contains("avatar set"));
        List<Object> shown = painted(myFiles());
        Image avatar = image(MainMenu.instance.refresher, "avatarImage");
        assertTrue(avatar.getWidth() == 48 && shown.contains(avatar));
    }

    @Test
    public void deleteRemovesRowAndServerFile() throws Exception {
        FilesScreen files = folder(32);
        keys(-6, -2, -2, -2, -5);
        Phone.waitUntil("deleted", () -> dialog(files).contains("old.vcs deleted"));
        assertTrue(rows(files).isEmpty());
        assertEquals(-1, downloads("old.vcs"));
    }

    @Test
    public void noPreviewForTextAndVanishedFileFailsPreviewAndDelete() throws Exception {
        FilesScreen files = folder(4);
        keys(-6, -5);
        assertTrue(dialog(files).contains("cannot be previewed") && dialog(files).contains("text/plain"));
        folder(2);
        ItemRow lost = rows(files).get(2);
        post("deletefile", "uid=" + Session.getUserId() + "&ut=" + Session.getUserToken() + "&fileid=" + lost.item.shareKey);
        keys(-2, -2, -6, -5);
        Phone.waitUntil("failed", () -> Phone.current() == files && dialog(files).contains("Something went wrong"));
        keys(-6, -2, -2, -2, -5);
        Phone.waitUntil("refused", () -> dialog(files).contains("no such file"));
        assertTrue(rows(files).contains(lost));
    }

    static void keys(int... codes) throws Exception {
        for (int code : codes) {
            Phone.key(code);
        }
    }

    static MainMenu myFiles() throws Exception {
        Osm.instance.display.setCurrent(MenuCanvas.instance);
        Phone.waitFor(MenuCanvas.class);
        keys(-1, -1, -2, -5);
        return Phone.waitFor(MainMenu.class);
    }

    /** Opens My files and goes down to a folder's row. */
    static FileItem folderRow(int category) throws Exception {
        ScrollList folders = (ScrollList) Phone.field(myFiles(), "folderList");
        for (int i = 0; ; i++, keys(-2)) {
            FileItem folder = (FileItem) ((ThumbnailItem) folders.items.elementAt(i)).entry;
            if (folder.category == category) {
                return folder;
            }
        }
    }

    /** Opens a folder as the user does and closes a message left from before. */
    static FilesScreen folder(int category) throws Exception {
        folderRow(category);
        keys(-5);
        FilesScreen files = Phone.waitFor(FilesScreen.class);
        if (files.dialogShown) {
            keys(-7);
        }
        return files;
    }

    /** The footer and row count of the list shown. */
    static String page(FilesScreen files) throws Exception {
        return Phone.current() == files ? files.footerText + " " + rows(files).size() : "";
    }

    @SuppressWarnings("unchecked")
    static List<ItemRow> rows(FilesScreen files) throws Exception {
        return new ArrayList<ItemRow>(((ScrollList) Phone.field(files, "entries")).items);
    }

    static Image image(Object owner, String field) throws Exception {
        return (Image) Phone.field(owner, field);
    }

    static boolean shows(PreviewScreen preview, String name) throws Exception {
        return Phone.current() == preview && image(preview, "previewImage") != null
                && name.equals(((FileDownload) Phone.field(preview, "currentItem")).fileName);
    }

    static String dialog(ListScreen screen) {
        StringBuilder text = new StringBuilder();
        for (Object line : screen.dialog == null ? new Vector<Object>() : screen.dialog.items) {
            text.append(((ScrollableTextItem) line).text).append(' ');
        }
        return text.toString();
    }

    /** The strings and images a screen paints. */
    static List<Object> painted(ListScreen screen) {
        List<Object> shown = new ArrayList<Object>();
        screen.paint(new Graphics() { // records text and images, draws nothing
            public void drawString(String text, int x, int y, int anchor) { shown.add(text); }
            public void drawImage(Image image, int x, int y, int anchor) { shown.add(image); }
            public void drawLine(int x, int y, int x2, int y2) { }
            public void drawRect(int x, int y, int w, int h) { }
            public void fillRect(int x, int y, int w, int h) { }
            public void setClip(int x, int y, int w, int h) { }
            public void setColor(int rgb) { }
            public void setFont(Font font) { }
            public int getClipX() { return 0; }
            public int getClipY() { return 0; }
            public int getClipWidth() { return 1000; }
            public int getClipHeight() { return 1000; }
        });
        return shown;
    }

    /** How often the stand-in served a file whole; -1 when it holds no such file. */
    static int downloads(String name) throws Exception {
        for (Object file : (List<?>) Phone.field(Phone.server, "files")) {
            if (name.equals(Phone.field(file, "name"))) {
                return (Integer) Phone.field(file, "downloads");
            }
        }
        return -1;
    }

    /** A request to the stand-in over HTTP, as another phone sends it. */
    static String post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Session.getBaseUrl() + "/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("a_token=" + Session.getAccessToken() + "&" + body).getBytes("UTF-8"));
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
