package unnamed;

import com.galreza.midlet.Osm;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UserTypeCanvas
extends Canvas {
    private Image newOffImage;
    private Image newOnImage;
    private Image existingOffImage;
    private Image existingOnImage;
    private int selectedIndex;
    private int imageOffset;

    public UserTypeCanvas() {
        Font.getFont(0, 0, 8);
        this.selectedIndex = 0;
        this.imageOffset = 3;
        this.setFullScreenMode(true);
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
            g.drawImage((Image)this.newOnImage, this.getWidth() >> 1, (this.getHeight() >> 1) - this.imageOffset, 33);
            g.drawImage((Image)this.existingOffImage, this.getWidth() >> 1, (this.getHeight() >> 1) + this.imageOffset, 17);
        } else {
            g.drawImage((Image)this.newOffImage, this.getWidth() >> 1, (this.getHeight() >> 1) - this.imageOffset, 33);
            g.drawImage((Image)this.existingOnImage, this.getWidth() >> 1, (this.getHeight() >> 1) + this.imageOffset, 17);
        }
    }

    @Override
    public final void keyPressed(int keyCode) {
        switch (this.getGameAction(keyCode)) {
            case 1: {
                this.selectedIndex = Math.max(0, this.selectedIndex - 1);
                this.repaint();
                return;
            }
            case 8: {
                this.openSelection(this.selectedIndex == 0);
                return;
            }
            case 6: {
                this.selectedIndex = Math.min(1, this.selectedIndex + 1);
                this.repaint();
                return;
            }
        }
    }

    public final void openSelection(boolean newUser) {
        LoginForm loginForm;
        if (newUser) {
            AccountCreateForm accountCreateForm = new AccountCreateForm((Displayable)this);
            Osm.instance.display.setCurrent((Displayable)accountCreateForm);
        } else {
            loginForm = new LoginForm((Displayable)this);
            Osm.instance.display.setCurrent((Displayable)loginForm);
        }
    }
}
