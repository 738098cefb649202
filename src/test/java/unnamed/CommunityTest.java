/*
 * Exercises the community screens reached from MenuCanvas's top entry, with two accounts on one
 * phone. Setup creates bob over HTTP with two uploads, then signs up alice as the phone's user;
 * bob's id and token are kept so the bob helper can post as him while the phone polls as alice. A
 * host Message listener records each text the app hands over. Most tests open the user list or a
 * profile with keys, pick items through the menu helper and wait on polled results; two call
 * ChatWindow and the chat tasks directly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galreza.midlet.Osm;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;

/** Community jobs from MenuCanvas's top entry: the phone's user (alice) and bob, made over HTTP. */
public class CommunityTest {

    /**
     * bob's credentials from his createaccountv2 reply, used by the bob helper.
     */
    private static String bobId, bobToken;

    /**
     * Filled by the Message listener; the homepage test searches it.
     */
    private static final Vector<String> handedOver = new Vector<String>();

    @BeforeClass
    public static void twoUsers() throws Exception {
        Phone.start(true);
        Phone.waitFor(UserTypeCanvas.class);
        String bob = Phone.post("createaccountv2", "username=bob");
        // The uploads below go under Session's user, so bob's id and token are set first; signUp
        // then makes alice the Session user.
        Session.setUserId(bobId = Phone.value(bob, "userid")); // bob's avatar and application, then alice signs up
        Session.setUserToken(bobToken = Phone.value(bob, "usertoken"));
        Phone.upload("bob.png", Files.readAllBytes(Paths.get("src/main/resources/splash.png")), true, true);
        Phone.upload("bob.jar", new byte[] {1}, true, false);
        Phone.signUp("alice");
        // Registered after setup, so only texts from the tests are collected.
        Message.addListener((level, title, text, e) -> handedOver.add(text));
    }

    @Before
    public void fromMenu() throws Exception {
        // The menu's single instance is put back, so each test starts there whatever screen the
        // previous one left.
        Osm.instance.display.setCurrent(MenuCanvas.instance);
        Phone.waitFor(MenuCanvas.class);
    }

    @Test
    public void listShowsUsersWithAvatarsAndPagesBackToMenu() throws Exception {
        UserListItem row = openList();
        assertEquals("bob", row.user.name);
        // Two files: bob.png and bob.jar.
        assertEquals("2 file(s)", Phone.field(row, "countText"));
        assertFalse(TextUtil.isBlank((String) Phone.field(row, "countryText"))); // the country
        // The avatar loads in the background and reaches the row later.
        Phone.waitUntil("48x48 avatar", () -> row.avatar != null);
        assertTrue(row.avatar.getWidth() <= 48 && row.avatar.getHeight() <= 48);
        Phone.key(-4); // one page only: stays
        assertEquals("1/1", CommunityListScreen.instance.footerText);
        // Left goes back to the menu.
        Phone.key(-3);
        Phone.waitFor(MenuCanvas.class);
    }

    @Test
    public void pagingStaysWithinPages() {
        // Pages count from 0: page 0 of 2 has no previous page and one more; after nextPage it is
        // on page 1, the last, and two previousPage calls stop at 0 rather than going below.
        UserListRequest pages = new UserListRequest(null, 0, 20);
        pages.totalPages = 2;
        assertFalse(pages.hasPreviousPage());
        assertTrue(pages.hasMorePages());
        pages.nextPage();
        assertFalse(pages.hasMorePages());
        pages.previousPage();
        pages.previousPage();
        assertEquals(0, pages.pageNumber);
    }

    @Test
    public void profileTagsUntagsAndHandsOverHomepage() throws Exception {
        UserProfileScreen profile = openProfile();
        assertEquals("bob", profile.title);
        assertEquals("2 file(s)", Phone.field(profile.filesLabel, "text"));
        assertEquals("1 app(s)", Phone.field(profile.appsLabel, "text"));
        assertFalse(TextUtil.isBlank(profile.footerText)); // the country
        assertTrue(((String) Phone.field(profile.joinedLabel, "text")).startsWith("Joined "));
        Phone.waitUntil("full-size avatar", () -> ((Image) Phone.field(profile.avatar, "image")).getWidth() > 48);
        // The first pass tags bob, the second untags him. Each time the empty imageCache shows the
        // cached list was dropped; left twice returns to the menu, openList fetches a new list
        // whose first row must carry the new tagged flag, and FIRE reopens the profile for the
        // next pass.
        for (boolean tagged : new boolean[] {true, false}) {
            menu(profile.tagUserButton);
            Phone.waitUntil("stale list dropped", () -> Osm.instance.imageCache.size() == 0);
            Phone.key(-3);
            Phone.waitFor(CommunityListScreen.class);
            Phone.key(-3);
            Phone.waitFor(MenuCanvas.class);
            assertEquals(tagged, openList().user.tagged);
            Phone.key(-5);
            Phone.waitFor(UserProfileScreen.class);
        }
        menu(profile.homeButton);
        // The homepage url reaches the host as a message text rather than opening in the app.
        Phone.waitUntil("homepage handed over", () -> handedOver.toString().contains(Session.getBaseUrl() + "/wmluser/bob"));
    }

    @Test
    public void loungeShowsTypedMessageAtOnceAndOthersByPoll() throws Exception {
        openList();
        menu(CommunityListScreen.instance.chatButton);
        ChatWindow chat = Phone.waitFor(ChatWindow.class);
        assertEquals("Lounge", chat.title);
        // Multi-tap keys '4','4','3','3','9','9','9' spell "hey"; the list shows it at once,
        // before any server reply.
        type(chat, "hey", 52, 52, 51, 51, 57, 57, 57);
        assertEquals("hey", texts(chat));
        // bob reads it back from the room where both user ids are -1, the one the lounge posts to.
        Phone.waitUntil("posted", () -> bob("getmessages", "u1id=-1&u2id=-1").contains("<text>hey</text>"));
        bob("putmessage", "u1id=-1&u2id=-1&m=hi");
        Phone.waitUntil("bob's message by the poll", () -> texts(chat).equals("hey hi"));
        Phone.key(-6); // Reset, on top; a cursor blink passes before FIRE
        Thread.sleep(1200);
        Phone.key(-5);
        // Reset empties the shown list.
        assertEquals("", texts(chat));
        menu((Item) Phone.field(chat, "backCommand"));
        Phone.waitFor(CommunityListScreen.class);
    }

    @Test
    public void profileChatReachesTheShownUser() throws Exception {
        UserProfileScreen profile = openProfile();
        bob("putmessage", "u1id=" + Session.getUserId() + "&u2id=-2&m=yo"); // bob opens it under alice's id
        menu(profile.chatButton);
        ChatWindow chat = Phone.waitFor(ChatWindow.class);
        assertEquals("bob", chat.title);
        // The profile chat shows a message bob posted before it opened, fetched by the poll.
        Phone.waitUntil("bob's message by the poll", () -> texts(chat).equals("yo"));
        // Multi-tap '6' three times and '5' twice spell "ok".
        type(chat, "ok", 54, 54, 54, 53, 53);
        assertEquals("yo ok", texts(chat));
        // bob reads alice's reply from the same pair of room ids.
        Phone.waitUntil("bob gets it", () -> bob("getmessages", "u1id=" + Session.getUserId() + "&u2id=-2").contains("<text>ok</text>"));
        menu((Item) Phone.field(chat, "backCommand"));
        Phone.waitFor(CommunityListScreen.class);
    }

    @Test
    public void messagesKeepIdOrderReplaceSameIdAndIgnoreOtherRooms() throws Exception {
        ChatWindow chat = ChatWindow.getInstance();
        // Room 7 with second id -2, matching what the message helper builds.
        chat.open("t", 7, -2);
        for (int id : new int[] {3, 8, 5, 6, 0}) {
            chat.addMessage(message(id, "m" + id, 7));
        }
        // The same id 5 again: the new text replaces m5 instead of adding a row.
        chat.addMessage(message(5, "new5", 7));
        // A message for room 4 through onProgress is dropped, while room 7's id 11 is added.
        chat.onProgress(null, message(9, "other", 4), 0);
        chat.onProgress(null, message(11, "m11", 7), 0);
        // Expected: ids 3, 5, 6, 8 ascending, then 0 and 11 after them, with new5 in the place of
        // id 5.
        assertEquals("m3 new5 m6 m8 m0 m11", texts(chat));
    }

    @Test
    public void postAndFetchCollectTheRoomsMessages() throws Exception {
        PostMessageTask post = null;
        // Both posts go to the room where both user ids are 5; response is read right after
        // execute, so the test relies on execute finishing the request first.
        for (String text : new String[] {"a", "b"}) {
            ChatMessage m = message(0, text, 5);
            m.user2Id = 5;
            (post = new PostMessageTask(ChatWindow.getInstance(), m, 0)).execute();
        }
        // The reply to the second post holds both of the room's messages.
        assertEquals(2, post.response.entries.size());
        GetMessagesTask fetch = new GetMessagesTask(ChatWindow.getInstance(), 5, 5, 0);
        fetch.execute();
        assertEquals(2, fetch.response.entries.size());
    }

    private static ChatMessage message(int id, String text, int room) {
        ChatMessage m = new ChatMessage();
        m.id = id;
        m.text = m.username = text;
        // user1Id is the room the chat window matches against; user2Id -2 matches open(..., -2).
        m.user1Id = room;
        m.user2Id = -2;
        return m;
    }

    /** Types on the keypad into the chat field, sees the text in the field, then sends it with FIRE. */
    private static void type(ChatWindow chat, String text, int... keys) throws Exception {
        // Multi-tap letters need the keys in this order; the repaint afterwards makes the field's
        // shown text current before it is read.
        for (int key : keys) {
            Phone.key(key);
        }
        chat.serviceRepaints();
        assertEquals(text, ((String) Phone.field(Phone.field(chat, "input"), "displayText")).trim()); // cleared: " "
        Phone.key(-5);
    }

    private static String texts(ChatWindow chat) throws Exception {
        StringBuilder b = new StringBuilder();
        for (Object item : ((ScrollList) Phone.field(chat, "messageList")).items.toArray()) {
            // Message texts in list order joined by single spaces; an empty list gives "".
            b.append(' ').append(((MessageItem) item).message.text);
        }
        return b.toString().trim();
    }

    private static UserListItem openList() throws Exception {
        Vector<?> rows = ((ScrollList) Phone.field(CommunityListScreen.instance, "list")).items;
        // The first row before the request, so the wait only ends on a newly built list.
        Object before = rows.isEmpty() ? null : rows.elementAt(0);
        // Up then FIRE selects the menu's top entry.
        Phone.key(-1);
        Phone.key(-5);
        Phone.waitUntil("user list", () -> Phone.current() == CommunityListScreen.instance
                && !rows.isEmpty() && rows.elementAt(0) != before);
        return (UserListItem) rows.elementAt(0);
    }

    private static UserProfileScreen openProfile() throws Exception {
        openList();
        Phone.key(-5);
        return Phone.waitFor(UserProfileScreen.class);
    }

    /** Opens the shown screen's menu and moves down to the item, then selects it. */
    private static void menu(Item item) throws Exception {
        ListScreen screen = (ListScreen) Phone.current();
        assertTrue("in the menu", screen.menuItems.contains(item));
        Phone.key(-6);
        // The menu opens on its last item and each down press moves one item toward the front; an
        // item two places before the last takes two presses.
        for (int i = screen.menuItems.size() - 1; screen.menuItems.elementAt(i) != item; i--) {
            Phone.key(-2);
        }
        Phone.key(-5);
    }

    /** A chat call of bob's over HTTP: his uid and ut override the phone user's. */
    private static String bob(String path, String fields) throws Exception {
        // bob's uid and ut and lid=0 come before the caller's fields.
        return Phone.post(path, "uid=" + bobId + "&ut=" + bobToken + "&lid=0&" + fields);
    }
}
