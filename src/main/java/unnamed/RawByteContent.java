package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Wraps bytes already in memory so they can be passed where a FileDownload is expected.
 */
public final class RawByteContent extends FileDownload
{
	/**
	 * Wrap in-memory content so it can be handled like a downloadable file
	 * 
	 * @param content	bytes to hold
	 */
	public RawByteContent(byte[] content) {
		this.data = content;
	}

	/**
	 * Write raw content to the supplied output stream.
	 * 
	 * @param out		Stream object for writing byte content to
	 * @param listener	not used
	 */
	public final void download(OutputStream out, ResultListener listener) 
	throws IOException {
		// Writes the whole array in one call and never uses listener.
		out.write(this.data);
	}
}
