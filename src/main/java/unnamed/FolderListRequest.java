/*
 * Parses the server's folder list through tag callbacks. onStart installs an empty list, a folder
 * start tag opens a new FileItem, onValue fills either account totals in Session or fields of the
 * current folder, and a folder end tag appends it and reports progress. run executes the request
 * and then always notifies the listener.
 */
package unnamed;

import java.util.Vector;

public final class FolderListRequest extends ServerRequest implements Runnable
{
    private ResultListener listener;
    private FileItem currentFolder;
    
    public FolderListRequest(final ResultListener listener) {
        super("getfolderlist");
        this.listener = listener;
        this.cacheable = true;
    }
    
    @Override
    public final String buildBody() {
        // Only the user token is URL-encoded; the access token and user ID are inserted as they
        // are.
        return "a_token=" + Session.getAccessToken() + "&uid=" + Session.getUserId() + "&ut=" + TextUtil.urlEncode(Session.getUserToken());
    }
    
    /**
     * Replaces the response with a new ListResponse holding an empty entry vector, before any
     * folder entries are added.
     */
    @Override
    public final void onStart() {
        (super.response = new ListResponse()).entries = new Vector<FileItem>();
    }
    
    @Override
    public final void onStartTag(final String tag) {
        if (tag.equalsIgnoreCase("folder")) {
            this.currentFolder = new FileItem();
        }
    }
    
    @Override
    public final void onEndTag(final String tag) {
        if (tag.equalsIgnoreCase("folder") && this.currentFolder != null) {
            super.response.entries.addElement(this.currentFolder);
            // The third argument is the number of folders collected so far, for example 3 after
            // the third folder.
            this.listener.onProgress(this, this.currentFolder, super.response.entries.size());
        }
    }
    
    @Override
    public final void onValue(final String tag, final String text) {
        final String trim = text.trim();
        // Status and account tags are checked before the currentFolder test, so they are taken
        // from anywhere in the response.
        if (tag.equalsIgnoreCase("api_statuscode")) {
            super.response.status = trim;
            return;
        }
        if (tag.equalsIgnoreCase("api_statusmessage")) {
            super.response.message = trim;
            return;
        }
        if (tag.equalsIgnoreCase("maxstorage")) {
            // Numbers are parsed without a catch, so a malformed value throws
            // NumberFormatException out of onValue.
            Session.setMaxStorage(Long.parseLong(trim));
            return;
        }
        if (tag.equalsIgnoreCase("totalfiles")) {
            Session.setTotalFiles(Integer.parseInt(trim));
            return;
        }
        if (tag.equalsIgnoreCase("usedstorage")) {
            Session.setUsedStorage(Long.parseLong(trim));
            return;
        }
        if (tag.equalsIgnoreCase("avatarid")) {
            Session.setAvatarId(Integer.parseInt(trim));
            return;
        }
        // Folder fields are ignored until the first folder start tag has been seen.
        if (this.currentFolder == null) {
            return;
        }
        if (tag.equalsIgnoreCase("type")) {
            this.currentFolder.setCategory(Integer.parseInt(trim));
            // The name is the raw text for key "f." plus the category that setCategory stored; for
            // example, category 2 reads "f.2".
            this.currentFolder.fileName = TextResources.instance.getRawText("f." + this.currentFolder.category);
            return;
        }
        if (tag.equalsIgnoreCase("count")) {
            this.currentFolder.count = Integer.parseInt(trim);
            return;
        }
        if (tag.equalsIgnoreCase("size")) {
            this.currentFolder.fileSize = Long.parseLong(trim);
            return;
        }
        if (tag.equalsIgnoreCase("modified")) {
            this.currentFolder.timestamp = Long.parseLong(trim);
        }
    }
    
    @Override
    public final void run() {
        try {
            this.execute();
        } catch (Throwable t) {
            RemoteLogger.instance.logException(this.path, t);
        } finally {
            // Called whether execute returned or threw, with this request passed as both
            // arguments.
            this.listener.onFinish(this, this);
        }
    }
}
