package com.galreza.midlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.AdCache;
import unnamed.Session;
import unnamed.SlotMap;
import unnamed.SplashCanvas;
import unnamed.Sizes;
import unnamed.TextStore;

/**
 * 
 * This is the main entry point for the MIDlet application.
 * 
 */
public class Osm extends MIDlet {

	/**
	 * Set by the constructor, so other classes reach the running MIDlet and its display through
	 * it.
	 */
	public static Osm instance;

	/**
	 * An instance of the LCDUI display class.
	 */
	public Display display;

	/**
	 * Indicates whether video capture is supported by the device.
	 */
	public boolean videoCaptureSupported = String
			.valueOf(true).equals(System.getProperty("supports.video.capture"));

	/**
	 * Contains MIME type information.
	 */
	public TextStore mimeTypes;
	
	/**
	 * Contains runtime settings.
	 */
	public TextStore settings;
	
	/**
	 * The image cache.
	 */
	public SlotMap imageCache;


	/**
	 * Instantiates a new OSM instance.
	 */
	public Osm() {
		// The audio capture property is read but not kept.
		String.valueOf(true).equals(
				System.getProperty("supports.audio.capture"));
		this.mimeTypes = new TextStore("mimetypes");
		this.settings = new TextStore("system");
		
		instance = this;
	}

	/**
	 * Starts the MIDlet by initializing the display and by creating a new
	 * splash screen.
	 * 
	 * @throws MIDletStateChangeException
	 */
	public final void startApp() throws MIDletStateChangeException {
		// startApp is called again on every resume; the check makes the splash screen appear only
		// on the first start.
		if (this.display == null) {
			this.display = Display.getDisplay(this);
			this.display.setCurrent(new SplashCanvas());
		}
	}

	/**
	 * Does nothing when the MIDlet is paused.
	 */
	public final void pauseApp() {
	}

	/**
	 * Finishes the application by destroying the MIDlet.
	 */
	public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		// All shutdown goes through exitApp, so settings are saved whichever way the MIDlet ends.
		exitApp();
	}

	/**
	 * Saves the settings and statistics and destroys the MIDlet.
	 */
	public final void exitApp() {
		// Any failure while saving is swallowed so that notifyDestroyed below is always reached.
		try {
			instance.settings.put("user.usedstorage", String.valueOf(Session.getUsedStorage()));
			instance.settings.put("user.maxstorage", String.valueOf(Session.getMaxStorage()));
			instance.settings.put("user.totalfiles", String.valueOf(Session.getTotalFiles()));
			settings.put("uploads", String.valueOf(Sizes.uploadCount));
			settings.put("downloads", String.valueOf(Sizes.downloadCount));
			
			settings.save();

			AdCache.instance.closeStore();
		} catch (Exception ex) {
			// This is the end of the application anyway.
		}
		notifyDestroyed();
	}

	/**
	 * Checks whether a given protocol is supported on the phone that runs this
	 * MIDlet.
	 * 
	 * @param contentType
	 *            the desired content type for the protocol.
	 * @param protocol
	 *            the protocol to check for.
	 * @return <code>true</code> if the protocol is supported for the given
	 *         content type.
	 */
	public final boolean supportsProtocol(String contentType, String protocol) {
		// The match below is case-sensitive, so the protocol must be given exactly as the device
		// reports it.
		String[] protocols = Manager.getSupportedProtocols(contentType);

		for (int i = 0; i < protocols.length; ++i) {
			if (protocols[i].equals(protocol))
				return true;
		}
		return false;
	}

	/**
	 * Shows an exception in an alert screen on the display.
	 * 
	 * @param err the throwable to show.
	 * @param returnScreen the screen to return to.
	 */
	public final void showError(Throwable err, Displayable returnScreen) {
		// A throwable without a message appends the text "null" after the class name.
		showAlert("Error", new StringBuffer().append(err.getClass()).append(" ").append(err.getMessage()).toString(), returnScreen);
	}
	
	/**
	 * Shows a dialog message on the display.
	 * 
	 * @param title the title of the message.
	 * @param text the message itself.
	 * @param returnScreen the desired screen to return to when the alert is dismissed.
	 */
	public final void showAlert(String title, String text, final Displayable returnScreen) {
		Alert alert = new Alert(title);
		alert.setType(AlertType.INFO);
		// With FOREVER the alert stays until a command is chosen, and that command always reaches
		// the listener below.
		alert.setTimeout(Alert.FOREVER);
		alert.setString(text);
		alert.setCommandListener(new CommandListener() {
			public final void commandAction(Command command, Displayable displayable) {
				// A null return screen means dismissing the alert ends the application.
				if(returnScreen == null) {
					exitApp();
				} else {
					display.setCurrent(returnScreen);
				}
			}
		});
		display.setCurrent(alert);
	}
}
