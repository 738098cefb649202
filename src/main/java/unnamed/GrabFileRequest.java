/*
 * Server request "grabfile" for one file. It builds a form body from the session credentials and
 * the file's name, share key and owner key. From the reply it keeps only the status code and
 * status message, stored in a fresh ListResponse.
 */
package unnamed;

public final class GrabFileRequest extends ServerRequest
  {
    private FileDownload file;

    public GrabFileRequest(ResultListener pListener, FileDownload pFile)
      {
        super("grabfile");
        this.file = pFile;
      }

    public final java.lang.String buildBody()
      {
        // File name, share key and user token are URL-encoded; the access token, user id and
        // ownerKey are appended as they are.
        return new StringBuffer().append("a_token=").append(Session.getAccessToken()).append("&uid=").append(Session.getUserId()).append("&ut=").append(TextUtil.urlEncode(Session.getUserToken())).append("&filename=").append(TextUtil.urlEncode(this.file.fileName)).append("&fileid=").append(TextUtil.urlEncode(this.file.shareKey)).append("&magic=").append(this.file.ownerKey).toString();
      }

    public final void onStart()
      {
        // onStart makes a new response on each run, so nothing carries over; entries stays empty
        // because no file tags are handled here.
        this.response = new ListResponse();
        this.response.entries = new java.util.Vector();
      }

    public final void onStartTag(java.lang.String tag)
      {
      }

    public final void onEndTag(java.lang.String tag)
      {
      }

    public final void onValue(java.lang.String tag, java.lang.String value)
      {
        // Values are trimmed before they are stored; any other tag is ignored.
        java.lang.String text = value.trim();
        if (tag.equalsIgnoreCase("api_statuscode"))
          this.response.status = text;
        else if (tag.equalsIgnoreCase("api_statusmessage"))
          this.response.message = text;
      }
  }
