/*
 * Polls registered ad requests on a 15 second timer and calls refresh on any whose expiry time has
 * passed. It also holds a queue of tasks that processQueue runs in order, and it fetches whole
 * HTTP responses into byte arrays. fetch registers each connection as an AdRequest only while its
 * input stream opens, so a connection still opening after 45 seconds gets refreshed by the timer
 * thread.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.NoSuchElementException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class AdLoader extends TimerTask {
  /**
   * Creating the shared instance builds the timer and starts the checks as soon as the class is
   * first used.
   */
  public final static AdLoader instance = new AdLoader();
  private Vector adRequests = new Vector();
  private Vector pendingTasks = new Vector();
  private AdRequest currentRequest;
  private Timer timer;

  private AdLoader() {
    timer = new Timer();
    // Fixed-rate scheduling with no delay: the first check runs at once, then one every 15 000 ms.
    timer.scheduleAtFixedRate(this, 0, 1000L * 15);
  }

  public static final void refreshAdCache() {
    AdScreen.instance.showMessage("Updating ad cache");
    // Both dimensions are copied from the ad item before the enqueue, so the cache job is queued
    // with its current size.
    AdCache.instance.height = AdScreen.instance.adItem.height;
    AdCache.instance.width = AdScreen.instance.adItem.width;
    TaskQueue.workerPool.enqueue(AdCache.instance);
  }

  public static final void register(final AdRequest adRequest) {
    AdLoader.instance.adRequests.addElement(adRequest);
  }

  public static final void unregister(final AdRequest adRequest) {
    AdLoader.instance.adRequests.removeElement(adRequest);
  }

  public final void run() {
    try {
      for (int i = 0; i < adRequests.size(); i++) {
        currentRequest = (AdRequest) adRequests.elementAt(i);
        // Any exception from refresh ends the rest of this tick's scan and is logged; the
        // remaining requests wait for the next tick.
        if (currentRequest.expiresAt < System.currentTimeMillis()) {
          currentRequest.refresh();
        }
      }
    } catch (Exception e) {
      RemoteLogger.instance.logThrowable(e);
    }
  }

  public final void enqueue(final QueuedTask task) {
    pendingTasks.addElement(task);
  }

  public final void dequeue(final QueuedTask task) {
    pendingTasks.removeElementAt(0);
  }

  public final void processQueue() {
    try {
      // Vector's own methods lock this same object, so enqueue from another thread blocks until
      // the pass ends.
      synchronized (pendingTasks) {
        // A pass runs at most as many times as there were tasks when it started. Tasks added
        // during the pass wait for the next call. A task is removed only after execute returns
        // normally; one that throws is tried again in a later pass.
        for (int i = pendingTasks.size(); i > 0; i--) {
          try {
            ((QueuedTask) pendingTasks.firstElement()).execute();
            pendingTasks.removeElementAt(0);
          } catch (NoSuchElementException e) {
            break;
          } catch (Throwable e) {
            e.printStackTrace();
            // The failing task goes to the back, so the tasks behind it still run this pass.
            pendingTasks.addElement(pendingTasks.firstElement());
            pendingTasks.removeElementAt(0);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static final byte[] fetch(final String url, final int bufferSize) throws IOException {
    InputStream input = null;
    HttpConnection conn = null;
    try {
      conn = (HttpConnection) Connector.open(url, Connector.READ);
      final int responseCode = conn.getResponseCode();
      if (responseCode != HttpConnection.HTTP_OK) {
        throw new IOException("HTTP ERR: " + responseCode + " " + conn.getResponseMessage());
      }
      final AdRequest adRequest = new AdRequest(conn, System.currentTimeMillis() + 45L * 1000);
      try {
        // The request stays registered only around openInputStream. The finally removes it even
        // when opening throws.
        AdLoader.register(adRequest);
        input = conn.openInputStream();
      } finally {
        AdLoader.unregister(adRequest);
      }
      // bufferSize is both the read chunk and the output's starting capacity, and the loop reads
      // to end of stream, so the whole body is held in memory.
      final byte[] readBuffer = new byte[bufferSize];
      final ByteArrayOutputStream output = new ByteArrayOutputStream(bufferSize);
      int read;
      while ((read = input.read(readBuffer)) != -1) {
        output.write(readBuffer, 0, read);
      }
      return output.toByteArray();
    } finally {
      // Close failures are ignored so they cannot replace the returned body or an exception
      // already in flight.
      try {
        if (input != null) {
          input.close();
        }
      } catch (Exception e) {
      }
      try {
        if (conn != null) {
          conn.close();
        }
      } catch (Exception e) {
      }
    }
  }
}
