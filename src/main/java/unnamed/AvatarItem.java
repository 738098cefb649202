/*
 * Lays out a fixed-height row and paints the avatar (a placeholder until one is set), then the
 * user name, file count and used/max storage from Session. run, meant for a background thread,
 * first checks the "avatars" record store. If that holds no image for the current avatar id, it
 * downloads a 48x48 image with AdLoader.fetch and saves it. setAvatar stores the image, widens
 * avatarWidth to fit it and repaints the row when its screen is shown. The ResultListener
 * callbacks do nothing.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Header row showing the session user's avatar, name, file count and storage use.
 */
public final class AvatarItem extends Item implements Runnable, ResultListener {
  private Image avatarImage;
  private int avatarWidth;
  private int textWidth;
  private int rowHeight;
  private int lastAvatarId = -1;

  public AvatarItem(final ListScreen owner) {
    super(owner);
    inset = 2;
    width = getViewWidth();
    // Pads one small-font line by inset above and below. A 12 px font gives 2 + 12 + 2 = 16.
    rowHeight = inset + ListScreen.smallFont.getHeight() + inset;
    // Placeholder width plus an inset on each side; a 48 px icon gives 52.
    avatarWidth = inset + Icons.nullAvatarImage.getWidth() + inset;
    // Height is the larger of the avatar column and the three text lines. With a 12 px small font
    // and a 14 px medium font that is max(52, 16 * 2 + 2 + 14 + 2) = max(52, 50) = 52.
    height = Math.max(avatarWidth, rowHeight * 2 + inset + ListScreen.mediumFont.getHeight() + inset);
    // The name column is what remains after the avatar and four inset gaps, e.g. 240 - 52 - 8 =
    // 180.
    textWidth = width - avatarWidth - inset - inset - inset - inset;
  }

  public final void paint(final Graphics g, final int xOffset, final int yOffset, final int width, final int height, final boolean hasFocus) {
    int yCursor = yOffset;
    x = yOffset;
    y = xOffset;
    final int visibleWidth = width - xOffset;
    if (hasFocus) {
      g.setColor(ListScreen.highlightBgColor);
      g.fillRect(xOffset, yOffset, visibleWidth, this.height);
    }
    if (avatarImage == null) {
      g.drawImage(Icons.nullAvatarImage, xOffset + inset, yOffset + inset, Graphics.TOP | Graphics.LEFT);
    } else {
      g.drawImage(avatarImage, xOffset + inset, yOffset + inset, Graphics.TOP | Graphics.LEFT);
      g.setColor(ListScreen.ruleColor);
      // The -1 keeps the outline inside the image's own bounds.
      g.drawRect(xOffset + inset, yOffset + inset, avatarImage.getWidth() - 1, avatarImage.getHeight() - 1);
    }
    g.setFont(ListScreen.mediumFont);
    g.setColor(ListScreen.labelColor);
    final String username = Session.getUsername();
    // The name is cut to textWidth with "..." appended; text starts two insets to the right of the
    // avatar column.
    g.drawString(TextUtil.truncateToWidth(ListScreen.mediumFont, username, textWidth, "..."), xOffset + avatarWidth + inset + inset, yCursor + inset, Graphics.TOP | Graphics.LEFT);
    // Advances past the medium-font name line; each later line advances by one small-font
    // rowHeight.
    yCursor += inset + ListScreen.mediumFont.getHeight() + inset;
    g.setColor(ListScreen.textColor);
    g.setFont(ListScreen.smallFont);
    final int numFiles = Session.getTotalFiles();
    g.drawString(numFiles + " " + TextResources.instance.getRawText("t.file(s)"), xOffset + avatarWidth + inset + inset, yCursor + inset, Graphics.TOP | Graphics.LEFT);
    yCursor += rowHeight;
    final long maxStorage = Session.getMaxStorage();
    final long usedStorage = Session.getUsedStorage();
    g.drawString(FileDownload.formatSize(usedStorage) + "/" + FileDownload.formatSize(maxStorage), xOffset + avatarWidth + inset + inset, yCursor + inset, Graphics.TOP | Graphics.LEFT);
    g.setColor(ListScreen.ruleColor);
    // x was given yOffset above, so the rule sits along the row's bottom edge across the whole
    // view width.
    g.drawLine(0, x + this.height, getViewWidth(), x + this.height);
  }

  /**
   * A null image is ignored, so the current avatar and width are kept.
   */
  public final void setAvatar(final Image image) {
    if (image != null) {
      avatarImage = image;
      avatarWidth = inset + image.getWidth() + inset;
      // Repaints only while the owning screen is visible.
      if (owner.isShown()) {
        owner.repaintItem(this, false);
      }
    }
  }

  public final void onStart(final Object caller, final Object context) {
  }

  public final void onProgress(final Object caller, final Object context, final long processed) {
  }

  public final void onFinish(final Object caller, final Object context) {
  }

  /**
   * Looks for a cached avatar keyed "a" plus the avatar id before downloading a 48x48 one. Only
   * the first cached record is examined, and a record with any other key is deleted.
   */
  public final void run() {
    if (Session.getAvatarId() != -1 || this.lastAvatarId != Session.getAvatarId()) {
      final String avatarCacheId = "a" + Session.getAvatarId();
      final RecordStoreWrapper avatarCache = new RecordStoreWrapper("avatars");
      try {
        final Vector v = avatarCache.loadRecords(entryClass != null ? entryClass : (entryClass = loadClass("unnamed.FileRecord")), null);
        if (!v.isEmpty()) {
          final FileRecord avatar = (FileRecord) v.firstElement();
          // Only a record whose key matches the current avatar id is decoded and marks that id as
          // loaded. Otherwise the record is removed, so the next run finds a different first
          // record or an empty store.
          if (avatar.fileName.equals(avatarCacheId)) {
            avatarImage = Image.createImage(avatar.data, 0, avatar.data.length);
            lastAvatarId = Session.getAvatarId();
          } else {
            avatarCache.deleteRecord(avatar);
          }
        }
      } catch (Exception e) {
        RemoteLogger.instance.logException(getClass().getName(), e);
      } finally {
        avatarCache.closeQuietly();
      }
      // Downloads when the cache gave no image, or when the image held belongs to a different
      // avatar id.
      if (avatarImage == null || lastAvatarId != Session.getAvatarId()) {
        // The id is recorded before the download starts, so it reflects the attempt even if the
        // fetch fails.
        lastAvatarId = Session.getAvatarId();
        try {
          final String url = Session.getBaseUrl() + "/imgs/" + Session.getAvatarId() + "?w=48&h=48";
          final FileRecord avatar = new FileRecord();
          avatar.fileName = avatarCacheId;
          avatar.timestamp = System.currentTimeMillis();
          // The bytes are decoded before saveRecord, so a body that is not a valid image goes to
          // the catch and is not stored.
          avatar.data = AdLoader.fetch(url, FileDownload.bufferSize);
          setAvatar(Image.createImage(avatar.data, 0, avatar.data.length));
          avatarCache.saveRecord(avatar);
        } catch (Exception e) {
          RemoteLogger.instance.logException(getClass().getName(), e);
        } finally {
          avatarCache.closeQuietly();
        }
      } else {
        // The cached image still goes through setAvatar so avatarWidth is recomputed and the row
        // repainted.
        setAvatar(avatarImage);
      }
    }
  }

  /**
   * Filled lazily by run on first use and then reused.
   */
  public static Class entryClass;

  /**
   * A missing class is rethrown as the unchecked NoClassDefFoundError, so callers need no catch.
   */
  public static final Class loadClass(final String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
