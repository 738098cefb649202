package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Shows ad images with a text caption and an animated bar
 */
public final class AdWidget extends Item implements Runnable
{	
	private CachedImage cachedAd;
	
	/**
	 * Frame counter 
	 */
	private int frame;
	/**
	 * frame advances at most once per frameDelay milliseconds.
	 */
	private int frameDelay = 100;
	private long lastFrameTime = 0;
	
	/**
	 * Animated bar layout 
	 */
	private int trackWidth;
	private int barStart;
	private int barEnd = 10;
	private int phase;
	private int stepSize = 5;

	private int bottomMargin = 2;

	private long lastUpdate = 0;

	private Font textFont;

	private int textHeight;

	public String adText;
	private int sideMargin = 25;
	
	/**
	 * Set while run() is working, so overlapping calls return early
	 */
	private boolean running = false;
	
	/**
	 * Build a widget that shows ad images with a text caption
	 * 
	 * @param owner     parent screen for this item
	 * @param height    height of the widget
	 * @param adText    caption shown below the ad image
	 */
	public AdWidget(ListScreen owner, int height, String adText) {
		super(owner);
		
		this.adText = adText;
		this.height  = height;
		this.width = getViewWidth();
				
		textFont = ListScreen.baseFont;
		textHeight = textFont.getHeight();
		// The track leaves sideMargin on both sides, e.g. 150 - 2 * 25 = 100.
		trackWidth = width - 2 * sideMargin;
	}

	public final void paint(Graphics g, int x, int y, int width, int height, boolean focused)
	{
		super.y = y;

		g.setColor(0x000000);
		g.fillRect(x, y, this.width, this.height);
				
		if (cachedAd != null)
		{			
			g.drawImage(cachedAd.getImage(), x + (getViewWidth() >> 1), 
	                 y + (this.height >> 1), 
	                 Graphics.HCENTER | Graphics.VCENTER);
		}

		// text colour depending on the frame counter
		if (adText != null && (frame | 8) == 8)
		{
			g.setColor(ListScreen.textColor);
		}
		else {
			g.setColor(0x000000);			
		}
		
		g.setFont(textFont);
		
		// green animated bar across the bottom
		g.setColor(0x24FF00);
		// The bar spans barStart to barEnd, shifted right by sideMargin.
		g.fillRoundRect(sideMargin + barStart, 
				this.height - textHeight - bottomMargin,
				barEnd - barStart,
				textHeight, 10, textHeight);

		// white caption text
		g.setColor(0xFFFFFF);		
		g.drawString(adText,
		        x + (getViewWidth() >> 1),
				this.height - textHeight - 2 * bottomMargin - textFont.getHeight(),
		        Graphics.TOP | Graphics.HCENTER);
	}
	
	/**
	 * Called repeatedly. Each call may fetch the next ad, advances the frame and the bar by one
	 * step, and repaints. A call made while another runs returns at once.
	 */
	public final void run()
	{
		if (running) {
			return;
		}
		
		try {
			running = true;
			
			// A new ad is requested when none is held or once the time passes lastUpdate plus
			// cachedAd.displayTime.
			if (cachedAd == null || (lastUpdate + cachedAd.displayTime) < System.currentTimeMillis())
			{
				cachedAd = AdCache.instance.nextAd(
						this.width, this.height - ListScreen.baseFont.getHeight() - 2 * bottomMargin);
				
				lastUpdate = System.currentTimeMillis();
			}
			
			// advance the frame counter if it's time
			if (lastFrameTime + frameDelay < System.currentTimeMillis())
			{
				frame++;
				lastFrameTime = System.currentTimeMillis();
			}
			
			// state machine data advance
			if (barStart <= 0 && barEnd <= 10)
			{
				// bar at its start: grow
				phase = 0;
			}
			else if (phase == 0
					&& barEnd >= trackWidth)
			{
				// fully grown: move the start forward
				phase = 1;
			}
			else if (phase == 1
					&& barStart >= trackWidth - 10)
			{
				// start near the end: move the start back
				phase = 2;
			}
			else if (phase == 2
					&& barStart <= 0)
			{		
				// start back at zero: shrink
				phase = 3;
			}

			// Each step moves one edge by stepSize. With trackWidth 100, phase 0 grows barEnd from
			// 10 to 100 in 18 steps and phase 1 moves barStart to 90. Phase 2 brings it back to 0,
			// and phase 3 shrinks barEnd until the first rule restarts phase 0.
			if (phase == 0)
			{
				barEnd += stepSize;
			}
			else if (phase == 1)
			{
				barStart += stepSize;
			}
			else if (phase == 2)
			{
				barStart -= stepSize;
			}
			else if (phase == 3)
			{
				barEnd -= stepSize;
			}
			
			owner.repaintItem(this, true);
		}
		catch (Exception e) {
			// Errors are only logged.
			RemoteLogger.instance.logException("adWidget.run()", e);
		}
		finally {
			// Cleared in finally, so an exception does not block later calls.
			running = false;
		}
	}
}
