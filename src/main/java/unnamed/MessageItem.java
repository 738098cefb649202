/*
 * Lays out and draws one chat message as a rounded card with avatar, username, time and wrapped
 * text. Own messages put the avatar on the left and others on the right. The constructor fixes all
 * sizes, and the final height comes from the wrapped line count. run loads the avatar: own
 * messages share one static image fetched once, and others look in the shared image cache by
 * avatar id before fetching and storing. setAvatar and onFinish let an ImageLoader supply the
 * image and trigger a repaint.
 */
package unnamed;

import com.galreza.midlet.Osm;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A list item showing a single chat message
 */
public final class MessageItem extends Item implements ResultListener, Runnable 
{
	/**
	 * Avatar of the logged-in user, shared by all own messages
	 */
	private static Image cachedAvatar = null;	
	
	private int textWidth;
	private int textOffsetX;
	
	private boolean isOwnMessage;
	
	public ChatMessage message;
	
	private String timeText;
	private String usernameText;
	
	/**
	 * Starts as the placeholder's width; the constructor then adds spacing on each side.
	 */
	private int avatarSize = Icons.nullAvatarSmall.getWidth();
		
	private int rowHeight;
	
	private WrappedText text;
	private Image avatarImage;
	private int padding, vertPadding;
	private int margin, vertMargin;
	private int spacing;

	public MessageItem(ListScreen owner, ChatMessage message) 
	{		
		super(owner);
		
		this.message = message;
		spacing = 2;
		width = getViewWidth();
		// One small-font line with spacing above and below; e.g. a 14-pixel font gives 2 + 14 + 2
		// = 18.
		rowHeight  = spacing + ListScreen.smallFont.getHeight() + spacing;
		// The avatar column is the placeholder width plus spacing on both sides, e.g. 32 becomes
		// 36.
		avatarSize = spacing + avatarSize + spacing;
		textWidth = width - avatarSize - spacing - spacing;
		textOffsetX = avatarSize;
		
		// The case-insensitive match against the logged-in user picks both the layout and the
		// avatar source; a null username throws here.
		isOwnMessage = message.username.
			equalsIgnoreCase(Session.getUsername());
		timeText = TextUtil.formatMonthDayTime(message.timestamp); 
		usernameText = TextUtil.truncateToWidth(
				ListScreen.smallFont,
				message.username, textWidth, "...");

		height = 2 * spacing
				+ Math.max(
						avatarSize,
						2 * rowHeight + spacing + spacing + ListScreen.smallFont.getHeight()
								+ spacing);

		margin = spacing;
		vertMargin = spacing;

		// Content inset is margin plus three spacings, i.e. 2 + 6 = 8 with spacing 2; vertPadding
		// follows the same rule.
		padding = margin + 3 * spacing;
		vertPadding = vertMargin + 3 * spacing;
		
		// The wrap width leaves room for the avatar column and padding on both sides; e.g. width
		// 240, avatar 36 and padding 8 give 240 - 36 - 16 = 188.
		text = new WrappedText(ListScreen.smallFont, message.text, 
				width - textOffsetX - 2 * padding);		

		// Takes the larger of the header row plus wrapped lines between paddings, and the avatar
		// between paddings. E.g. 3 lines at rowHeight 18 give 8 + 18 + 54 + 8 = 88 against 36 + 16
		// = 52, so 88.
		height = Math.max(
				padding + rowHeight + (text.size() * rowHeight) + padding,
				avatarSize + 2 * padding);
	}

	public final void paint(Graphics g, int x, int y, int width, int height, boolean focused) 
	{		
    	// Keeps the position passed in, so the item knows where it was last drawn.
    	super.y = y;
    	super.x = x;
		
		g.setColor(ListScreen.scrollBgColor);

		// outer border
		g.fillRoundRect(x + margin, y + vertMargin, width - 2 * margin, 
				this.height - 2 * vertMargin, 9, 9);

		// The inner fill is inset by spacing inside the border fill, so the border shows as a
		// ring; its colour marks focus.
		g.setColor(focused ? ListScreen.highlightBgColor : ListScreen.backgroundColor);

		// background fill for text area
		g.fillRoundRect(x + margin + spacing, y + vertMargin + spacing, 
				width - 4 * margin, this.height - 4 * vertMargin, 
				9, 9);		

		if (isOwnMessage)
		{
			// avatar picture on left for own
            if (cachedAvatar == null)
            {
                // The placeholder shows until run has fetched the shared avatar.
                g.drawImage(Icons.nullAvatarSmall, x + padding + spacing,
                        y + vertPadding + spacing,
                        Graphics.LEFT | Graphics.TOP);
            }
            else {
                g.drawImage(cachedAvatar, x + padding + spacing,
                        y + vertPadding + spacing,
                        Graphics.LEFT | Graphics.TOP);            
            }
	        
			// username on left for own
			g.setFont(ListScreen.smallFont);
			g.setColor(ListScreen.labelColor);
			// The username starts after the avatar column at textOffsetX; the time is
			// right-aligned on the same row.
			g.drawString(usernameText, x + padding + textOffsetX,
					y + vertPadding + spacing,
			        Graphics.LEFT | Graphics.TOP);
	
			// timestamp on right for own
			g.drawString(timeText, width - spacing - padding,
					y + vertPadding + spacing,
			        Graphics.RIGHT | Graphics.TOP);
	
			// text on bottom for own
			int ty = y + rowHeight;
			// Text starts one row below the header, at the same left edge as the username.
			g.setColor(ListScreen.textColor);
			text.paintLines(g, 
					x + padding + textOffsetX, 
					ty + vertPadding, 
					height, ListScreen.smallFont);
		}
		else {
			// avatar picture on right for others
            if (avatarImage == null) {
                // Right-aligned against the width minus padding, mirroring the own-message layout.
                g.drawImage(Icons.nullAvatarSmall, width - padding - spacing,
                        y + vertPadding + spacing, Graphics.RIGHT | Graphics.TOP);
            }
            else {
                g.drawImage(avatarImage, width - padding - spacing,
                        y + vertPadding + spacing, Graphics.RIGHT | Graphics.TOP);
            }
            
            // username on left for others
            g.setFont(ListScreen.smallFont);
            g.setColor(ListScreen.labelColor);
            // With the avatar on the right, the username starts at the left padding, and the time
            // is pulled left by textOffsetX to clear the avatar.
            g.drawString(usernameText, x + padding + spacing,
                    y + vertPadding + spacing,
                    Graphics.LEFT | Graphics.TOP);

            // timestamp on right for others
            g.drawString(timeText, width - spacing - padding - textOffsetX,
                    y + vertPadding + spacing,
                    Graphics.RIGHT | Graphics.TOP);

            // text on bottom for others
            int ty = y + rowHeight;
            g.setColor(ListScreen.textColor);
            text.paintLines(g, 
            		x + padding + spacing, ty + vertPadding, 
                    height, ListScreen.smallFont);
		}
	}

	public final void setAvatar(Image img) 
	{
		avatarImage = img;
		// Repaints only while the owning screen is shown; otherwise the new image appears on the
		// next paint.
		if (owner.isShown()) {
			owner.repaintItem(this, true);
		}
	}

	public final void onFinish(Object source1, Object source2) 
	{        
        ImageLoader loader;
        Image image;
        // Only a successful ImageLoader with a non-null image is taken; any other source or a
        // failed load keeps the current avatar.
        if (source1 instanceof ImageLoader
                && (loader = (ImageLoader) source1).succeeded
                && (image = loader.image) != null) {
            setAvatar(image);
        }
	}

	public final void onStart(Object source1, Object source2) {
		// nothing to do
	}

	public final void onProgress(Object source1, Object source2, long value) {
		// nothing to do
	}
	
	public final void run() 
	{
	    String avatarSrc;
	    
	    // An id of -1 means no avatar, so nothing is fetched and paint keeps the placeholder.
	    if (message.avatarId != -1) 
	    {	        
	        // Requests the image scaled to the placeholder's width and height, so it fits the same
	        // slot.
	        avatarSrc = Session.getBaseUrl() + "/imgs/" 
	                + message.avatarId + "?w="
	                + Icons.nullAvatarSmall.getWidth() + "&h="
	                + Icons.nullAvatarSmall.getHeight();
	        
	        if (isOwnMessage)
	        {
	            if (cachedAvatar == null)
	            {
	                // Set to the placeholder before fetching, so the field is no longer null and a
	                // failed fetch is not retried by later own messages.
	                cachedAvatar = Icons.nullAvatarSmall;
	                try {
                        // A fetch or decode failure is logged, and the placeholder stays as the
                        // shared avatar.
                        byte[] imgContent = AdLoader.fetch(avatarSrc, 1024 * 1);
                        cachedAvatar = Image.createImage(imgContent, 0, imgContent.length);                        
                    }
                    catch (Exception e) {
                        RemoteLogger.instance.logThrowable(e);
	                }
	            }
	        }
	        else if (avatarImage == null) {
                // The key is prefixed per avatar id, e.g. avatar 42 uses "ia.42", so messages from
                // the same user share one cached image.
                String cacheKey = "ia." + message.avatarId;
                avatarImage = (Image) Osm.instance.imageCache.get(cacheKey);
	            if (avatarImage == null) {
	                try {
	                    byte[] imgContent = AdLoader.fetch(avatarSrc, 1024 * 1);
	                    avatarImage = Image.createImage(imgContent, 0, imgContent.length);
	                    // Stored only after a successful decode, so after a failure avatarImage
	                    // stays null and the next run tries again.
	                    Osm.instance.imageCache.put(cacheKey, avatarImage);
	                }
	                catch (Exception e) {
	                    RemoteLogger.instance.logThrowable(e);
	                }
	            }
	        }
	    }
	}
}
