/*
 * Keeps a small rotating cache of ad images in a device record store. After openStore, nextAd
 * cycles through the stored records for display and records the screen size each time the cycle
 * restarts. run, once the fetch interval has passed and no fetch is in progress, deletes one old
 * record if needed and then downloads one new ad by HTTP POST and stores it. lastRecord is the ad
 * returned whenever no record can be read, and closeStore releases the store and its enumeration.
 */
package unnamed;

import com.galreza.midlet.Osm;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class AdCache implements Runnable {
    public static AdCache instance;
    /**
     * Sent with each fetch and then incremented, so the first request carries 0, the next 1, and
     * so on.
     */
    private int requestCount;
    private boolean running;
    /**
     * trimCache deletes only when the count is above this, and run trims before it fetches. With
     * the default of 5, a store holding 5 records keeps them all, gains a sixth from the fetch,
     * and then settles at 6.
     */
    private int maxRecords;
    /**
     * Returned by nextAd when nothing can be read, and replaced by each record nextAd reads
     * successfully.
     */
    private CachedImage lastRecord;
    private RecordStore recordStore;
    private RecordEnumeration recordEnum;
    public int height;
    public int width;
    /**
     * Set at the end of every fetch attempt, whether it succeeded or failed; with fetchIntervalMs
     * at 180000 attempts are at least three minutes apart.
     */
    private long lastFetchTime;
    private long fetchIntervalMs;

    public AdCache() {
        this.requestCount = 0;
        this.running = false;
        this.recordEnum = null;
        this.lastFetchTime = 0L;
        this.fetchIntervalMs = 180000L;
        this.maxRecords = Osm.instance.settings.getInt("ad.cache.sz", 5);
        this.lastRecord = new CachedImage();
        this.lastRecord.key = "";
        this.lastRecord.displayTime = 5000L;
        this.lastRecord.name = "";
        // Icons.loadImages must run before this constructor, or the fallback image is null.
        this.lastRecord.image = Icons.splashImage;
    }

    public final void openStore() {
        try {
            this.recordStore = RecordStore.openRecordStore("adcache", true);
            // keepUpdated is false, so records added or deleted later only show up after rebuild.
            // If opening fails, recordEnum stays null; nextAd's general catch then handles the
            // resulting NullPointerException and returns the fallback.
            this.recordEnum = this.recordStore.enumerateRecords(null, null, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final CachedImage nextAd(final int width, final int height) {
        try {
            // the size is only remembered when the enumeration starts over
            if (!this.recordEnum.hasNextElement()) {
                this.height = height;
                this.width = width;
                this.recordEnum.rebuild();
            }
            if (this.recordEnum.hasNextElement()) {
                final CachedImage cachedImage = new CachedImage();
                cachedImage.fromBytes(this.recordEnum.nextRecord());
                this.lastRecord = cachedImage;
                return cachedImage;
            }
        } catch (InvalidRecordIDException ex) {
            // A record deleted underneath the enumeration, for example by trimCache, ends up here.
            // The enumeration is rebuilt from the current records, and the previous ad is returned
            // this time.
            this.recordEnum.rebuild();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.lastRecord;
    }

    public final void closeStore() {
        try {
            if (this.recordStore != null) {
                this.recordStore.closeRecordStore();
            }
            if (this.recordEnum != null) {
                this.recordEnum.destroy();
            }
        } catch (Exception ex) {
        }
    }

    public final int saveAd(final CachedImage cachedImage) throws IOException {
        return this.addRecord(cachedImage.toBytes());
    }

    public final int addRecord(final byte[] data) throws IOException {
        try {
            // Any store error, including a null store, is printed and turned into -1 instead of a
            // record ID.
            return this.recordStore.addRecord(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Deletes at most one record per call, when the count exceeds maxRecords or fewer than 1024
     * bytes remain. The record deleted is the first one a fresh enumeration yields, and RMS leaves
     * that order undefined when no comparator is given.
     */
    public final void trimCache() {
        try {
            if (this.recordStore.getNumRecords() > this.maxRecords || this.recordStore.getSizeAvailable() < 1024) {
                final RecordEnumeration enumerateRecords = this.recordStore.enumerateRecords(null, null, false);
                if (enumerateRecords.hasNextElement()) {
                    try {
                        this.recordStore.deleteRecord(enumerateRecords.nextRecordId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Only this temporary enumeration is destroyed; nextAd's own enumeration is left
                // alone.
                enumerateRecords.destroy();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public final void run() {
        // The first call passes the time test because lastFetchTime starts at 0.
        if (this.lastFetchTime + this.fetchIntervalMs < System.currentTimeMillis() && !this.running) {
            this.running = true;
            try {
                this.trimCache();
                this.fetchAd();
            } finally {
                // Cleared in finally, so a trim or fetch that throws does not block later runs.
                this.running = false;
            }
        }
    }

    public final void fetchAd() {
        final String keyword = Osm.instance.settings.getString("ad.keyword", "*");
        HttpConnection connection = null;
        DataInputStream input = null;
        DataOutputStream output = null;
        try {
            // Width and height are the ones recorded by nextAd's last restart, and 0 before that.
            connection = (HttpConnection) Connector.open(String.valueOf(Session.getBaseUrl()) + "/adserv", Connector.READ_WRITE);
            connection.setRequestMethod(HttpConnection.POST);
            output = connection.openDataOutputStream();
            // The request body, in DataOutputStream format, is an int 0 followed by the device ID,
            // keyword, height, width and request count.
            output.writeInt(0);
            output.writeUTF(Session.getDeviceId());
            output.writeUTF(keyword);
            output.writeInt(this.height);
            output.writeInt(this.width);
            output.writeInt(this.requestCount++);
            output.flush();
            // The body is read only for HTTP 200 whose first int is 0. Everything after that int,
            // up to the end of the stream, is the serialised record passed to fromBytes.
            if (connection.getResponseCode() == HttpConnection.HTTP_OK && (input = connection.openDataInputStream()).readInt() == 0) {
                final byte[] buffer = new byte[1024];
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1024);
                int read;
                while ((read = input.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, read);
                }
                final CachedImage cachedImage = new CachedImage();
                cachedImage.fromBytes(byteArrayOutputStream.toByteArray());
                this.saveAd(cachedImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ex) {
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (Exception ex2) {
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception ex3) {
                }
            }
            // Set in finally, so a failed or rejected fetch also waits a full interval before run
            // tries again.
            this.lastFetchTime = System.currentTimeMillis();
        }
    }
}
