/*
 * Holds a file-listing reply: status, message, entry vector and total; isOk tests for "OK".
 */
package unnamed;

import java.util.Vector;

public class ListResponse {

    public String message;
    public String status;
    public Vector entries;
    public int total;

    public final boolean isOk() {
        return "OK".equals(this.status);
    }
}
