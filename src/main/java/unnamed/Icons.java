/*
 * Loads every icon from application resources once into static fields that other screens read
 * directly. A few of the fields are aliases that point at an image already loaded, and the small
 * avatar is produced by scaling a larger one with the nearest-neighbour helpers below. loadImages
 * must run before any code that reads these fields, or they are still null.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Icons
{
    public static Image splashImage;
    public static Image menuImage;
    public static Image menuUpImage;
    public static Image fileImage;
    public static Image menu2Image;
    public static Image checkImage;
    public static Image folderImage;
    public static Image videosImage;
    public static Image imagesImage;
    public static Image docsImage;
    public static Image programsImage;
    public static Image soundsImage;
    public static Image eventsImage;
    public static Image folderAltA;
    public static Image folderAltB;
    public static Image folderAltC;
    public static Image videoImage;
    public static Image imageImage;
    public static Image docImage;
    public static Image appImage;
    public static Image soundImage;
    public static Image eventImage;
    public static Image contactImage;
    public static Image docAlt;
    public static Image fileAlt;
    public static Image nullAvatarImage;
    public static Image nullAvatar48Image;
    public static Image nullAvatarSmall;
    public static Image folderMediumImage;
    public static Image fileMediumImage;
    public static Image myFilesOnImage;
    public static Image myFilesOffImage;
    public static Image peopleOnImage;
    public static Image peopleOffImage;
    public static Image searchOnImage;
    public static Image searchOffImage;
    
    public static final void loadImages() {
        try {
            Icons.folderMediumImage = Image.createImage("/folderm.png");
            Icons.fileMediumImage = Image.createImage("/filem.png");
            Icons.splashImage = Image.createImage("/splash.png");
            Icons.nullAvatarImage = Image.createImage("/nullavatar.png");
            Icons.nullAvatar48Image = Image.createImage("/nullavatar48.png");
            Icons.fileImage = Image.createImage("/file.png");
            Icons.folderImage = Image.createImage("/folder.png");
            Icons.videosImage = Image.createImage("/videos.png");
            Icons.imagesImage = Image.createImage("/images.png");
            Icons.docsImage = Image.createImage("/docs.png");
            Icons.programsImage = Image.createImage("/programs.png");
            Icons.soundsImage = Image.createImage("/sounds.png");
            Icons.eventsImage = Image.createImage("/events.png");
            // The three alternate folder fields share folderImage's Image object rather than
            // loading separate files; docAlt and fileAlt below share images in the same way.
            Icons.folderAltA = Icons.folderImage;
            Icons.folderAltB = Icons.folderImage;
            Icons.folderAltC = Icons.folderImage;
            Icons.videoImage = Image.createImage("/video.png");
            Icons.imageImage = Image.createImage("/image.png");
            Icons.docImage = Image.createImage("/doc.png");
            Icons.appImage = Image.createImage("/app.png");
            Icons.soundImage = Image.createImage("/sound.png");
            Icons.eventImage = Image.createImage("/event.png");
            Icons.contactImage = Image.createImage("/contact.png");
            Icons.docAlt = Icons.docImage;
            Icons.fileAlt = Icons.fileImage;
            Icons.menuImage = Image.createImage("/menu.png");
            Icons.menuUpImage = Image.createImage("/menuup.png");
            Icons.menu2Image = Image.createImage("/menu2.png");
            Icons.checkImage = Image.createImage("/check.png");
            Icons.myFilesOnImage = Image.createImage("/myfileson.png");
            Icons.myFilesOffImage = Image.createImage("/myfilesoff.png");
            Icons.peopleOnImage = Image.createImage("/peopleon.png");
            Icons.peopleOffImage = Image.createImage("/peopleoff.png");
            Icons.searchOnImage = Image.createImage("/searchon.png");
            Icons.searchOffImage = Image.createImage("/searchoff.png");
            // Built last because it scales the 48-pixel avatar loaded above down to 18 by 18.
            Icons.nullAvatarSmall = scaleImage(Icons.nullAvatar48Image, 18, 18);
        }
        catch (Exception ex) {
            // One try covers every load, so if a resource fails, that field and every later one in
            // the block stay null.
            ex.printStackTrace();
        }
    }
    
    // nearest-neighbour scaling of an ARGB pixel array
    public static final int[] scalePixels(final int[] pixels, final int srcWidth, final int srcHeight, final int dstWidth, final int dstHeight) {
        // Each destination pixel (j, i) copies source pixel (j*srcWidth/dstWidth,
        // i*srcHeight/dstHeight) using integer division. Scaling 48 to 18, destination row 17
        // reads source row 816/18 = 45, and column 1 reads column 48/18 = 2.
        final int[] scaled = new int[dstWidth * dstHeight];
        // Since i stays below dstHeight and j below dstWidth, the source indices stay below
        // srcHeight and srcWidth. pixels must therefore hold at least srcWidth*srcHeight entries
        // in row-major order.
        for (int i = 0; i < dstHeight; ++i) {
            final int srcRow = i * srcHeight / dstHeight;
            for (int j = 0; j < dstWidth; ++j) {
                scaled[dstWidth * i + j] = pixels[srcWidth * srcRow + j * srcWidth / dstWidth];
            }
        }
        return scaled;
    }
    
    public static final Image scaleImage(final Image image, final int width, final int height) {
        final int[] pixels = new int[image.getWidth() * image.getHeight()];
        // Reads the whole image row by row with a scan length equal to its width, which is the
        // layout scalePixels expects.
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        // processAlpha is true, so transparent source pixels stay transparent in the scaled image.
        return Image.createRGBImage(scalePixels(pixels, image.getWidth(), image.getHeight(), width, height), width, height, true);
    }
}
