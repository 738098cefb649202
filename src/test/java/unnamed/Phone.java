package unnamed;

import com.galreza.midlet.Osm;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

import server.StandInServer;

/**
 * Test helper: the MIDlet in MicroEmulator's headless host, started as start.sh starts it, against the
 * server stand-in on this machine. One phone a JVM (surefire forks one a test class).
 */
final class Phone {

    static StandInServer server;

    static File home;

    /** Starts the server stand-in (when wanted) and the MIDlet. */
    static void start(boolean withServer) throws Exception {
        home = new File("target/phone-" + System.nanoTime()).getAbsoluteFile();
        File fs = new File(home, ".microemulator/filesystem");
        for (String dir : new String[] {"c/photos", "c/tones", "c/videos", "e"}) {
            new File(fs, dir).mkdirs();
        }
        for (String dir : new String[] {"contacts", "events", "todos"}) {
            new File(home, "pim/" + dir).mkdirs();
        }
        System.setProperty("user.home", home.getPath());
        System.setProperty("fileconn.dir.photos", "file:///c/photos/");
        System.setProperty("fileconn.dir.tones", "file:///c/tones/");
        System.setProperty("fileconn.dir.videos", "file:///c/videos/");
        System.setProperty("fileconn.dir.memorycard", "file:///e/");
        System.setProperty("supports.video.capture", "true");
        System.setProperty("video.snapshot.encodings", "encoding=png encoding=jpeg");
        System.setProperty("camera.image", new File("src/main/resources/splash.png").getAbsolutePath());
        System.setProperty("pim.dir", new File(home, "pim").getPath());
        if (withServer) {
            server = StandInServer.start(18080);
        }
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--impl", "org.microemu.cldc.file.FileSystem", "com.galreza.midlet.Osm"});
    }

    static Displayable current() {
        return Osm.instance == null || Osm.instance.display == null ? null : Osm.instance.display.getCurrent();
    }

    /** Waits until a screen of that class is shown. */
    static <T> T waitFor(Class<T> type) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Displayable shown = current();
            if (type.isInstance(shown)) {
                return type.cast(shown);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not shown: " + type.getName() + ", shown: " + current());
    }

    /** Waits until the condition holds. */
    static void waitUntil(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out: " + what);
    }

    /**
     * Presses keys on the shown canvas on the event thread, as the host delivers them, each after
     * the screen changes the one before asked for.
     */
    static void key(int... codes) throws Exception {
        for (int code : codes) {
            for (int step = 0; step < 2; step++) {
                final boolean press = step == 0;
                java.util.concurrent.FutureTask<Object> task = new java.util.concurrent.FutureTask<Object>(() -> {
                    if (press) {
                        Displayable shown = current();
                        Method pressed = findMethod(shown.getClass(), "keyPressed");
                        pressed.setAccessible(true);
                        pressed.invoke(shown, new Object[] {Integer.valueOf(code)});
                    }
                    return null;
                });
                Osm.instance.display.callSerially(task);
                task.get(20, java.util.concurrent.TimeUnit.SECONDS);
            }
        }
    }

    /** Chooses the command held in the given field of the shown screen. */
    static void command(String field) throws Exception {
        Displayable shown = current();
        Field f = shown.getClass().getDeclaredField(field);
        f.setAccessible(true);
        ((CommandListener) shown).commandAction((Command) f.get(shown), shown);
    }

    /** Reads a field of an object, private ones too. */
    static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name + " on " + owner.getClass());
    }

    /** Creates an account through the app, from the new/existing user choice to MenuCanvas. */
    static void signUp(String name) throws Exception {
        waitFor(UserTypeCanvas.class);
        key(-5);
        AccountCreateForm form = waitFor(AccountCreateForm.class);
        ((javax.microedition.lcdui.TextField) field(form, "usernameField")).setString(name);
        command("nextCommand");
        waitFor(FileBrowserWindow.class);
        key(-4);
        waitFor(MenuCanvas.class);
    }

    /** Uploads a file for Session's user to the server stand-in, as UploadTask sends it. */
    static void upload(String name, byte[] data, boolean shared, boolean avatar) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                Session.getBaseUrl() + "/bput/" + Session.getFileAccessKey()).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        java.io.DataOutputStream out = new java.io.DataOutputStream(c.getOutputStream());
        for (String s : new String[] {Session.getApiKey(), Session.getAccessToken(), Session.getUserToken(),
                Session.getUserId(), Session.getFileAccessKey(), "true", String.valueOf(shared), String.valueOf(avatar)}) {
            out.writeUTF(s);
        }
        out.writeInt(1);
        out.writeUTF(name);
        out.writeLong(data.length);
        out.writeLong(System.currentTimeMillis());
        out.writeInt(0);
        out.write(data);
        out.close();
        if (c.getResponseCode() != 200) {
            throw new AssertionError("upload refused: " + c.getResponseCode());
        }
        c.getInputStream().close();
    }

    /** A request to the stand-in over HTTP with the app's API token and Session's user; later fields override. */
    static String post(String path, String body) throws Exception {
        java.net.URLConnection c = new java.net.URL(Session.getBaseUrl() + "/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("a_token=" + Session.getAccessToken() + "&uid=" + Session.getUserId() + "&ut="
                + Session.getUserToken() + "&" + body).getBytes("UTF-8"));
        return new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** The text of the first element of that name in an XML reply, null when there is none. */
    static String value(String xml, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    /** The lines of the screen's message dialog, joined by spaces; "" when none is shown. */
    static String dialog(ListScreen screen) {
        return screen.dialog == null ? "" : ((java.util.Vector<?>) screen.dialog.items).stream()
                .map(line -> ((ScrollableTextItem) line).text).collect(java.util.stream.Collectors.joining(" "));
    }

    private static Method findMethod(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == 1) {
                    return m;
                }
            }
        }
        throw new AssertionError("no " + name + " on " + type);
    }
}
