/*
 * Sends the target message as a form body and parses the reply, collecting chat elements into a
 * list response. A ChatMessage is created at each chat start tag and filled from later values. At
 * the end tag it is appended and reported through onProgress with the running count. The gid value
 * is written back into the sent message's id. run executes the request and ends with onFinish
 * whether or not it threw.
 */
package unnamed;

import java.util.Vector;

/**
 * 
 * Posts a chat message to the server and reports the chat entries of the
 * response to the listener.
 */
public final class PostMessageTask extends ServerRequest implements Runnable {
	private ResultListener listener;
	private int lastId;
	private ChatMessage pendingMessage;
	private ChatMessage target;

	public PostMessageTask(ResultListener listener, ChatMessage msg, int lastId) {
		super("putmessage");
		this.listener = listener;
		this.target = msg;
		this.lastId = lastId;
	}

	/**
	 * The user token and message text are URL-encoded because they may hold reserved characters;
	 * the id fields are plain numbers.
	 */
	public final String buildBody() {
		return new StringBuffer().append("a_token=").append(Session.getAccessToken())
				.append("&uid=").append(Session.getUserId())
				.append("&ut=").append(TextUtil.urlEncode(Session.getUserToken()))
				.append("&lid=").append(lastId)
				.append("&u1id=").append(target.user1Id)
				.append("&u2id=").append(target.user2Id)
				.append("&m=").append(TextUtil.urlEncode(target.text)).toString();
	}

	public final void onStart() {
		// A fresh response and entry list exist before any parsing callback, so the handlers below
		// can add to them directly.
		this.response = new ListResponse();
		response.entries = new Vector();
	}
	
	public final void onStartTag(String name) {
		if(name.equalsIgnoreCase("chat")) {
			this.pendingMessage = new ChatMessage();
		}
	}

	public final void onEndTag(String name) {
		if(name.equalsIgnoreCase("chat")) {
			if(pendingMessage != null) {
				response.entries.addElement(pendingMessage);
				listener.onProgress(this, pendingMessage, response.entries.size());
			}
		}
	}

	public final void onValue(String name, String value) {
		// Values are trimmed first so that surrounding whitespace does not break number parsing.
		value = value.trim();

		if(name.equalsIgnoreCase("api_statuscode")) {
			response.status = value;
		} else if(name.equalsIgnoreCase("api_statusmessage")) {
			response.message = value;
		} else if(name.equalsIgnoreCase("totalpages")) {
			response.total = (Integer.parseInt(value));
		} else if(name.equalsIgnoreCase("totalrecords")) {
			// Parsed but not stored; a non-numeric value still throws NumberFormatException.
			Integer.parseInt(value);
		} else if(name.equalsIgnoreCase("gid")) {
			target.id = (Integer.parseInt(value));
		} else {
			// Values that matched no case above are used only while a chat element is pending.
			if(pendingMessage != null) {
				if(name.equalsIgnoreCase("id")) {
					pendingMessage.id = (Integer.parseInt(value));
				} else if(name.equalsIgnoreCase("username")) {
					pendingMessage.username = (value);
				} else if(name.equalsIgnoreCase("avatarid")) {
					pendingMessage.avatarId = (Integer.parseInt(value));
				} else if(name.equalsIgnoreCase("uid")) {
					Integer.parseInt(value);
				} else if(name.equalsIgnoreCase("text")) {
					pendingMessage.text = (value);
				} else if(name.equalsIgnoreCase("u1id")) {
					pendingMessage.user1Id = (Integer.parseInt(value));
				} else if(name.equalsIgnoreCase("u2id")) {
					pendingMessage.user2Id = (Integer.parseInt(value));
				} else if(name.equalsIgnoreCase("timestamp")) {
					pendingMessage.timestamp = (Long.parseLong(value));
				} else if(name.equalsIgnoreCase("threadid")) {
					// The thread id is not used.
				}
			}
		}
	}

	public final void run() {
		try {
			this.execute();
		} catch(Throwable ex) {
			// The request path labels the logged throwable.
			RemoteLogger.instance.logException(super.path, ex);
		} finally {
			listener.onFinish(this, this);
		}
	}
}
