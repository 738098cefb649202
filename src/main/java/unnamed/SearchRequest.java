/*
 * Paged "findfiles" server search by keyword. buildBody sends the session credentials, keyword,
 * page, page size, media-type mask, the others flag and three search options taken from settings.
 * Parsing fills a ListResponse with status and total pages, plus one FileDownload per file
 * element, and each finished file is reported to the listener through onProgress. run executes the
 * request, logs any failure and always calls onFinish. nextPage and previousPage change the page
 * for a later run.
 */
package unnamed;

import com.galreza.midlet.Osm;

public final class SearchRequest extends ServerRequest implements Runnable
  {
    private ResultListener listener;
    private FileDownload currentFile;
    public int page;
    private int pageSize;
    public java.lang.String keyword;
    public boolean others;
    /**
     * Media-type mask sent as "type"; defaults to FileDownload.allFlags.
     */
    public int mediaType = FileDownload.allFlags;

    public SearchRequest(ResultListener listener, java.lang.String keyword, int page, int pageSize)
      {
        super("findfiles");
        this.listener = listener;
        this.page = page;
        this.pageSize = pageSize;
        this.keyword = keyword;
      }

    public final int getTotalPages()
      {
        // Total pages as set from the "totalpages" tag of the last parsed reply.
        return this.response.total;
      }

    public final boolean hasMorePages()
      {
        // Pages are zero-based: with a total of 3, page 1 has more (3 > 2) but page 2 does not.
        if (this.response.total > this.page + 1)
          return true;
        return false;
      }

    public final boolean hasPreviousPage()
      {
        if (this.page > 0)
          return true;
        return false;
      }

    public final void nextPage()
      {
        ++this.page;
      }

    public final void previousPage()
      {
        // Never goes below 0.
        this.page = java.lang.Math.max(this.page - 1, 0);
      }

    public final java.lang.String buildBody()
      {
        // The three option flags come from settings with defaults true, true and false, and are
        // appended after the main fields.
        StringBuffer buffer = new StringBuffer("&yahoo=").append(Osm.instance.settings.getBoolean("search.yahoo", true)).append("&wikipedia=").append(Osm.instance.settings.getBoolean("search.wiki", true)).append("&adult=").append(Osm.instance.settings.getBoolean("search.adult", false));
        // Keyword and user token are URL-encoded; the booleans appear as "true" or "false".
        return new StringBuffer().append("a_token=").append(Session.getAccessToken()).append("&uid=").append(Session.getUserId()).append("&ut=").append(TextUtil.urlEncode(Session.getUserToken())).append("&keyword=").append(TextUtil.urlEncode(keyword)).append("&pn=").append(this.page).append("&pageSize=").append(this.pageSize).append("&type=").append(this.mediaType).append("&others=").append(this.others).append(buffer.toString()).toString();
      }

    public final void onStart()
      {
        this.response = new ListResponse();
        this.response.entries = new java.util.Vector();
      }

    public final void onStartTag(java.lang.String tag)
      {
        // A new FileDownload starts at each opening file tag.
        if (tag.equalsIgnoreCase("file"))
          this.currentFile = new FileDownload();
      }

    public final void onEndTag(java.lang.String tag)
      {
        // At the closing file tag the entry is stored and the listener gets the running count as
        // progress, e.g. 3 for the third file.
        if (tag.equalsIgnoreCase("file"))
          if (this.currentFile != null)
            {
              this.response.entries.addElement(this.currentFile);
              this.listener.onProgress(this, this.currentFile, this.response.entries.size());
            }
      }

    public final void onValue(java.lang.String tag, java.lang.String value)
      {
        java.lang.String text = value.trim();
        if (tag.equalsIgnoreCase("api_statuscode"))
          {
            this.response.status = text;
            return;
          }
        if (tag.equalsIgnoreCase("api_statusmessage"))
          {
            this.response.message = text;
            return;
          }
        if (tag.equalsIgnoreCase("totalpages"))
          {
            // A non-numeric value makes parseInt throw NumberFormatException.
            this.response.total = java.lang.Integer.parseInt(text);
            return;
          }
        if (tag.equalsIgnoreCase("totalrecords"))
          java.lang.Integer.parseInt(text);
        else if (tag.equalsIgnoreCase("pagenumber"))
          this.page = java.lang.Integer.parseInt(text);
        else if (tag.equalsIgnoreCase("pagesize"))
          this.pageSize = java.lang.Integer.parseInt(text);
        else if (this.currentFile != null)
          if (tag.equalsIgnoreCase("name"))
            this.currentFile.fileName = text;
          else if (tag.equalsIgnoreCase("displayname"))
            this.currentFile.folder = text;
          else if (tag.equalsIgnoreCase("mimetype"))
            this.currentFile.mimeType = text;
          else if (tag.equalsIgnoreCase("type"))
            this.currentFile.setCategory(java.lang.Integer.parseInt(text));
          else if (tag.equalsIgnoreCase("id"))
            this.currentFile.fileId = java.lang.Integer.parseInt(text);
          else if (tag.equalsIgnoreCase("downloaded"))
            java.lang.Integer.parseInt(text);
          else if (tag.equalsIgnoreCase("sharing"))
            this.currentFile.flags = java.lang.Integer.parseInt(text);
          else if (tag.equalsIgnoreCase("size"))
            this.currentFile.fileSize = java.lang.Long.parseLong(text);
          else if (tag.equalsIgnoreCase("accessed"))
            java.lang.Long.parseLong(text);
          else if (tag.equalsIgnoreCase("created"))
            java.lang.Long.parseLong(text);
          else if (tag.equalsIgnoreCase("modified"))
            this.currentFile.timestamp = java.lang.Long.parseLong(text);
          else if (tag.equalsIgnoreCase("obfuscatedid"))
            this.currentFile.shareKey = text;
          else if (tag.equalsIgnoreCase("magic"))
            this.currentFile.ownerKey = text;
      }

    public final void run()
      {
        try
          {
            execute();
          }
        catch (java.lang.Throwable e)
          {
            // The failure is logged under the request path; the finally block still runs, so the
            // listener gets onFinish after success and after failure alike.
            RemoteLogger.instance.logException(this.path, e);
            return;
          }
        finally
          {
            this.listener.onFinish(this, this);
          }
      }
  }
