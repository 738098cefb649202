package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Named key=value store. load() reads the resource "/" + name (UTF-8 lines, blank and "#" lines
 * skipped, no spaces around "="), then the values saved in the RMS record store of the same name
 * over it. A key missing here is looked up in the base store, if there is one.
 */
public final class TextStore {

    private String name;

    private TextStore base;

    private Hashtable values = new Hashtable();

    public TextStore(String name) {
        this.name = name;
    }

    public TextStore(TextStore base, String name) {
        this.base = base;
        this.name = name;
    }

    /**
     * A missing resource or record store is no error: the store then simply lacks those values.
     */
    public final void load() {
        InputStream in = getClass().getResourceAsStream("/" + name);
        if (in != null) {
            try {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    data.write(buffer, 0, read);
                }
                parse(data.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, false);
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            while (records.hasNextElement()) {
                parse(records.nextRecord());
            }
            records.destroy();
        } catch (RecordStoreNotFoundException e) {
            // nothing saved yet
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (RecordStoreException e) {
                }
            }
        }
    }

    /**
     * Writes every value of this store (not of its base) as one record of key=value lines into
     * the RMS record store named after it.
     */
    public final void save() throws RecordStoreException {
        StringBuffer text = new StringBuffer();
        Enumeration keys = values.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            text.append(key).append('=').append(values.get(key)).append('\n');
        }
        byte[] data;
        try {
            data = text.toString().getBytes("UTF-8");
        } catch (IOException e) {
            data = text.toString().getBytes();
        }
        RecordStore store = RecordStore.openRecordStore(name, true);
        try {
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            if (records.hasNextElement()) {
                store.setRecord(records.nextRecordId(), data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            records.destroy();
        } finally {
            store.closeRecordStore();
        }
    }

    /**
     * The value of key here, else in the base store, else null.
     */
    public final String lookup(String key) {
        String value = (String) values.get(key);
        if (value == null && base != null) {
            return base.lookup(key);
        }
        return value;
    }

    public final String getString(String key, String defaultValue) {
        String value = lookup(key);
        return value == null ? defaultValue : value;
    }

    public final int getInt(String key, int defaultValue) {
        return getInt(key, defaultValue, 10);
    }

    /**
     * A missing or malformed value gives defaultValue; colours are read with radix 16 ("3B5998").
     */
    public final int getInt(String key, int defaultValue, int radix) {
        String value = lookup(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim(), radix);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * "true" in any case is true, any other value false; a missing one gives defaultValue.
     */
    public final boolean getBoolean(String key, boolean defaultValue) {
        String value = lookup(key);
        if (value == null) {
            return defaultValue;
        }
        return "true".equalsIgnoreCase(value.trim());
    }

    public final void put(String key, String value) {
        values.put(key, value);
    }

    /**
     * In the mimetypes store the keys are lower-case extensions without the dot: "png=image/png".
     */
    public final String getMimeType(String extension) {
        return lookup(extension);
    }

    private void parse(byte[] data) throws IOException {
        String text = new String(data, "UTF-8");
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end == -1) {
                end = text.length();
            }
            String line = text.substring(start, end);
            start = end + 1;
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            int equals = line.indexOf('=');
            if (line.trim().length() == 0 || line.trim().startsWith("#") || equals == -1) {
                continue;
            }
            values.put(line.substring(0, equals).trim(), line.substring(equals + 1));
        }
    }
}
