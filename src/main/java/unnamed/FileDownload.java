/*
 * Describes one file, held by the server or in local storage, and fetches its bytes. download
 * streams either from a local file URL or from the HTTP address built by buildUrl into a caller's
 * stream, and reports progress to a listener. loadIntoMemory uses it to fill data for files marked
 * inMemory. detectMimeType derives mimeType and category from the file name's extension, getIcon
 * maps category to an icon, and formatSize renders byte counts for display.
 */
package unnamed;

import com.galreza.midlet.Osm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

public class FileDownload
{
    /**
     * Ten bits set, so 1023.
     */
    public static final int        allFlags;
    /**
     * Read-buffer size for every download and the step for progress reports; UserProfileScreen
     * also passes it to ImageLoader.
     */
    public static int               bufferSize;
    static {
        allFlags = Integer.parseInt("1111111111", 2);
    }
    
    public int                      fileId;
    public String                   shareKey;
    public String                   fileName;
    public String                   folder;
    public String                   url;
    public long                     fileSize;
    public long                     timestamp;
    public String                   mimeType;
    public int                      flags;
    public int                      category;
    public String                   ownerKey;
    public int                      ownerId;
    public byte[]                   data;
    /**
     * When set, loadIntoMemory downloads the whole file into data.
     */
    public boolean                  inMemory;
    /**
     * Selects a file-system read of url instead of an HTTP request to buildUrl.
     */
    public boolean                  local = false;
    /**
     * download resets this to false at its start. Setting it during a download ends the loop after
     * the next read, and that chunk is not written.
     */
    public boolean                  cancelled;
    
    public final String getFullPath() {
        return TextUtil.defaultIfBlank(folder, fileName);
    }
    
    public void setCategory(int category) {
        this.category = category;
    }
    
    public boolean isCached() {
        return false;
    }
    
    /**
     * Does nothing unless inMemory is set; otherwise it replaces data and fileSize with the
     * downloaded bytes, with no progress listener.
     */
    public final void loadIntoMemory() throws IOException {
        ByteArrayOutputStream    output;
        
        if(inMemory) {
            output = new ByteArrayOutputStream();
            download(output, null);
            
            data = output.toByteArray();
            fileSize = data.length;
        }
    }
    
    public void download(OutputStream output, ResultListener listener) throws IOException {
        InputStream             input;
        int                     bytesRead;
        byte[]                  buffer;
        int                     totalRead;
        Connection              conn;
        
        totalRead = 0;
        conn = null;
        input = null;
        cancelled = false;
        
        try {
            if(local) {
                conn = (FileConnection)Connector.open(url, Connector.READ);
                input = ((FileConnection)conn).openInputStream();
            }
            else {
                conn = (HttpConnection)Connector.open(buildUrl(), Connector.READ);
                input = ((HttpConnection)conn).openInputStream();
            }
            
            buffer = new byte[bufferSize];
            
            while((bytesRead = input.read(buffer)) != -1 && !cancelled) {
                totalRead += bytesRead;
                output.write(buffer, 0, bytesRead);
                
                // Progress fires only when the running total is an exact multiple of bufferSize.
                // With 256, reads of 256 and 256 report at 256 and 512, but a short read of 100
                // moves the total off the boundary, and no report comes until it lines up again.
                if(totalRead % bufferSize == 0 && listener != null) {
                    listener.onProgress(this, this, totalRead);
                }
            }
        }
        catch(Throwable exception) {
            // Failures are logged under the "mobileFile" tag and not rethrown; output keeps
            // whatever bytes were written before the failure.
            RemoteLogger.instance.logTagged("mobileFile", "File write failure: " + fileName + ": " + url);
            RemoteLogger.instance.logException("mobileFile", exception);
        }
        finally {
            // Input and connection close in separate try blocks, so a failing input close still
            // closes the connection; errors from closing are ignored.
            try {
                if(input != null) {
                    input.close();
                }
            }
            catch(Exception exception) {
            }
            
            try {
                if(conn != null) {
                    conn.close();
                }
            }
            catch(Exception exception) {
            }
        }
    }
    
    /**
     * Picks the largest unit the size strictly exceeds and rounds up to two decimals. 1536 gives
     * "1.5KB", 1100 gives 1.0742 rounded up to "1.08KB", and exactly 1024 stays "1024.0b".
     */
    public static final String formatSize(long size) {
        double value;
        String suffix;
        
        if(size > (1073741824D)) {
            value = size / (1073741824D);
            suffix = "GB";
        }
        else if(size > (1048576D)) {
            value = size / (1048576D);
            suffix = "MB";
        }
        else if(size > 1024D) {
            value = size / 1024D;
            suffix = "KB";
        }
        else {
            value = size;
            suffix = "b";
        }
        
        return (Math.ceil(value * 100D) / 100D) + suffix;
    }
    
    // Category codes: 0 unknown, 1 video, 2 image, 4 plain text, 16 audio, 32 calendar, 64 contact
    public final void detectMimeType() {
        int     dot;
        
        // Takes the text after the last dot, lower-cased, so "Photo.JPG" looks up "jpg"; a null
        // name or a name with no dot leaves mimeType and category unchanged.
        if(fileName != null && (dot = fileName.lastIndexOf('.')) != -1) {
            mimeType = Osm.instance.mimeTypes.getMimeType(fileName.substring(dot + 1).toLowerCase());
            
            // An extension with no known type gets "unknown/unknown" and category 0.
            if(mimeType == null) {
                mimeType = "unknown/unknown";
                category = 0;
            }
            else {
                if(mimeType.startsWith("image")) {
                    category = 2;
                }
                else if(mimeType.startsWith("video")) {
                    category = 1;
                }
                else if(mimeType.startsWith("audio")) {
                    category = 16;
                }
                else if(mimeType.equals("text/plain")) {
                    category = 4;
                }
                else if(mimeType.equals("text/vcard")) {
                    category = 64;
                }
                else if(mimeType.equals("text/vcal")) {
                    category = 32;
                }
                else {
                    category = 0;
                }
            }
        }
    }
    
    /**
     * For id 7, name "a.txt" and 1536 bytes this gives "7:a.txt 1.5KB".
     */
    public String toString() {
        return (fileId + ":") + (fileName + " ") + formatSize(fileSize);
    }
    
    /**
     * detectMimeType never sets codes 8, 128 or 256; they arrive through setCategory or the public
     * field. Any other value, 0 included, gets the generic file icon.
     */
    public final Image getIcon() {
        switch (category) {
        
        case 1 : {
            return Icons.videoImage;
        }
        case 2 : {
            return Icons.imageImage;
        }
        case 4 : {
            return Icons.docImage;
        }
        case 8 : {
            return Icons.appImage;
        }
        case 16 : {
            return Icons.soundImage;
        }
        case 32 : {
            return Icons.eventImage;
        }
        case 64 : {
            return Icons.contactImage;
        }
        case 128 : {
            return Icons.fileAlt;
        }
        case 256 : {
            return Icons.docAlt;
        }
        default : {
            return Icons.fileImage;
        }
        }
    }
    
    /**
     * Joins nine parts with "/": the base URL, "fget", the file access key, the user id, the owner
     * key, the share key, fileId in binary, TextUtil.soundex of the name and the URL-encoded name.
     * fileId 5 becomes "101".
     */
    public final String buildUrl() {
        StringBuffer    urlBuilder;
        
        urlBuilder = new StringBuffer(Session.getBaseUrl());
        urlBuilder.append("/fget/");
        urlBuilder.append(Session.getFileAccessKey());
        urlBuilder.append("/");
        urlBuilder.append(Session.getUserId());
        urlBuilder.append("/");
        urlBuilder.append(ownerKey);
        urlBuilder.append("/");
        urlBuilder.append(shareKey);
        urlBuilder.append("/");
        urlBuilder.append(Integer.toBinaryString(fileId));
        urlBuilder.append("/");
        urlBuilder.append(TextUtil.soundex(fileName));
        urlBuilder.append("/");
        urlBuilder.append(TextUtil.urlEncode(fileName));
        return urlBuilder.toString();
    }
}
