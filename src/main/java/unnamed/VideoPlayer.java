/*
 * Plays a video from a connector URL on a canvas through a single shared player. play first calls
 * stop to release any earlier playback, then opens the connection and stream and builds a realized
 * player on them. It tries full screen and falls back to the given location and size, registers
 * this listener and the optional caller's listener, and starts playback. player, stream,
 * connection and videoControl are shared by play, stop and playerUpdate.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

public final class VideoPlayer implements PlayerListener{

	public static final VideoPlayer instance = new VideoPlayer();

	private VideoControl videoControl;
	private Player player = null ;
	private InputStream stream = null;
	private InputConnection connection = null;

	private VideoPlayer(){}

	public final void playerUpdate(Player player, String event, Object data) {
		// At end of media the player is only deallocated, so stop() can still close it. An event
		// of a player already replaced leaves the current stream alone.
		if(event == PlayerListener.END_OF_MEDIA && player == this.player){ // media has finished playing
			player.deallocate();
			if(stream != null)
				try{
					stream.close();
				}catch(Exception e){}
		}
	}

	public final void play(Canvas display, String path, String contentType, PlayerListener listener, int x, int y, int width,int height)
		throws IOException, MediaException {
		stop() ;
		// stop closes the old stream but keeps the reference, so it is cleared here.
		stream = null ;
		RemoteLogger.instance.logTagged("videoPlayer.play()", "Playing " + path + " " + contentType);
		stream = (connection = (InputConnection)Connector.open(path, Connector.READ)).openInputStream();
		player = Manager.createPlayer(stream, contentType);
		// Plays once, so END_OF_MEDIA arrives and playerUpdate can release the player.
		player.setLoopCount(1);
		player.realize();
		videoControl = (VideoControl)player.getControl("VideoControl");
		videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, display);
		try{
			// When full screen is refused, the location and size passed to play are used instead.
			videoControl.setDisplayFullScreen(true);
		}catch (Exception e){
			videoControl.setDisplayLocation(x,y);
			videoControl.setDisplaySize(height, width);
		}
		videoControl.setVisible(true);
		player.addPlayerListener(this);
		if(listener != null)
			player.addPlayerListener(listener);
		player.start();
	}

	/**
	 * Synchronized so that two stop calls do not close the same player at once.
	 */
	public synchronized final void stop(){
		if(player != null){
			player.close();
			player = null ;
			// A play that failed before getting its control leaves videoControl unset.
			if(videoControl != null)
				videoControl.setVisible(false);
		}
		if(connection != null)
			try{
				connection.close();
				connection = null;
			}catch(Exception e){}
		if(stream != null)
			try{
				stream.close();
			}catch(Exception e){}
	}

}
