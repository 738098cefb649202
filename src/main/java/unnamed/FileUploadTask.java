package unnamed;

import com.galreza.midlet.Osm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class FileUploadTask extends ServerRequest {

	public String location;
	public String redirect;

	public FileDownload file;
	public ResultListener listener;

	public FileUploadTask(ResultListener listener) {
		super("uploadfile");
		this.listener = listener;

	}

	public final void onStartTag(String tagName) {

	}

	public final void onEndTag(String tagName) {

	}

	public final void onValue(String elementName, String value) {

	}

	/**
	 * The multipart body is written straight to the connection in execute, so no text body is
	 * built.
	 */
	public final String buildBody() {
		return null;
	}

	public final void onStart() {
		response = new DefaultApiResult();
		response.entries = new Vector();
	}

	/**
	 * One multipart part is a delimiter line, a header, a blank line, the value, then CRLF.
	 * Strings go through getBytes, so the platform default encoding applies and a null value
	 * throws.
	 */
	public final void writeField(OutputStream out, String boundary, String name,
			String value) throws IOException {
		out.write("--".getBytes());
		out.write(boundary.getBytes());
		out.write("\r\n".getBytes());
		out.write("Content-Disposition: form-data; name=\"".getBytes());
		out.write(name.getBytes());
		out.write("\"\r\n\r\n".getBytes());
		out.write(value.getBytes());
		out.write("\r\n".getBytes());
	}

	public final void writeFile(OutputStream out, String boundary, String name,
							 String contentType, FileDownload file) throws IOException {
		out.write("--".getBytes());
		out.write(boundary.getBytes());
		out.write("\r\n".getBytes());
		out.write("Content-Disposition: form-data; name=\"".getBytes());
		out.write(name.getBytes());
		out.write("\"; filename=\"".getBytes());
		out.write(file.fileName.getBytes());
		out.write("\"".getBytes());
		out.write("\r\n".getBytes());
		if (contentType != null) {
			out.write("Content-Type: ".getBytes());
			out.write(contentType.getBytes());
			out.write("\r\n".getBytes());
		}
		out.write("\r\n".getBytes());
		// File content is streamed between the part header and its closing CRLF, and listener
		// receives the progress.
		file.download(out, listener);

		out.write("\r\n".getBytes());
	}

	public void execute() throws WrappedException {
		onStart();

		HttpConnection connection = null;
		InputStream is = null;
		OutputStream os = null;

		try {
			// Identifier used as a boundary string when this application posts
			// form data to the server.
			String boundaryString = "--------------------"
					+ Long.toString(System.currentTimeMillis(), 16);

			// Content-Type header must be set to "multipart/form-data; boundary="
			// and the boundary string
			// Get a connection ready to POST to the middle-tier
			connection = (HttpConnection) Connector.open(buildUrl(),Connector.READ_WRITE);
			connection.setRequestMethod(HttpConnection.POST);
			connection.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundaryString);
			// Open a data output stream on the connection for the HTTP body.
			os = connection.openDataOutputStream();

			writeField(os, boundaryString, "location", location);
			writeField(os, boundaryString, "redirect", redirect);
			writeFile(os, boundaryString, "file", null, file);
			// The boundary followed by two dashes ends the body.
			os.write("--".getBytes());
			os.write(boundaryString.getBytes());
			os.write("--".getBytes());
			os.write("\r\n".getBytes());

			// The request body must be complete before the reply stream is opened.
			os.close();
			os = null;

			int code = connection.getResponseCode();
			if (code != HttpConnection.HTTP_OK) {
				throw new IOException("HTTP ERR: " + code + " " + connection.getResponseMessage());
			}
			is = connection.openInputStream();
			// Reply content is read and discarded, and status is OK once the server answered 200.
			response.status = "OK";
			byte buf[] = new byte[1024];
			while (is.read(buf) != -1) {
			}
			Sizes.uploadCount++;
			Osm.instance.imageCache.clear() ;
		} catch (Exception e) {
			// Every failure reaches the caller as WrappedException, and the finally still closes
			// the streams and connection.
			throw new WrappedException(e, e.getMessage());
		} catch (Throwable t) {
			throw new WrappedException(t, t.getMessage());
		} finally {
			try {
				if (os != null)
					os.close();
			} catch (Exception e) {
			}
			try {
				if (is != null)
					is.close();
			} catch (Exception e) {
			}
			try {
				if (connection != null)
					connection.close();
			} catch (Exception e) {
			}
		}
	}

	public String buildUrl() {
		return Session.getBaseUrl() + "/fput/" + Session.getFileAccessKey();
	}

}
