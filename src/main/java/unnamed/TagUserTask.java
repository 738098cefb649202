/*
 * Sends a request that tags a friend with a relation in a namespace, and reads only the reply's
 * status code and message. On an "OK" status it clears the shared image cache. The listener is
 * told of the end in every case, after any error has been logged.
 */
package unnamed;

import java.util.Vector;

public class TagUserTask extends ServerRequest implements Runnable 
{
	private ResultListener listener;
	private String namespace;
	private String relation;
	/**
	 * Only the friend's id is sent.
	 */
	private ResultItem friend;
	
	public TagUserTask(ResultListener listener, ResultItem friend, String relation, String namespace) {
		super("taguser"); //$NON-NLS-1$
		
		this.relation    = relation;
		this.namespace   = namespace;	
		this.friend      = friend;
		this.listener    = listener;
	}

	public final String buildBody() {			
    	StringBuffer body = new StringBuffer();
    	
		body.append("a_token=").append(Session.getAccessToken());
		body.append("&uid=").append(Session.getUserId());
		body.append("&ut=").append(TextUtil.urlEncode(Session.getUserToken()));	
		body.append("&friendid=").append(friend.id);
		// Relation and namespace are appended as given, without the urlEncode used for the user
		// token, so they must already be valid in a form body.
		body.append("&relm=").append(relation);
		body.append("&namespace=").append(namespace);
		
		return body.toString();
	}

	public final void onStart() {
		response = new ListResponse();
		response.entries = new Vector();
	}

	public final void onStartTag(String localName) {
	}
	
	public final void onEndTag(String localName) {        
	}

	public final void onValue(String localName, String value) 
	{
        // Trimmed so a padded status code still matches "OK" in run.
        value = value.trim();   

        if (localName.equalsIgnoreCase("api_statuscode")) {
            response.status = value;
        }
        else if (localName.equalsIgnoreCase("api_statusmessage")) {
            response.message = value;
        }
	}
		
	public final void run() 
    {
    	try 
		{        
			execute();			
			// The cached user list carries the old tag.
			if ("OK".equals(response.status)) {
				com.galreza.midlet.Osm.instance.imageCache.clear();
			}
		}
		catch (Throwable e) {
			RemoteLogger.instance.logException(path, e);
		}
		finally {
			// In finally, so the listener hears the end exactly once, even when execute threw.
			listener.onFinish(this, this);
		}
    }
}
