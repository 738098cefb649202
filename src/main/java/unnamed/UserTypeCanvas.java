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
    public final void paint(Graphics graphics2) {
        graphics2.setColor(0);
        graphics2.fillRect(0, 0, this.getWidth(), this.getHeight());
        if (this.selectedIndex == 0) {
            graphics2.drawImage((Image)this.newOnImage, this.getWidth() >> 1, (this.getHeight() >> 1) - this.imageOffset, 33);
            graphics2.drawImage((Image)this.existingOffImage, this.getWidth() >> 1, (this.getHeight() >> 1) + this.imageOffset, 17);
        } else {
            graphics2.drawImage((Image)this.newOffImage, this.getWidth() >> 1, (this.getHeight() >> 1) - this.imageOffset, 33);
            graphics2.drawImage((Image)this.existingOnImage, this.getWidth() >> 1, (this.getHeight() >> 1) + this.imageOffset, 17);
        }
    }

    @Override
    public final void keyPressed(int n) {
        switch (this.getGameAction(n)) {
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

    public final void openSelection(boolean bl) {
        LoginForm loginForm;
        if (bl) {
            AccountCreateForm accountCreateForm = new AccountCreateForm((Displayable)this);
            Osm.instance.display.setCurrent((Displayable)accountCreateForm);
        } else {
            loginForm = new LoginForm((Displayable)this);
            Osm.instance.display.setCurrent((Displayable)loginForm);
        }
    }
}
