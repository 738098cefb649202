package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Account jobs against the server stand-in. */
public class AccountTest {

    @Test
    public void startGetsTokenAndShowsUserChoice() throws Exception {
        Phone.start(true);
        Phone.waitFor(UserTypeCanvas.class);
        assertEquals(32, Session.getAccessToken().length());
        Phone.signUp("alice");
        Phone.upload("cat.png", new byte[] {1, 2, 3}, true);
        assertEquals("alice", Session.getUsername());
    }
}
