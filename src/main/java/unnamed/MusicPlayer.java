/*
 * Single shared player that plays one media stream at a time, from a locator or from a given input
 * stream. play opens a read connection and passes its stream to playStream. playStream first stops
 * whatever is playing, then creates, realizes and starts a player that plays once. stop closes the
 * player, the connection and the stream. playerUpdate deallocates the current player and closes
 * its stream when it reaches end of media.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MusicPlayer implements PlayerListener
  {
    public static final MusicPlayer instance = new MusicPlayer();
    /**
     * The current player, its source stream and, when started through play, the connection that
     * stream came from; stop releases all three.
     */
    private Player player = null;
    private java.io.InputStream stream = null;
    private javax.microedition.io.InputConnection connection = null;

    private MusicPlayer()
      {
      }

    public final void playerUpdate(Player player, java.lang.String event, java.lang.Object data)
      {
        // An event of a player already replaced leaves the current stream alone.
        if (event == PlayerListener.END_OF_MEDIA && player == this.player)
          {
            // deallocate frees resources but keeps the player object, so a later stop still closes
            // it.
            player.deallocate();
            if (this.stream != null)
              try
                {
                  this.stream.close();
                  return;
                }
              catch (java.lang.Exception ignore)
                {
                }
          }
      }

    public final void play(java.lang.String locator, java.lang.String mimeType, PlayerListener listener) throws java.lang.Throwable
      {
        // Current playback is stopped before the new connection opens.
        stop();
        RemoteLogger.instance.logTagged("musicPlayer.play().2", new StringBuffer().append("Playing ").append(locator).append(" ").append(mimeType).toString());
        javax.microedition.io.InputConnection connection = null;
        try
          {
            connection = (javax.microedition.io.InputConnection)Connector.open(locator, Connector.READ);
            playStream(connection.openInputStream(), mimeType, listener);
            // On success the connection stays open, because the player is reading its stream;
            // stop closes it.
            this.connection = connection;
            return;
          }
        catch (java.lang.Throwable t)
          {
            // On any failure, playback state is cleared, the new connection is closed and the
            // original Throwable is thrown to the caller; a failing close does not replace it.
            RemoteLogger.instance.logException("musicPlayer.play().3", t);
            stop();
            try
              {
                if (connection != null)
                  connection.close();
              }
            catch (java.lang.Exception ignore)
              {
              }
            throw t;
          }
      }

    public final void playStream(java.io.InputStream stream, java.lang.String mimeType, PlayerListener listener) throws java.io.IOException, MediaException
      {
        stop();
        // The stream is stored before createPlayer, so if creation fails a later stop, such as the
        // one in play's catch, still closes it.
        this.stream = stream;
        this.player = Manager.createPlayer(stream, mimeType);
        this.player.setLoopCount(1);
        this.player.realize();
        // This object is added as a listener first, then the caller's optional listener.
        this.player.addPlayerListener(this);
        if (listener != null)
          this.player.addPlayerListener(listener);
        this.player.start();
      }

    public final synchronized void stop()
      {
        // The player close is followed by the connection and stream closes, each caught on its
        // own, so a failing connection close still lets the stream be closed.
        if (this.player != null)
          {
            this.player.close();
            this.player = null;
          }
        if (this.connection != null)
          try
            {
              this.connection.close();
              this.connection = null;
            }
          catch (java.lang.Exception ignore)
            {
            }
        if (this.stream != null)
          try
            {
              this.stream.close();
              return;
            }
          catch (java.lang.Exception ignore)
            {
            }
      }
  }
