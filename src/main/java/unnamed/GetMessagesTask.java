/*
 * Fetches the chat messages between two users, passing lastId along, and builds one ChatMessage
 * per "chat" element. Each message is added to the response and reported to the listener through
 * onProgress as soon as its closing tag is seen, so a list can grow while parsing goes on.
 * Top-level status, message and page total go into response. Per-message fields are stored only
 * once a chat element has started. The listener's onFinish is called exactly once at the end,
 * whether or not the request failed.
 */
package unnamed;

import java.util.Vector;

public final class GetMessagesTask extends ServerRequest implements Runnable 
{
	private ResultListener listener;
	public int lastId;
	
	/**
	 * Users whose conversation is requested 
	 */
    private int user1Id, user2Id;
	
	/**
	 * Buffer of values for the entry element we're currently parsing 
	 */
	private ChatMessage currentMessage;
	
	public GetMessagesTask(ResultListener listener, int user1Id, int user2Id, int lastId) {
		super("getmessages"); //$NON-NLS-1$
		
		this.listener = listener;
		this.user1Id  = user1Id;
		this.user2Id  = user2Id;
		this.lastId   = lastId;
	}
	
	public final String buildBody() {
    	StringBuffer body = new StringBuffer();
    	
		body.append("a_token=").append(Session.getAccessToken());
		body.append("&uid=").append(Session.getUserId());
		body.append("&ut=").append(TextUtil.urlEncode(Session.getUserToken()));	
		body.append("&u1id=").append(user1Id);
		body.append("&u2id=").append(user2Id);
		body.append("&lid=").append(lastId);
		
		return body.toString();
    }

	public final void onStart() {
		response = new ListResponse();
		response.entries = new Vector();
	}

	public final void onStartTag(String localName) 
	{
        if (localName.equalsIgnoreCase("chat")) {
        	// A fresh object per chat element, so fields from one message never carry into the
        	// next; the previous one was already added on its end tag.
        	currentMessage = new ChatMessage();
        }
	}
	
	public final void onEndTag(String localName) 
	{        
        if (localName.equalsIgnoreCase("chat")) 
        {
        	// Skips a closing chat tag seen before any opening one. The progress value is the
        	// running count, e.g. 3 after the third message.
        	if (currentMessage != null) {
        		response.entries.addElement(currentMessage);
        		listener.onProgress(this, 
        				currentMessage, 
        				response.entries.size());
        	}
        }
	}

	
	public final void onValue(String localName, String value) 
	{
        // Trimmed first so surrounding whitespace never reaches Integer.parseInt, Long.parseLong
        // or the stored strings.
        value = value.trim();   

        if (localName.equalsIgnoreCase("api_statuscode")) {
            response.status = value;
        }
        else if (localName.equalsIgnoreCase("api_statusmessage")) {
            response.message = value;
        }
        else if (localName.equalsIgnoreCase("totalpages")) {
            response.total = Integer.parseInt(value);
        }
        else if (localName.equalsIgnoreCase("totalrecords")) {
            // Parsed and discarded, so a non-numeric totalrecords still throws and ends the parse.
            Integer.parseInt(value);
        }
        else if (currentMessage != null) {
        	if (localName.equalsIgnoreCase("id")) {
        		currentMessage.id = Integer.parseInt(value);
        	}
        	else if (localName.equalsIgnoreCase("username")) {
        		currentMessage.username = value;
        	}
        	else if (localName.equalsIgnoreCase("avatarid")) {
        		currentMessage.avatarId = Integer.parseInt(value);
        	}
        	else if (localName.equalsIgnoreCase("uid")) {
        		// The uid value is parsed only for its check and not stored.
        		Integer.parseInt(value);
        	}
        	else if (localName.equalsIgnoreCase("text")) {
        		currentMessage.text = value;
        	}
        	else if (localName.equalsIgnoreCase("u1id")) {
        		currentMessage.user1Id = Integer.parseInt(value);
        	}
        	else if (localName.equalsIgnoreCase("u2id")) {
        		currentMessage.user2Id = Integer.parseInt(value);
        	}
        	else if (localName.equalsIgnoreCase("timestamp")) {
        		currentMessage.timestamp = Long.parseLong(value);
        	}
        	else if (localName.equalsIgnoreCase("threadid")) {
        		// thread id is not used
        	}
        }
	}
	
	public final void run() 
    {
    	try 
		{        
			execute();
		}
		catch (Throwable e) {
			RemoteLogger.instance.logException(path, e);
		}
		finally {
			// In finally, so the listener hears the end whether execute succeeded or threw; the
			// task is passed as both sources so the caller can read its response.
			listener.onFinish(this, this);
		}
    }    
}
