/*
 * Sends one request and feeds its XML reply to the handler methods. execute() runs onStart(), then
 * either replays cached reply bytes or calls post(), and passes the bytes to parse(). post()
 * writes the UTF-8 body, requires HTTP 200 and reads the whole reply into memory. parse() walks
 * the XML events until the document ends or cancel() is called. IO and XML failures reach the
 * caller as WrappedException.
 */
package unnamed;

import com.galreza.midlet.Osm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One server call: buildBody() is posted form-encoded to base URL + "/" + path and the XML reply
 * goes to the XmlHandler methods. onStart() creates the response before anything is sent.
 */
public abstract class ServerRequest implements XmlHandler {

    public String path;

    public ListResponse response;

    /**
     * A cacheable request keeps an OK reply in Osm.instance.imageCache under its path and body
     * and replays it for the same path and body, until that cache is cleared.
     */
    public boolean cacheable;

    /**
     * Once set, no further handler methods are called for this request.
     */
    private boolean cancelled;

    public ServerRequest(String path) {
        this.path = path;
    }

    public abstract String buildBody();

    public abstract void onStart();

    public final void cancel() {
        cancelled = true;
    }

    public void execute() throws WrappedException {
        onStart();
        if (cancelled) {
            return;
        }
        String body = buildBody();
        // For example, path "login" with body "a=1" gives key "login?a=1", so the same path with a
        // different body gets its own cache entry.
        String cacheKey = path + "?" + body;
        try {
            byte[] reply = cacheable ? (byte[]) Osm.instance.imageCache.get(cacheKey) : null;
            if (reply == null) {
                reply = post(body);
                parse(reply);
                // Only a reply that was parsed to the end and reported OK is stored, so a later
                // replay never skips the network just to repeat an error.
                if (cacheable && !cancelled && response.isOk()) {
                    Osm.instance.imageCache.put(cacheKey, reply);
                }
            } else {
                // Cached bytes are parsed again, so the handler methods get the same events as
                // they would from a live reply.
                parse(reply);
            }
        } catch (IOException e) {
            throw new WrappedException(e, e.getMessage());
        } catch (XmlPullParserException e) {
            throw new WrappedException(e, e.getMessage());
        }
    }

    private byte[] post(String body) throws IOException {
        HttpConnection connection = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            // Content-Length counts the encoded bytes rather than the characters, which differ for
            // non-ASCII text.
            byte[] data = body.getBytes("UTF-8");
            connection = (HttpConnection) Connector.open(Session.getBaseUrl() + "/" + path, Connector.READ_WRITE);
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Length", String.valueOf(data.length));
            out = connection.openOutputStream();
            out.write(data);
            out.close();
            // Nulling out after closing it keeps the finally block from closing it a second time.
            out = null;
            int code = connection.getResponseCode();
            if (code != HttpConnection.HTTP_OK) {
                // Any status other than 200 throws before the body is read, so the handler methods
                // never see an error page.
                throw new IOException("HTTP ERR: " + code + " " + connection.getResponseMessage());
            }
            in = connection.openInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            // The reply is read in 1024-byte chunks until end of stream, so the whole reply must
            // fit in memory.
            while ((read = in.read(buffer)) != -1) {
                reply.write(buffer, 0, read);
            }
            return reply.toByteArray();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * An element without child elements reports its text (possibly empty) through onValue, just
     * before its onEndTag.
     */
    private void parse(byte[] reply) throws IOException, XmlPullParserException {
        KXmlParser parser = new KXmlParser();
        parser.setInput(new ByteArrayInputStream(reply), null);
        StringBuffer text = new StringBuffer();
        boolean leaf = false;
        int event = parser.next();
        while (event != XmlPullParser.END_DOCUMENT && !cancelled) {
            if (event == XmlPullParser.START_TAG) {
                onStartTag(parser.getName());
                // Text is reset at each start tag, and leaf is cleared after the first end tag.
                // For <a><b>x</b></a>, the handler gets onValue("b", "x") but no onValue for a.
                text.setLength(0);
                leaf = true;
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                if (leaf) {
                    onValue(parser.getName(), text.toString());
                    leaf = false;
                }
                // onValue may cancel the request; in that case this element's onEndTag is skipped
                // and the loop stops.
                if (!cancelled) {
                    onEndTag(parser.getName());
                }
            }
            event = parser.next();
        }
    }
}
