/*
 * Turns a PIM calendar event into file content. setEvent marks the entry as held in memory.
 * download writes the cached data bytes if present. Otherwise it serializes the event as UTF-8 in
 * the first serial format the device lists for event lists.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.pim.Event;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;

public final class EventFile extends FileDownload {
  private Event event;

  public void setEvent(Event event) {
    this.event = event;
    inMemory = true;
  }

  public void download(final OutputStream output, final ResultListener listener) throws IOException {
    if (data == null) {
      try {
        if (listener != null) {
          listener.onProgress(this, this, 0);
        }
        final String[] formats = PIM.getInstance().supportedSerialFormats(PIM.EVENT_LIST);
        PIM.getInstance().toSerialFormat(event, output, "UTF-8", formats[0]);
      } catch (PIMException e) {
        RemoteLogger.instance.logTagged("eventFile", "Event write failure: " + fileName + ": " + event);
        RemoteLogger.instance.logException("eventFile", e);
        // After logging, the PIMException is rethrown as an IOException, the exception download
        // declares.
        throw new IOException(e.getMessage());
      }
    } else {
      output.write(data);
    }
  }
}
