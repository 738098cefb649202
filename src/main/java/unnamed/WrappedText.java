/*
 * Splits text with WordWrapEnumeration into trimmed lines that fit the given width, keeps them as
 * Vector elements and paints them top down.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class WrappedText extends Vector {


    // <editor-fold defaultstate="collapsed" desc="WrappedText(Font font, String text, int availableWidth)">
    public WrappedText(Font font, String text, int availableWidth) {
        WordWrapEnumeration lines = new WordWrapEnumeration(font, text, availableWidth);
        while (lines.hasMoreElements()) {
            this.addElement(lines.nextElement().toString().trim());
        }
    }//</editor-fold>

    /**
     * Each line moves y down by font height plus one, and drawing stops once y reaches maxY. With
     * a height of 12, a start of 0 and maxY 30, lines are drawn at 0, 13 and 26, and 39 is
     * returned.
     */
    public final int paintLines(Graphics g, int x, int y, int maxY, Font font) {
        int lineHeight = font.getHeight() + 1;
        for (Enumeration lines = this.elements(); lines.hasMoreElements() && y < maxY;) {
            String line = lines.nextElement().toString();
            g.drawString(line, x, y, Graphics.TOP | Graphics.LEFT);
            y += lineHeight;
        }
        return y;
    }
}
