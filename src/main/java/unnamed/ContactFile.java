/*
 * Streams one contact as a vCard. download writes cached bytes when data is set. Otherwise it
 * serializes the Contact given to setContact through the PIM API, reporting progress 0 first.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.pim.Contact;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;

public final class ContactFile extends FileDownload {

    private Contact contact;

    // <editor-fold defaultstate="collapsed" desc="setContact(Contact contact)">
    public final void setContact(Contact contact) {
        this.contact = contact;
        // Marks the file as held in memory, because its content is built from the contact object.
        inMemory = true;
    }//</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="download(OutputStream out, ResultListener listener)">
    public final void download(OutputStream out, ResultListener listener) throws IOException {
        if (data != null) {
            out.write(data);
        } else {
            try {
                if (listener != null) {
                    listener.onProgress(this, this, 0);
                }
                PIM.getInstance().toSerialFormat(contact, out, "UTF-8", "VCARD/2.1");
            } catch (PIMException ex) {
                RemoteLogger.instance.logTagged("contactFile", "Contact write failure: " + fileName + ": " + contact);
                RemoteLogger.instance.logException("contactFile", ex);
                // Callers handle only IOException; the PIM error is logged first with the file
                // name and contact.
                throw new IOException(ex.getMessage());
            }
        }
    }//</editor-fold>    
}
