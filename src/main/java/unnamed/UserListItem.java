/*
 * Draws one user row: the avatar on the left, then on three lines the name cut to fit, a file
 * count and a country code, with a rule under the row. The constructor fixes all sizes from the
 * font heights and the placeholder avatar's width. The row is also the listener for an
 * ImageLoader. When a load succeeds it swaps in the image and repaints itself if its screen is
 * showing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UserListItem extends Item implements ResultListener {
    public ResultItem user;
    
    public Image avatar;
    private int  avatarWidth;
    
    private String nameText;
    private String countText;
    private String countryText;
    
    private int   lineHeight;
    private int   textWidth;
    
    public UserListItem(ListScreen owner, ResultItem user) {
        super(owner);
        
        avatarWidth = 30;
        
        this.user = user;
        
        inset = 2;
        width = getViewWidth();
        lineHeight = inset + ListScreen.smallFont.getHeight() + inset;
        
        // The placeholder image sets the avatar column width whether or not an avatar is loaded; a
        // 44-pixel image with inset 2 gives 48.
        avatarWidth = (inset + Icons.nullAvatarImage.getWidth()) + inset;
        
        // With a 12-pixel small font and a 14-pixel medium font, lineHeight is 16 and the row is
        // max(avatarWidth, 52) tall.
        height = Math.max(avatarWidth, 2 * lineHeight + inset + inset + ListScreen.mediumFont.getHeight() + inset);
        
        // Text gets the width left after the avatar column and four insets, so width 240,
        // avatarWidth 48 and inset 2 leave 184 pixels for the name.
        textWidth = (width - avatarWidth) - inset - inset - inset - inset;
        nameText = TextUtil.truncateToWidth(ListScreen.mediumFont, user.name, textWidth, "...");
        countText = user.totalFiles + " " + TextResources.instance.getRawText("t.file(s)");
        countryText = TextUtil.defaultIfBlank(user.countryCode, "");
    }
    
    public void paint(Graphics g, int x, int y, int width, int height, boolean hasFocus) {
        int currentY;
        
        // The stored position is read back by the separator line drawn at the end, which uses
        // this.y.
        this.x = x;
        this.y = y;
        
        if(hasFocus) {
            g.setColor(ListScreen.highlightBgColor);
            g.fillRect(x, y, width - x, this.height);
        }
        
        if(avatar == null) {
            g.drawImage(Icons.nullAvatarImage, x + inset, y + inset, Graphics.LEFT | Graphics.TOP);
        }
        else {
            g.drawImage(avatar, x + inset, y + inset, Graphics.LEFT | Graphics.TOP);
        }
        
        g.setFont(ListScreen.mediumFont);
        g.setColor(ListScreen.labelColor);
        g.drawString(nameText, x + avatarWidth + inset + inset, y + inset, Graphics.LEFT | Graphics.TOP);
        
        // The count line starts below the name line, which takes the medium font height plus two
        // insets (18 for a 14-pixel font), and each text is drawn one more inset down.
        currentY = y + (inset + ListScreen.mediumFont.getHeight() + inset);
        
        g.setColor(ListScreen.textColor);
        g.setFont(ListScreen.smallFont);
        g.drawString(countText, x + avatarWidth + inset + inset, currentY + inset, Graphics.LEFT | Graphics.TOP);
        
        currentY += lineHeight;
        
        g.drawString(countryText, x + avatarWidth + inset + inset, currentY + inset, Graphics.LEFT | Graphics.TOP);
        g.setColor(ListScreen.ruleColor);
        // Separator along the last pixel row.
        g.drawLine(0, this.y + this.height - 1, this.width, this.y + this.height - 1);
    }
    
    public void setAvatar(Image avatar) {
        this.avatar = avatar;
        
        if(owner.isShown()) {
            owner.repaintItem(this, false);
        }
    }
    
    /**
     * Only a successful ImageLoader carrying an image changes anything; after a failed load the
     * placeholder stays.
     */
    public void onFinish(Object sender, Object result) {
        ImageLoader loader;
        Image       image;
        
        if(sender instanceof ImageLoader) {
            if((loader = (ImageLoader)sender).succeeded && (image = loader.image) != null) {
                setAvatar(image);
            }
        }
    }
    
    public void onStart(Object sender, Object result) {
    }
    
    public void onProgress(Object sender, Object result, long bytes) {
    }
}
