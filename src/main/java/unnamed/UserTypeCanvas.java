/*
 * Full-screen chooser between creating a new account and logging in to an existing one, drawn as
 * two stacked images on black. Up and down move between the two choices. Fire opens an
 * AccountCreateForm or a LoginForm, with this canvas as the screen to return to.
 */
package unnamed;

import com.galreza.midlet.Osm;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UserTypeCanvas
extends Canvas {
    private Image newOffImage;
    private Image newOnImage;
    private Image existingOffImage;
    private Image existingOnImage;
    /**
     * 0 selects the new-user image on top, 1 the existing-user image below.
     */
    private int selectedIndex;
    /**
     * Gap in pixels that each image keeps from the vertical centre.
     */
    private int imageOffset;

    public UserTypeCanvas() {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.selectedIndex = 0;
        this.imageOffset = 3;
        this.setFullScreenMode(true);
        // If an image fails to load, the stack trace is printed and the images after it in this
        // block stay unloaded.
        try {
            this.existingOnImage = Image.createImage("/existinguseron.png");
            this.existingOffImage = Image.createImage("/existinguseroff.png");
            this.newOnImage = Image.createImage("/newuseron.png");
            this.newOffImage = Image.createImage("/newuseroff.png");
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    @Override
    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        if (this.selectedIndex == 0) {
            // The upper image's bottom sits 3 pixels above the centre and the lower image's top 3
            // pixels below it; a centre of 160 gives 157 and 163.
            g.drawImage(this.newOnImage, this.getWidth() >> 1, (this.getHeight() >> 1) - this.imageOffset, Graphics.HCENTER | Graphics.BOTTOM);
            g.drawImage(this.existingOffImage, this.getWidth() >> 1, (this.getHeight() >> 1) + this.imageOffset, Graphics.HCENTER | Graphics.TOP);
        } else {
            g.drawImage(this.newOffImage, this.getWidth() >> 1, (this.getHeight() >> 1) - this.imageOffset, Graphics.HCENTER | Graphics.BOTTOM);
            g.drawImage(this.existingOnImage, this.getWidth() >> 1, (this.getHeight() >> 1) + this.imageOffset, Graphics.HCENTER | Graphics.TOP);
        }
    }

    @Override
    public final void keyPressed(int keyCode) {
        switch (this.getGameAction(keyCode)) {
            case Canvas.UP: {
                // Clamped to the range 0 to 1, so pressing past either end keeps the selection.
                this.selectedIndex = Math.max(0, this.selectedIndex - 1);
                this.repaint();
                return;
            }
            case Canvas.FIRE: {
                // Index 0 means a new user.
                this.openSelection(this.selectedIndex == 0);
                return;
            }
            case Canvas.DOWN: {
                this.selectedIndex = Math.min(1, this.selectedIndex + 1);
                this.repaint();
                return;
            }
        }
    }

    public final void openSelection(boolean newUser) {
        if (newUser) {
            Osm.instance.display.setCurrent(new AccountCreateForm(this));
        } else {
            Osm.instance.display.setCurrent(new LoginForm(this));
        }
    }
}
