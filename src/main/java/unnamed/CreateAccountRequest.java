/*
 * Sends the current access token and a chosen username to the createaccountv2 endpoint and copies
 * the account fields of the reply into Session. The ServerRequest base drives the parse through
 * onStart and onValue. Only the status code and message go into response; the token, user id,
 * name, password and storage figures are stored straight into Session. run reports to the listener
 * through onFinish whether or not execute failed.
 */
package unnamed;

import java.util.Vector;

public class CreateAccountRequest extends ServerRequest implements Runnable {
    private ResultListener  listener;
    /**
     * Must be set before execute; buildBody URL-encodes it.
     */
    public String           username;
    
    public CreateAccountRequest(ResultListener listener) {
        super("createaccountv2");
        
        this.listener = listener;
    }
    
    public String buildBody() {
        return "a_token=" + Session.getAccessToken() + "&username=" + TextUtil.urlEncode(username);
    }
    
    public void onStart() {
        response = new ListResponse();
        response.entries = new Vector();
    }
    
    public void onStartTag(String name) {
    }
    
    public void onEndTag(String name) {
    }
    
    /**
     * Names match without regard to case, values are trimmed, and unknown names are ignored. A
     * numeric field that does not parse throws NumberFormatException out of onValue.
     */
    public void onValue(String name, String value) {
        String  text;
        
        text = value.trim();
        
        if(name.equalsIgnoreCase("api_statuscode")) {
            response.status = text;
        }
        else if(name.equalsIgnoreCase("api_statusmessage")) {
            response.message = text;
        }
        else if(name.equalsIgnoreCase("usertoken")) {
            Session.setUserToken(text);
        }
        else if(name.equalsIgnoreCase("maxstorage")) {
            Session.setMaxStorage(Long.parseLong(text));
        }
        else if(name.equalsIgnoreCase("totalfiles")) {
            Session.setTotalFiles(Integer.parseInt(text));
        }
        else if(name.equalsIgnoreCase("usedstorage")) {
            Session.setUsedStorage(Long.parseLong(text));
        }
        else if(name.equalsIgnoreCase("userid")) {
            Session.setUserId(text);
        }
        else if(name.equalsIgnoreCase("username")) {
            Session.setUsername(text);
        }
        else if(name.equalsIgnoreCase("password")) {
            Session.setPassword(text);
        }
    }
    
    public void run() {
        try {
            execute();
        }
        catch(Throwable exception) {
            // Failures are logged under the request path and not rethrown; the listener gets this
            // request as both sender and result.
            RemoteLogger.instance.logException(path, exception);
        }
        finally {
            listener.onFinish(this, this);
        }
    }
}
