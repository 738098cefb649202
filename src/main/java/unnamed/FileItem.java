/*
 * A FileDownload that always reports itself as cached, takes a localized folder name from its
 * category, shows its count after its name, and picks a folder icon by category.
 */
package unnamed;

public final class FileItem extends FileDownload
  {
    public int count;

    public final boolean isCached()
      {
        return true;
      }

    public final void setCategory(int category)
      {
        super.setCategory(category);
        // The folder text comes from the text key "f." plus the category, e.g. category 16 uses
        // "f.16".
        this.folder = TextResources.instance.getRawText(new StringBuffer().append("f.").append(category).toString());
      }

    public final java.lang.String toString()
      {
        // E.g. fileName "Music" with count 4 gives "Music (4)".
        return new StringBuffer().append(this.fileName).append(" (").append(this.count).append(")").toString();
      }

    public final javax.microedition.lcdui.Image getFolderIcon()
      {
        // Recognised categories are 0 and single-bit values; any other value, including combined
        // bits, falls back to folderImage just as 0 does.
        switch (this.category)
          {
            case 0:
              return Icons.folderImage;
            case 1:
              return Icons.videosImage;
            case 2:
              return Icons.imagesImage;
            case 4:
              return Icons.docsImage;
            case 8:
              return Icons.programsImage;
            case 16:
              return Icons.soundsImage;
            case 32:
              return Icons.eventsImage;
            case 64:
              return Icons.folderAltA;
            case 128:
              return Icons.folderAltB;
            case 256:
              return Icons.folderAltC;
            default:
              return Icons.folderImage;
          }
      }
  }
