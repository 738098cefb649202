/*
 * Collects log lines and posts them in batches to an HTTP endpoint from its own thread. logLine
 * prints each line and forwards it to an optional listener. Unless maxLines is -1, it also buffers
 * the line with a timestamp and releases signal once the buffer holds more than maxLines. run
 * repeatedly acquires signal and calls flushLines, which sends the buffered lines in one POST.
 * logTagged, logException and logThrowable only format text for logLine.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class RemoteLogger implements Runnable {

    // <editor-fold defaultstate="collapsed" desc="Fields">
    public static RemoteLogger instance;    
    private int maxLines;
    private String clientName;
    /**
     * Read once when the class loads and combined with sequence in each SEQN tag. For example, day
     * 5 with sequence 0 and then 1 gives "SEQN: 5.0" and "SEQN: 5.1".
     */
    private static int day = Calendar.getInstance().get(Calendar.DATE);
    private int sessionId = 1;
    /**
     * Static and never reset here, so numbering continues across flushes and across instances.
     */
    private static int sequence = 0;
    private String token;
    private String baseUrl;
    private Semaphore signal = new Semaphore(0);
    private Vector logLines = new Vector();
    private Thread worker = null;
    private boolean flushing = false;
    public ResultListener listener;
    //</editor-fold>    

    // <editor-fold defaultstate="collapsed" desc="Constructor">
    public RemoteLogger(int maxLines, String clientName, String baseUrl, String token) {
        this.maxLines = maxLines;
        this.clientName = clientName;
        this.token = token;
        this.baseUrl = baseUrl;
        // The fields are set before the thread starts, so run sees them from its first pass.
        worker = new Thread(this);
        worker.start();
    }//</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="logException(String logTag, Throwable x)">
    public final void logException(String logTag, Throwable x) {
        x.printStackTrace();
        logTagged(logTag, x + ": " + x.getClass().getName() + ": " + x.getMessage());
    }//</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="logTagged(String logTag, String line)">
    public final void logTagged(String logTag, String line) {
        logLine(logTag + ": " + line);
    }//</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="clearLines()">
    public final void clearLines() {
        logLines.removeAllElements();
    }//</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="logThrowable(Throwable x)">
    public final void logThrowable(Throwable x) {
        x.printStackTrace();
        logLine(x.getClass().getName() + " " + x.getMessage());
    }//</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="logLine(String data) + run() + flushLines()">
    public final void logLine(String data) {
        System.out.println(data);
        if (listener != null) {
            listener.onProgress(this, data, 0);
        }
        // With maxLines -1 nothing is buffered, so lines reach only the console and the listener.
        // With maxLines 10, the eleventh line releases signal, and so does every later line while
        // the buffer stays above 10.
        if (maxLines != -1) {
            logLines.addElement(new TimedMessage(data));
            if (logLines.size() > maxLines) {
                signal.release();
            }
        }
    }

    public final void run() {
        while (worker != null) {
            signal.acquire();
            if (!flushing) {
                // The flag is cleared in finally, so a throw out of flushLines does not block
                // later flushes.
                flushing = true;
                try {
                    flushLines();
                } finally {
                    flushing = false;
                }
            }
        }
    }

    /**
     * count is read once, so lines added while sending stay for the next flush. Lines are taken off
     * the buffer as they are written, so a failed request drops them rather than resending them.
     */
    public final void flushLines() {
        int count;
        if ((count = logLines.size()) > 0) {
            HttpConnection connection = null;
            DataInputStream reader = null;
            DataOutputStream writer = null;
            String fullUrl = this.baseUrl + "/applog";
            try {

                // Body layout is the session id as a long, the token, the client name and the line
                // count, then for each line its timestamp, a SEQN tag and the text, all in
                // DataOutputStream form.
                connection = (HttpConnection) Connector.open(fullUrl, Connector.READ_WRITE);
                connection.setRequestMethod(HttpConnection.POST);

                writer = connection.openDataOutputStream();

                writer.writeLong(this.sessionId);
                writer.writeUTF(this.token);
                writer.writeUTF(this.clientName);
                writer.writeInt(count);

                for (int i = 0; i < count; ++i) {
                    TimedMessage msg = (TimedMessage) logLines.firstElement();
                    logLines.removeElement(msg);
                    writer.writeLong(msg.timestamp);
                    writer.writeUTF("SEQN: " + day + "." + sequence++);
                    writer.writeUTF(msg.text);
                }
                writer.flush();
                reader = connection.openDataInputStream();
                // Opening the input stream and reading one int completes the exchange; the value
                // is not used.
                reader.readInt();
            } catch (Throwable e) {
                // Errors are printed and not rethrown, so run keeps looping.
                e.printStackTrace();
            } finally {
                // Each close is tried on its own, so one failing close does not skip the others.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                    }
                }
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (Exception e) {
                    }
                }
                if (connection != null) {
                    try {
                        connection.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }//</editor-fold>    
}
