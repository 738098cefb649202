package unnamed;

import java.io.IOException;

import javax.microedition.io.HttpConnection;

/**
 * A connection AdLoader watches: once expiresAt (ms) has passed, refresh() closes it, so a stalled
 * open gives up.
 */
public final class AdRequest {
    public long expiresAt;

    private HttpConnection connection;

    public AdRequest(HttpConnection connection, long expiresAt) {
        this.connection = connection;
        this.expiresAt = expiresAt;
    }

    public final void refresh() throws IOException {
        connection.close();
    }
}
