/*
 * Asks the server's getapitoken call for an access token, posting the client id URL-encoded as the
 * password field. The parser callbacks fill status and message on a fresh ListResponse and hand
 * the token to Session. run executes the request on its own thread.
 */
package unnamed;

import java.util.Vector;

public final class TokenRequest extends ServerRequest implements Runnable {
  private ResultListener callback;

  public TokenRequest(final ResultListener callback) {
    super("getapitoken");
    this.callback = callback;
  }

  public String buildBody() {
    return "password=" + TextUtil.urlEncode(Session.getClientId());
  }

  /**
   * A new response is created per run, so values from an earlier request are not carried over.
   */
  public void onStart() {
    response = new ListResponse();
    response.entries = new Vector();
  }

  public void onStartTag(final String tagName) {
  }

  public void onEndTag(final String tagName) {
  }

  public void onValue(final String tagName, final String value) {
    final String trimmed = value.trim();
    if (tagName.equalsIgnoreCase("api_statuscode")) {
      response.status = trimmed;
    } else if (tagName.equalsIgnoreCase("api_statusmessage")) {
      response.message = trimmed;
    } else if (tagName.equalsIgnoreCase("token")) {
      Session.setAccessToken(trimmed);
    }
  }

  public void run() {
    try {
      execute();
    } catch (Throwable e) {
      RemoteLogger.instance.logException(path, e);
    } finally {
      // Called whether execute succeeded or threw, so the caller always learns the request is
      // over.
      callback.onFinish(this, this);
    }
  }
}
