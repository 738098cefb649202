/*
 * Full-screen viewer for one FileDownload, opened from a list screen through open while an ad
 * screen covers the wait. Images are fetched at screen size by an ImageLoader on the worker pool
 * and shown in onFinish. Audio and video queue this Runnable, whose run starts the shared music or
 * video player. playerUpdate shows the screen on start and simulates a NUM0 press on end, stop or
 * error. Direction keys ask the StatusListener for the previous or next item, and other actions
 * return to the caller and release the preview.
 */
package unnamed;

import com.galreza.midlet.Osm;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * 
 * A basic media player supporting the playback of images, videos, and audio.
 */
public final class PreviewScreen extends ListScreen implements ResultListener,
		PlayerListener, Runnable {

	/**
	 * Set by releasePreview so that an image load finishing after the preview closed is ignored in
	 * onFinish.
	 */
	private boolean finished;

	/**
	 * Null after releasePreview, so a later open of the same item reloads it instead of only
	 * reshowing.
	 */
	private FileDownload currentItem;

	private ListScreen returnScreen;

	/**
	 * While null, the item's icon is drawn in its place.
	 */
	private Image previewImage;
	
	private StatusListener listener;

	public PreviewScreen() {
		super("");
	}
	
	public final void paint(Graphics g) {
		g.setColor(0x0);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		
		if(currentItem != null) {
			if(previewImage == null) {
				// Shifting right by one halves the size to find the centre, e.g. a width of 240
				// gives x 120.
				g.drawImage(currentItem.getIcon(), this.getWidth() >> 1, this.getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
			} else {
				g.drawImage(previewImage, this.getWidth() >> 1, this.getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
			}
		}
		
		// The dialog, menu and footer overlays are drawn only for remote items.
		if(currentItem != null && !currentItem.local) {
			if(dialog != null) {
				if(dialogShown) {
					// The shift binds more loosely than the minus, so this is (height -
					// dialog.height) / 2; e.g. 320 and 100 give 110.
					int overlayY = super.height - dialog.height >> 1;
					int overlayX = super.width - dialog.width >> 1;
					dialog.paint(g, overlayX, overlayY, overlayX + dialog.width, overlayY + dialog.height, focused == dialog);
					g.drawImage(Icons.menu2Image, super.width - super.padding, super.originY + super.height - super.padding, Graphics.RIGHT | Graphics.BOTTOM);
				} else {
					g.drawImage(Icons.menu2Image, super.width - super.padding, super.originY + super.height - super.padding, Graphics.RIGHT | Graphics.BOTTOM);
				}
			}
			if(menuOpen) {
				// Menu items stack upward from the top of the footer, each item's height being
				// subtracted before it is drawn.
				int menuY = super.originY + super.height - super.footerHeight;
				int count = super.menuItems.size();
				for(int i=0 ; i<count ; i++) {
					Item item = (Item)super.menuItems.elementAt(i);
					menuY -= item.height;
					item.paint(g, super.originX, menuY, this.getWidth(), this.getHeight(), focused == item);
				}
				g.drawImage(Icons.menuUpImage, super.originX + super.padding, super.originY + super.height - super.padding, Graphics.LEFT | Graphics.BOTTOM);
			} else if(!super.menuItems.isEmpty()) {
				g.drawImage(Icons.menuImage, super.originX + super.padding, super.originY + super.height - super.padding, Graphics.LEFT | Graphics.BOTTOM);
			}
			// The footer text only decides whether a footer appears; the string drawn is the
			// item's full path.
			if(!TextUtil.isBlank(footerText)) {
				g.setFont(ListScreen.smallFont);
				g.setColor(headerTextColor);
				g.drawString(currentItem.getFullPath(), super.width >> 1, super.height - 4, Graphics.BASELINE | Graphics.HCENTER);
			}
		}
	}

	public final void open(ListScreen returnScreen, FileDownload current, StatusListener listener) {
		this.listener = listener;
		this.returnScreen = returnScreen;
		
		// Reopening the item already shown just makes this screen current again, without loading
		// it.
		if(current == this.currentItem) {
			Osm.instance.display.setCurrent(this);
		} else {
			this.finished = false;
			AdScreen.instance.showMessage(current.fileName);
			returnScreen.switchCanvas(AdScreen.instance, true);
			this.currentItem = current;
			if (current.category == 2) {
				// Image: load a copy scaled to the screen.
				String coverUrl = new StringBuffer(current.buildUrl())
						.append("?w=").append(this.getWidth()).append("&h=")
						.append(ListScreen.getMaxHeight()).toString();
				// The w and h query asks for a copy sized to this screen; onFinish later matches
				// the result against the item URL by prefix.
				ImageLoader imageLoader = new ImageLoader(this, coverUrl,
						FileDownload.bufferSize);
				TaskQueue.workerPool.enqueue(imageLoader);
			} else if(current.category == 16) {
				// Audio: played by run().
				TaskQueue.workerPool.enqueue(this);
			} else if(current.category == 1) {
				// Video: played by run().
				TaskQueue.workerPool.enqueue(this);
			} else {
				// Unsupported categories return at once with an error, but currentItem keeps the
				// new item.
				returnScreen.showErrorMessage(TextResources.instance.getRawText("err.nopreview"));
				Osm.instance.display.setCurrent(returnScreen);
			}
		}
	}

	public final void run() {
		// Runs on a worker thread; if playback cannot start, the error goes to the caller screen
		// and the ad screen switches back to it.
		if (currentItem.category == 16) {
			try {
				MusicPlayer.instance.play(currentItem.buildUrl(), currentItem.mimeType, this);
			} catch (Throwable ex) {
				returnScreen.showError(ex);
				AdScreen.instance.switchCanvas(returnScreen, false);
			}
		} else if (currentItem.category == 1) {
			try {
				// Video is drawn into this canvas at full size, starting at 0,0.
				VideoPlayer.instance.play(this, currentItem.buildUrl(), currentItem.mimeType, this,
					0, 0,
					this.getWidth(), this.getHeight());
			} catch (Exception ex) {
				returnScreen.showError(ex);
				AdScreen.instance.switchCanvas(returnScreen, false);
			}
		}
	}

	public final void handleKey(int keyCode) {
		// Any key first closes a dialog that is showing.
		hideDialog();
		switch(keyCode) {
		// Star queues a CopyTask and pound a TaskRunner, each reporting back to this screen and
		// shown behind the ad screen.
		case KEY_STAR:
			// Copy and grab are only offered for remote items whose owner id differs from the
			// user's id.
			if(!currentItem.local && !Session.getUserId().equals(String.valueOf(currentItem.ownerId))) {
				AdScreen.instance.showMessage(currentItem.fileName);
				switchCanvas(AdScreen.instance, true);
				
				CopyTask copyTask = new CopyTask(this, currentItem);
				TaskQueue.workerPool.enqueue(copyTask);
			}
			break;
		case KEY_POUND:
			if(!currentItem.local && !Session.getUserId().equals(String.valueOf(currentItem.ownerId))) {
				AdScreen.instance.showMessage(currentItem.fileName);
				switchCanvas(AdScreen.instance, true);
				
				TaskRunner runner = new TaskRunner(this, currentItem);
				TaskQueue.workerPool.enqueue(runner);
			}
			break;
		default:
			switch (getGameAction(keyCode)) {
			case Canvas.LEFT:
			case Canvas.UP:
				this.selectPrevious();
				break;
			case Canvas.DOWN:
			case Canvas.RIGHT:
				this.selectNext();
				break;
			default:
				// releasePreview clears currentItem and stops both players, so the next open
				// always loads afresh.
				AdScreen.instance.switchCanvas(returnScreen, false);
				releasePreview();
			}
		}
	}
	
	/**
	 * Stepping is delegated: the listener moves its own selection and reopens the preview, as
	 * SearchScreen does through onFailure and onSuccess.
	 */
	private final void selectPrevious() {
		if(listener != null) {
			listener.onFailure(this, currentItem);
		}
	}
	
	private final void selectNext() {
		if(listener != null) {
			listener.onSuccess(this, currentItem);
		}
	}
	
	public final void releasePreview() {
		this.finished = true;
		this.currentItem = null;
		this.previewImage = null;
		MusicPlayer.instance.stop();
		VideoPlayer.instance.stop();
	}
	
	public final void showNotify() {
	}
	
	/**
	 * Results arriving after release, and results from sources other than an ImageLoader, are
	 * ignored.
	 */
	public final void onFinish(Object source, Object data) {
		if(this.finished) {
			return;
		}
		if(source instanceof ImageLoader) {
			ImageLoader loader = (ImageLoader)source;
			if(loader.succeeded && this.currentItem != null) {
				// The prefix check drops a late image that belongs to an earlier item, yet the
				// screen is still made current.
				if(loader.url.startsWith(currentItem.buildUrl())) {
					this.previewImage = loader.image;
					this.repaint();
				}
				Osm.instance.display.setCurrent(this);
			} else {
				// A failed load, or one that ends with no current item, returns to the caller with
				// a generic error.
				returnScreen.showErrorMessage(TextResources.instance.getRawText("err.0"));
				Osm.instance.display.setCurrent(returnScreen);
			}
		}
	}

	public final void onStart(Object source, Object data) {
	}

	public final void onProgress(Object source, Object data, long value) {
	}

	/**
	 * END_OF_MEDIA, STOPPED and ERROR all close through a simulated NUM0 press; STARTED replaces
	 * the ad screen with this one.
	 */
	public final void playerUpdate(Player player, String event, Object eventData) {
		if (event == PlayerListener.BUFFERING_STARTED) {
			// Nothing to do while buffering.
		} else if (event == PlayerListener.ERROR) {
			returnScreen.showErrorMessage(String.valueOf(eventData));
			this.keyPressed(KEY_NUM0);
		} else if (event == PlayerListener.END_OF_MEDIA) {
			this.keyPressed(KEY_NUM0);
		} else if (event == PlayerListener.STARTED) {
			Osm.instance.display.setCurrent(this);
		} else if (event == PlayerListener.STOPPED) {
			this.keyPressed(KEY_NUM0);
		}
	}
}
