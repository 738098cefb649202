/*
 * Sends a delete request for one file, identified by its share key, and reads only the status,
 * message and an optional avatar id from the reply. On an "OK" status it clears the shared image
 * cache and removes the entry from the owning files screen. The server's message is shown whatever
 * the status. Errors are logged and shown, and the owner screen is switched back in every case.
 */
package unnamed;

import com.galreza.midlet.Osm;

import java.util.Vector;

public final class DeleteFileTask extends ServerRequest implements Runnable 
{	
	private FilesScreen owner;
	private FileDownload fileInfo;
	
	public DeleteFileTask(FilesScreen owner, 
			FileDownload fileToDelete) 
	{
		super("deletefile"); //$NON-NLS-1$
		
		fileInfo = fileToDelete;
		this.owner = owner;
	}

	public final String buildBody() {			
    	StringBuffer body = new StringBuffer();
    	
		body.append("a_token=").append(Session.getAccessToken());
		body.append("&uid=").append(Session.getUserId());
		body.append("&ut=").append(TextUtil.urlEncode(Session.getUserToken()));	
		// The file is named by its shareKey, not by a numeric id.
		body.append("&fileid=").append(fileInfo.shareKey);
		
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
        value = value.trim();   

        if (localName.equalsIgnoreCase("api_statuscode")) {
            response.status = value;
        }
        else if (localName.equalsIgnoreCase("api_statusmessage")) {
            response.message = value;
        }
        else if (localName.equalsIgnoreCase("avatarid")) {
        	// A reply carrying avatarid also updates the session avatar; a non-numeric value
        	// throws NumberFormatException out of onValue.
        	Session.setAvatarId(Integer.parseInt(value));
        }
	}
		
	public final void run() 
    {
    	try 
		{        
			execute();		
			// Shown before the status check, so failure messages reach the user too; it is null
			// when the reply had no status message.
			owner.showMessage(response.message);
						
			// The constant goes first so a reply with no status code (null) just skips the
			// removal.
			if ("OK".equals(response.status)) {
				// The whole shared image cache is dropped, not only this file's image.
				Osm.instance.imageCache.clear();
				owner.removeEntry(this.fileInfo);
			}
		}
		catch (Throwable e) {
			RemoteLogger.instance.logException(path, e);
			owner.showError(e);
		}
		finally {
			// Runs whether execute succeeded or threw, so the user always returns to the owner
			// screen.
			AdScreen.instance.switchCanvas(owner, true);
		}
    }
}
