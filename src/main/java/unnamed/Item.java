package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Base for widgets on a ListScreen. The owner receives focus moves, selection and any keys the
 * item does not handle.
 */
public abstract class Item {

    // <editor-fold defaultstate="collapsed" desc="Fields">
    public int priority = 1;
    public int y;
    public int x;
    public int height;
    public int width;
    public int textColor = ListScreen.textColor;
    public int fillColor;
    public String label = "";
    public ListScreen owner = null;
    public boolean enabled = true;
    public int inset = 2;
    //</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Constructor">
    public Item(ListScreen owner) {
        this.owner = owner;
    }//</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="abstract void paint(Graphics g, int x, int y, int width, int height, boolean selected);">
    public abstract void paint(Graphics g, int x, int y, int width, int height, boolean selected);//</editor-fold>    

    public boolean isEnabled() {
        return this.enabled;
    }

    // <editor-fold defaultstate="collapsed" desc="getViewWidth()">
    public int getViewWidth() {
        return owner.width;
    }//</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="handleKey(int keyCode)">
    public void handleKey(int keyCode) {
        // UP and DOWN move focus within the owner. FIRE closes the menu and reports this item as
        // both item and sender. All other keys are passed to the owner.
        switch (owner.getGameAction(keyCode)) {
            case Canvas.UP:
                owner.moveFocus(false);
                break;
            case Canvas.DOWN:
                owner.moveFocus(true);
                break;
            case Canvas.FIRE:
                owner.menuOpen = false;
                owner.onItemSelected(this, this);
                break;
            default:
                owner.handleKey(keyCode);
                break;
        }
    }//</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="onKeyRepeat(int keyCode) + onShow() + onHide()">
    public void onKeyRepeat(int keyCode) {
    }

    /**
     * Show and hide hooks do nothing by default; subclasses override them.
     */
    public void onShow() {
    }

    public void onHide() {
    }//</editor-fold>    
}
