/*
 * A label that adds the live thread count to its fixed prefix at every paint, so a prefix "T: "
 * with five threads reads "T: 5".
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ThreadCountLabel extends ScrollableTextItem {
    private String prefix;
    
    public ThreadCountLabel(ListScreen owner, String text) {
        super(owner, text);
        
        prefix = text;
    }
    
    public void paint(Graphics g, int x, int y, int width, int height, boolean hasFocus) {
        text = prefix + Thread.activeCount();
        super.paint(g, x, y, width, height, hasFocus);
    }
}
