/*
 * Full-screen main menu of three stacked, centred icons (people, my files, search), with the
 * selected one drawn in its "on" form. Up and down move the selection within 0 to 2 and repaint;
 * fire calls activate. activate acts only while this canvas is the current display. Selection 1
 * shows AdScreen and queues MainMenu on the worker pool, 0 starts loading the community list, and
 * 2 shows the search screen.
 */
package unnamed;

import com.galreza.midlet.Osm;

import javax.microedition.lcdui.Canvas;

public final class MenuCanvas extends Canvas
  {
    public static MenuCanvas instance;
    private int selection;
    private int margin;
    private int startY;
    private int cursorY;
    private int rowHeight;

    public MenuCanvas()
      {
        // The returned font is not kept, so it has no effect on drawing.
        javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM, javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_SMALL);
        // Starts on the middle row.
        this.selection = 1;
        this.margin = 3;
        setFullScreenMode(true);
        // Block height is three icon heights plus two margins; the height of the people "off" icon
        // is used for every row.
        int totalHeight = 2 * this.margin + 3 * Icons.peopleOffImage.getHeight();
        // Centres the block vertically, since subtraction binds before the shift. Example: max
        // height 320, icon height 60 and margin 3 give a total of 186, so startY is (320 - 186) >>
        // 1 = 67.
        this.startY = ListScreen.getMaxHeight() - totalHeight >> 1;
        // Each row step is one icon height plus one margin, so the rows sit margin pixels apart.
        this.rowHeight = this.margin + Icons.peopleOffImage.getHeight();
      }

    public final void paint(javax.microedition.lcdui.Graphics graphics)
      {
        // Reset on every paint so the rows always start at startY.
        this.cursorY = this.startY;
        graphics.setColor(0);
        // The whole canvas is cleared to black before the icons are drawn.
        graphics.fillRect(0, 0, getWidth(), getHeight());
        if (this.selection == 0)
          {
            graphics.drawImage(Icons.peopleOnImage, getWidth() >> 1, this.cursorY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.HCENTER);
            this.cursorY += this.rowHeight;
            graphics.drawImage(Icons.myFilesOffImage, getWidth() >> 1, this.cursorY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.HCENTER);
            this.cursorY += this.rowHeight;
            graphics.drawImage(Icons.searchOffImage, getWidth() >> 1, this.cursorY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.HCENTER);
          }
        else if (this.selection == 1)
          {
            graphics.drawImage(Icons.peopleOffImage, getWidth() >> 1, this.cursorY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.HCENTER);
            this.cursorY += this.rowHeight;
            graphics.drawImage(Icons.myFilesOnImage, getWidth() >> 1, this.cursorY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.HCENTER);
            this.cursorY += this.rowHeight;
            graphics.drawImage(Icons.searchOffImage, getWidth() >> 1, this.cursorY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.HCENTER);
          }
        else
          {
            graphics.drawImage(Icons.peopleOffImage, getWidth() >> 1, this.cursorY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.HCENTER);
            this.cursorY += this.rowHeight;
            graphics.drawImage(Icons.myFilesOffImage, getWidth() >> 1, this.cursorY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.HCENTER);
            this.cursorY += this.rowHeight;
            graphics.drawImage(Icons.searchOnImage, getWidth() >> 1, this.cursorY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.HCENTER);
          }
      }

    public final void keyPressed(int keyCode)
      {
        switch (getGameAction(keyCode))
          {
            case Canvas.UP:
              // Clamped, not wrapped: up on the top row stays at 0, and down on the bottom row
              // stays at 2.
              this.selection = java.lang.Math.max(0, this.selection - 1);
              repaint();
              return;
            case Canvas.DOWN:
              this.selection = java.lang.Math.min(2, this.selection + 1);
              repaint();
              return;
            case Canvas.FIRE:
              activate(this.selection);
              return;
          }
      }

    public final void activate(int option)
      {
        // Branches on the selection field; a key that arrives while another screen is current does
        // nothing.
        if (Osm.instance.display.getCurrent() == this)
          {
            if (this.selection == 1)
              {
                AdScreen.instance.switchCanvas(AdScreen.instance, true);
                TaskQueue.workerPool.enqueue(MainMenu.instance);
                return;
              }
            if (this.selection == 0)
              {
                CommunityListScreen.instance.startLoading();
                return;
              }
            if (this.selection == 2)
              Osm.instance.display.setCurrent(SearchScreen.instance);
          }
      }
  }
