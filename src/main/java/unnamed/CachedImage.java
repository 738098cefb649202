package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordComparator;

/**
 * One ad as AdCache stores it: key, name, displayTime (how many ms the ad stays on screen) and its
 * image. Bytes: writeUTF(key), writeUTF(name), writeLong(displayTime), writeInt(image length),
 * then the PNG bytes.
 */
public final class CachedImage extends SerializableRecord {
    public String key;
    public String name;
    public long displayTime;
    public Image image;
    /**
     * The PNG bytes the image was made from, kept so the ad can be stored again.
     */
    private byte[] imageData;

    public final Image getImage() {
        return this.image;
    }

    public final byte[] toBytes() throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream output = new DataOutputStream(bytes);
        output.writeUTF(this.key);
        output.writeUTF(this.name);
        output.writeLong(this.displayTime);
        output.writeInt(this.imageData.length);
        output.write(this.imageData);
        output.flush();
        return bytes.toByteArray();
    }

    /**
     * Bytes that are not an image throw, so a broken ad is neither shown nor stored.
     */
    public final void fromBytes(final byte[] data) throws IOException {
        final DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
        this.key = input.readUTF();
        this.name = input.readUTF();
        this.displayTime = input.readLong();
        this.imageData = new byte[input.readInt()];
        input.readFully(this.imageData);
        this.image = Image.createImage(this.imageData, 0, this.imageData.length);
    }

    /**
     * Stored ads are not ordered.
     */
    public final int compare(final byte[] bytes, final byte[] bytes1) {
        return RecordComparator.EQUIVALENT;
    }
}
