/*
 * Drives the account screens end to end on one started phone: a new user signs up, an existing one
 * logs in, and refused or blank input keeps the form up with an alert. Each test begins at a user
 * choice, presses keys, fills TextFields read out through Phone.field and waits for the next
 * screen. Saved settings are checked by loading the "system" record store anew, so the assertions
 * see what a restart would find.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galreza.midlet.Osm;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

/** Account jobs against the server stand-in. One phone for the class; each test starts at the user choice. */
public class AccountTest {

    /**
     * Set by the first test to run, so Phone.start happens once and later tests only put up a
     * fresh choice.
     */
    private static boolean started;

    @Before
    public void atUserChoice() throws Exception {
        if (started) {
            choice();
        } else {
            started = true;
            Phone.start(true);
            Phone.waitFor(UserTypeCanvas.class);
        }
    }

    @Test
    public void newUserSeesPasswordAndNextStartGoesToMenu() throws Exception {
        // FIRE on the choice's first entry, new user, opens the create form.
        Phone.key(-5);
        ((TextField) Phone.field(Phone.waitFor(AccountCreateForm.class), "usernameField")).setString("bob");
        Phone.command("nextCommand");
        FileBrowserWindow shown = Phone.waitFor(FileBrowserWindow.class);
        // The shown lines are joined with spaces and whitespace runs are then collapsed, so line
        // breaks inside an item don't split the expected "username: bob password: ..." text.
        StringBuffer text = new StringBuffer();
        Vector lines = (Vector) Phone.field(Phone.field(shown, "list"), "items");
        for (int i = 0; i < lines.size(); i++) {
            text.append(lines.elementAt(i)).append(' ');
        }
        String password = Session.getPassword();
        assertTrue(text.toString(), text.toString().replaceAll("\\s+", " ").contains("username: bob password: " + password));
        Phone.key(-6); // the menu, on its last item: Next
        Phone.key(-5);
        Phone.waitFor(MenuCanvas.class);

        // The token and password must be in the record store, not only in Session.
        String token = Session.getUserToken();
        assertEquals(token, saved("user.token"));
        assertEquals(password, saved("user.password"));
        // The next start: settings read afresh from the record store, Session without a user.
        Session.setUserToken(null);
        Session.setUsername(null);
        Osm.instance.settings = new TextStore("system");
        final MenuCanvas before = MenuCanvas.instance;
        Osm.instance.display.setCurrent(new SplashCanvas());
        // Waits for a MenuCanvas other than the one reached before, so only the splash going
        // straight to a new menu from the saved token ends the wait; Session must then hold bob's
        // token and name again.
        Phone.waitUntil("menu of the next start", () -> Phone.current() instanceof MenuCanvas && Phone.current() != before);
        assertEquals(token, Session.getUserToken());
        assertEquals("bob", Session.getUsername());
    }

    @Test
    public void existingUserLogsInWithPassword() throws Exception {
        Phone.signUp("carol");
        String password = Session.getPassword();
        String token = Session.getUserToken();
        // Clears Session and the saved user, so it is the login, not the saved token, that brings
        // carol back.
        forgetUser();
        choice();
        login("carol", password);
        Phone.waitFor(MenuCanvas.class);
        // The login must hand back the same token that sign-up made, and save it with the
        // password.
        assertEquals(token, Session.getUserToken());
        assertEquals(token, saved("user.token"));
        assertEquals(password, saved("user.password"));
    }

    @Test
    public void refusedLoginShowsServerMessageAndStaysOnForm() throws Exception {
        login("nobody", "secret");
        Alert alert = Phone.waitFor(Alert.class);
        // The alert carries the server's refusal text as it is.
        assertEquals("wrong username or password", alert.getString());
        dismiss(alert);
        Phone.waitFor(LoginForm.class);
    }

    @Test
    public void replyWithoutOkShowsItsMessageAndStaysOnForm() throws Exception {
        Phone.signUp("erin");
        String token = Session.getUserToken();
        // erin already exists from the sign-up above, so creating her again is refused.
        choice();
        Phone.key(-5);
        ((TextField) Phone.field(Phone.waitFor(AccountCreateForm.class), "usernameField")).setString("erin");
        Phone.command("nextCommand");
        Alert alert = Phone.waitFor(Alert.class);
        assertEquals("FAIL", alert.getTitle());
        assertEquals("the username erin is taken", alert.getString());
        dismiss(alert);
        Phone.waitFor(AccountCreateForm.class);
        // The refused create leaves erin's token in Session.
        assertEquals(token, Session.getUserToken());
    }

    @Test
    public void blankUsernameAlertsAndBackReturnsToChoice() throws Exception {
        // Two rounds: up then FIRE, then down then FIRE; the wait accepts either form, so each
        // round only needs to reach one of the two.
        for (int down = 0; down < 2; down++) {
            Phone.key(down == 0 ? -1 : -2);
            Phone.key(-5);
            Phone.waitUntil("form", () -> Phone.current() instanceof AccountCreateForm || Phone.current() instanceof LoginForm);
            Object form = Phone.current();
            ((TextField) Phone.field(form, "usernameField")).setString("  ");
            Phone.command("nextCommand");
            Alert alert = Phone.waitFor(Alert.class);
            assertEquals(TextResources.instance.getRawText("e.username"), alert.getString());
            dismiss(alert);
            // Dismissing returns to the same form object, not a new one.
            assertEquals(form, Phone.waitFor(form.getClass()));
            Phone.command("backCommand");
            Phone.waitFor(UserTypeCanvas.class);
        }
    }

    /** Back to the new/existing user choice, as a fresh one. */
    private static void choice() throws Exception {
        // A new canvas, and the wait is on that exact object, so an earlier UserTypeCanvas left
        // current can't end it.
        final UserTypeCanvas choice = new UserTypeCanvas();
        Osm.instance.display.setCurrent(choice);
        Phone.waitUntil("user choice", () -> Phone.current() == choice);
    }

    /** From the user choice: existing user, then the login form filled in and Next. */
    private static void login(String name, String password) throws Exception {
        Phone.waitFor(UserTypeCanvas.class);
        // Down moves from new user to the existing-user entry.
        Phone.key(-2);
        Phone.key(-5);
        LoginForm form = Phone.waitFor(LoginForm.class);
        ((TextField) Phone.field(form, "usernameField")).setString(name);
        ((TextField) Phone.field(form, "passwordField")).setString(password);
        Phone.command("nextCommand");
    }

    /** The phone as before any account: no user in Session nor in the saved settings. */
    private static void forgetUser() throws Exception {
        Session.setUserToken(null);
        Session.setUserId(null);
        Session.setUsername(null);
        Session.setPassword(null);
        // Empty strings rather than removed keys, saved at once so the record store matches the
        // cleared Session.
        Osm.instance.settings.put("user.token", "");
        Osm.instance.settings.put("user.password", "");
        Osm.instance.settings.save();
    }

    private static String saved(String key) {
        // A new TextStore loaded from the record store, not Osm.instance.settings, so only
        // persisted values count; a missing key gives null.
        TextStore store = new TextStore("system");
        store.load();
        return store.getString(key, null);
    }

    private static void dismiss(Alert alert) throws Exception {
        ((CommandListener) Phone.field(alert, "listener")).commandAction(Alert.DISMISS_COMMAND, alert);
    }
}
