package unnamed;

import java.util.Vector;

/**
 * Requests one page of files. Each parsed file is added to response.entries and passed to
 * onProgress, then onFinish runs once.
 */
public final class GetFileListTask extends ServerRequest implements Runnable 
{
	private ResultListener listener;
	public int pageNumber;
	private int pageSize;
	
	/**
	 * Filter options which control which kinds of user 
	 * content to retrieve
	 */
	public int fileType;
	
	/**
	 * Buffer of values for the entry element we're currently parsing 
	 */
	private FileDownload currentFile;
	
	/**
	 * Construct a task for requesting a list of files
	 * 
	 * @param listener   callback inteface
	 * @param type       content categories to return
	 * @param pageNumber paging offset for results
	 * @param pageSize   number of results to get
	 */
	public GetFileListTask(ResultListener listener, 
			int type, int pageNumber, int pageSize) {
		super("getfilelist"); //$NON-NLS-1$
		
		this.listener     = listener;
		this.pageNumber   = pageNumber;
		this.pageSize     = pageSize;	
		this.fileType     = type;
		
		// results of this request may be cached
		cacheable = true;
	}
	
	/**
	 * Get the number of result pages reported by the server  
	 * 
	 * @return number of pages
	 */
    public final int getTotalPages() {
        // Valid only once execute() has reached onStart, since response is created there.
        return response.total;
    }

    /**
     * Get whether or not there's another page of results on the server
     * 
     * @return   true if there are more results remaining
     */
    public final boolean hasNextPage()
    {
        // Pages count from 0, so with a total of 3 there is a next page for pageNumber 0 and 1 but
        // not for 2.
        if (response.total > pageNumber + 1) {
            return true;
        }

        return false;
    }

    /**
     * Get whether or not we're on a position in a list of results 
     * other than the first one
     * 
     * @return   true if this task is not for the first page
     */
    public final boolean hasPreviousPage()
    {
        if (pageNumber > 0) {
            return true;
        }

        return false;
    }

    /**
     * Advance the result offset by one page's worth of entries 
     */
    public final void nextPage() {
        // No upper bound is applied here; hasNextPage() tells whether the server has that page.
        pageNumber++;
    }

    /**
     * Take one page back through the entries-returned index
     */
    public final void previousPage() {
        // Clamped at 0, so going back from page 0 stays on 0.
        pageNumber = Math.max(pageNumber - 1, 0);
    }
	
	public final String buildBody() {			
    	StringBuffer body = new StringBuffer();
    	
		body.append("a_token=").append(Session.getAccessToken());
		body.append("&uid=").append(Session.getUserId());
		body.append("&ut=").append(TextUtil.urlEncode(Session.getUserToken()));	
		body.append("&type=").append(fileType);
		body.append("&pn=").append(pageNumber);
		body.append("&pageSize=").append(pageSize);
		
		return body.toString();
	}

	public final void onStart() {
		response = new ListResponse();
		response.entries = new Vector();
	}

	public final void onStartTag(String localName) {
        if (localName.equalsIgnoreCase("file")) {
        	currentFile = new FileDownload();
        }
	}
	
	public final void onEndTag(String localName) {        
        // A file is complete when its element ends. Without a started file nothing is added.
        if (localName.equalsIgnoreCase("file") && currentFile != null) {
        	response.entries.addElement(currentFile);
        	
        	// The count passed includes this file, so it is 1 for the first.
        	listener.onProgress(this, currentFile, 
        			response.entries.size());
        }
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
        else if (localName.equalsIgnoreCase("totalpages")) {
            response.total = Integer.parseInt(value);
        }
        else if (localName.equalsIgnoreCase("totalrecords")) {
            // The parsed count is dropped, but a non-numeric value still throws
            // NumberFormatException.
            Integer.parseInt(value);
        }
        else if (localName.equalsIgnoreCase("pagenumber")) {
            // The server's page number and size overwrite the requested ones, so paging continues
            // from what was returned.
            pageNumber = Integer.parseInt(value);
        }
        else if (localName.equalsIgnoreCase("pagesize")) {
            pageSize = Integer.parseInt(value);
        }
        else if (currentFile != null) {
        	if (localName.equalsIgnoreCase("name")) {
        		currentFile.fileName = value;
        	}
        	else if (localName.equalsIgnoreCase("displayname")) {
        		currentFile.folder = value;
        	}
        	else if (localName.equalsIgnoreCase("mimetype")) {
        		currentFile.mimeType  = value;
        	}
        	else if (localName.equalsIgnoreCase("type")) {
        		currentFile.setCategory(Integer.parseInt(value));
        	}
        	else if (localName.equalsIgnoreCase("id")) {
        		currentFile.fileId  = Integer.parseInt(value);
        	}
        	else if (localName.equalsIgnoreCase("downloaded")) {
        		Integer.parseInt(value);
        	}
        	else if (localName.equalsIgnoreCase("sharing")) {
        		currentFile.flags = Integer.parseInt(value);
        	}
        	else if (localName.equalsIgnoreCase("size")) {
        		currentFile.fileSize = Long.parseLong(value);
        	}
        	else if (localName.equalsIgnoreCase("accessed")) {
        		Long.parseLong(value);
        	}        	
        	else if (localName.equalsIgnoreCase("created")) {
        		Long.parseLong(value);
        	}        	
        	else if (localName.equalsIgnoreCase("modified")) {
        		currentFile.timestamp  = Long.parseLong(value);
        	}
        	else if (localName.equalsIgnoreCase("obfuscatedid")) {
        		currentFile.shareKey = value;
        	}
        	else if (localName.equalsIgnoreCase("magic")) {
        		currentFile.ownerKey = value;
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
			// In finally, so onFinish arrives after success and failure alike.
			listener.onFinish(this, this);
		}
    }    
}
