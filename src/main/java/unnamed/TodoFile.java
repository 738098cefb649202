/*
 * Turns a PIM to-do item into file content. setTodo marks the entry as held in memory. download
 * writes the cached data bytes if present. Otherwise it serializes the item as UTF-8 in the first
 * serial format the device lists for to-do lists.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.ToDo;

public final class TodoFile extends FileDownload {
  private ToDo todo;

  public void setTodo(ToDo todo) {
    this.todo = todo;
    inMemory = true;
  }

  public void download(final OutputStream output, final ResultListener listener) throws IOException {
    if (data == null) {
      try {
        if (listener != null) {
          listener.onProgress(this, this, 0);
        }
        final String[] formats = PIM.getInstance().supportedSerialFormats(PIM.TODO_LIST);
        PIM.getInstance().toSerialFormat(todo, output, "UTF-8", formats[0]);
      } catch (PIMException e) {
        RemoteLogger.instance.logTagged("todoFile", "ToDo write failure: " + fileName + ": " + todo);
        RemoteLogger.instance.logException("todoFile", e);
        // After logging, the PIMException is rethrown as an IOException, the exception download
        // declares.
        throw new IOException(e.getMessage());
      }
    } else {
      output.write(data);
    }
  }
}
