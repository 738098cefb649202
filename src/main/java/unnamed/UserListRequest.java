/*
 * Server request for one page of the user list, parsed event by event into a ListResponse of
 * ResultItem entries. Each finished user element is appended and passed to the listener's
 * onProgress with the running count. run executes the request and always calls onFinish, logging
 * any failure. nextPage and previousPage move the page before another run, and the server's reply
 * overwrites the page number, page size and total pages.
 */
package unnamed;

import java.util.Vector;

public final class UserListRequest
extends ServerRequest
implements Runnable {
    private ResultListener listener;
    private ResultItem currentUser;
    public int pageNumber;
    private int pageSize;
    public int totalPages;

    public UserListRequest(ResultListener listener, int pageNumber, int pageSize) {
        super("getprivuserlist");
        this.listener = listener;
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
        this.cacheable = true;
    }

    public final boolean hasMorePages() {
        // Pages start at 0: with 3 total pages, page 1 has more and page 2 does not.
        return this.totalPages > this.pageNumber + 1;
    }

    public final boolean hasPreviousPage() {
        return this.pageNumber > 0;
    }

    public final void nextPage() {
        ++this.pageNumber;
    }

    public final void previousPage() {
        // Never goes below page 0.
        this.pageNumber = Math.max(this.pageNumber - 1, 0);
    }

    @Override
    public final String buildBody() {
        // Only the user token is URL-encoded; the other values are appended as they are.
        return new StringBuffer().append("a_token=").append(Session.getAccessToken()).append("&pn=").append(this.pageNumber).append("&pageSize=").append(this.pageSize).append("&uid=").append(Session.getUserId()).append("&ut=").append(TextUtil.urlEncode(Session.getUserToken())).toString();
    }

    @Override
    public final void onStart() {
        // Each run starts a fresh response with an empty entry list.
        this.response = new ListResponse();
        this.response.entries = new Vector();
    }

    @Override
    public final void onStartTag(String tag) {
        if (tag.equalsIgnoreCase("user")) {
            // A user start tag begins a new item; fields before the first user element are ignored
            // unless they are status or page values.
            this.currentUser = new ResultItem();
        }
    }

    @Override
    public final void onEndTag(String tag) {
        // The item stays current after its end tag until the next user tag.
        if (tag.equalsIgnoreCase("user") && this.currentUser != null) {
            this.response.entries.addElement(this.currentUser);
            this.listener.onProgress(this, this.currentUser, this.response.entries.size());
        }
    }

    @Override
    public final void onValue(String name, String rawValue) {
        // Values are trimmed, and names are compared without regard to case.
        String value = rawValue.trim();
        if (name.equalsIgnoreCase("api_statuscode")) {
            this.response.status = value;
            return;
        }
        if (name.equalsIgnoreCase("api_statusmessage")) {
            this.response.message = value;
            return;
        }
        if (name.equalsIgnoreCase("totalpages")) {
            // Number fields use Integer.parseInt, so a non-numeric value throws
            // NumberFormatException from here.
            this.totalPages = Integer.parseInt(value);
            return;
        }
        if (name.equalsIgnoreCase("totalrecords")) {
            Integer.parseInt(value);
            return;
        }
        if (name.equalsIgnoreCase("pagenumber")) {
            this.pageNumber = Integer.parseInt(value);
            return;
        }
        if (name.equalsIgnoreCase("pagesize")) {
            this.pageSize = Integer.parseInt(value);
            return;
        }
        if (this.currentUser != null) {
            if (name.equalsIgnoreCase("name")) {
                this.currentUser.name = value;
                return;
            }
            if (name.equalsIgnoreCase("countrycode")) {
                this.currentUser.countryCode = value;
                return;
            }
            if (name.equalsIgnoreCase("totalfiles")) {
                this.currentUser.totalFiles = Integer.parseInt(value);
                return;
            }
            if (name.equalsIgnoreCase("id")) {
                this.currentUser.id = Integer.parseInt(value);
                return;
            }
            if (name.equalsIgnoreCase("avatarid")) {
                this.currentUser.avatarId = Integer.parseInt(value);
                return;
            }
            if (name.equalsIgnoreCase("totalapps")) {
                this.currentUser.totalApps = Integer.parseInt(value);
                return;
            }
            if (name.equalsIgnoreCase("created")) {
                this.currentUser.timestamp = Long.parseLong(value);
                return;
            }
            if (name.equalsIgnoreCase("lastseen")) {
                Long.parseLong(value);
                return;
            }
            if (name.equalsIgnoreCase("tagged")) {
                // tagged is true only for the text true in any case; any other value gives false.
                this.currentUser.tagged = "true".equalsIgnoreCase(value);
            }
        }
    }

    @Override
    public final void run() {
        try {
            this.execute();
            return;
        }
        catch (Throwable throwable) {
            // Failures are logged with the request path and not rethrown.
            RemoteLogger.instance.logException(this.path, throwable);
            return;
        }
        finally {
            // onFinish runs after success and failure alike, with this request as both source and
            // data.
            this.listener.onFinish(this, this);
        }
    }
}
