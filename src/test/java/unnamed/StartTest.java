package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/** The start with no server: the splash runs the start and ends in Osm.showError's alert. */
public class StartTest {

    @Test
    public void startWithoutServerEndsInErrorAlert() throws Exception {
        Phone.start(false);
        Phone.waitFor(SplashCanvas.class);
        Alert alert = Phone.waitFor(Alert.class);
        assertTrue(alert.getString(), alert.getString().startsWith("class "));
    }
}
