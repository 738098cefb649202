/*
 * Uploads the queued files in one POST to the bput path with the file access key. The body is a
 * binary stream: session credentials and three flags as UTF strings, then the entry count, then
 * each entry's name, size, timestamp and flags followed by its bytes. execute does nothing when no
 * entries are queued. A non-200 reply becomes an IOException, and every failure is wrapped in
 * WrappedException.
 */
package unnamed;

import com.galreza.midlet.Osm;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class UploadTask extends FileUploadTask {
  private Vector pendingEntries = new Vector();
  private boolean allowDuplicates;
  private boolean makePublic;
  public boolean makeAvatar;

  public UploadTask(final ResultListener resultListener, final boolean allowDuplicates, final boolean makePublic) {
    super(resultListener);
    this.allowDuplicates = allowDuplicates;
    this.makePublic = makePublic;
  }

  public String buildUrl() {
    return Session.getBaseUrl() + "/bput/" + Session.getFileAccessKey();
  }

  public void execute() throws WrappedException {
    if (pendingEntries.size() > 0) {
      onStart();
      InputStream input = null;
      DataOutputStream output = null;
      HttpConnection conn = null;
      final long t0 = System.currentTimeMillis();
      try {
        final String boundary = "--------------------" + Long.toString(t0, 16);
        RemoteLogger.instance.logTagged("up.1", buildUrl());
        conn = (HttpConnection) Connector.open(buildUrl(), Connector.READ_WRITE);
        conn.setRequestMethod(HttpConnection.POST);
        output = conn.openDataOutputStream();
        output.writeUTF(Session.getApiKey());
        output.writeUTF(Session.getAccessToken());
        output.writeUTF(Session.getUserToken());
        output.writeUTF(Session.getUserId());
        output.writeUTF(Session.getFileAccessKey());
        output.writeUTF(allowDuplicates ? "true" : "false");
        output.writeUTF(makePublic ? "true" : "false");
        output.writeUTF(makeAvatar ? "true" : "false");
        // The count is written first; the loop then removes each entry as it goes, so entries are
        // consumed even if the upload later fails.
        output.writeInt(pendingEntries.size());
        for (int i = 0, n = pendingEntries.size(); i < n; i++) {
          final FileDownload entry = (FileDownload) pendingEntries.firstElement();
          pendingEntries.removeElementAt(0);
          // Loaded into memory before its header is written, ahead of download.
          entry.loadIntoMemory();
          output.writeUTF(entry.fileName);
          output.writeLong(entry.fileSize);
          output.writeLong(entry.timestamp);
          output.writeInt(entry.flags);
          // Writes the entry's bytes straight into the request stream and reports progress to the
          // listener.
          entry.download(output, listener);
        }
        output.flush();
        // Reading the response code sends the request and waits for the server's reply.
        final int code = conn.getResponseCode();
        if (code != HttpConnection.HTTP_OK) {
          throw new IOException("HTTP ERR: " + code + " " + conn.getResponseMessage());
        }
        input = conn.openInputStream();
        response.status = "OK";
        final byte[] buffer = new byte[1024];
        // The reply body is read and discarded; only the status is set.
        while (input.read(buffer) != -1) {
          // drain the response
        }
        // On success the upload counter grows and the shared image cache is emptied.
        Sizes.uploadCount++;
        Osm.instance.imageCache.clear();
      } catch (Exception e) {
        throw new WrappedException(e, e.getMessage());
      } catch (Throwable e) {
        throw new WrappedException(e, e.getMessage());
      } finally {
        try {
          if (output != null) {
            output.close();
          }
        } catch (Exception e) {
        }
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
      // Reached only after a successful upload, since failures leave through the throw.
      System.gc();
    }
  }

  public void addEntry(final FileDownload entry) {
    pendingEntries.addElement(entry);
  }
}
