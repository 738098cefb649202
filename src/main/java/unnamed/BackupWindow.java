/*
 * Builds a checkbox screen that picks what to copy to a server: file-system roots, media
 * directories named by system properties, and contacts, to-dos and events. At first the list holds
 * only the make-public checkbox. The first showNotify queues the screen itself on the worker pool,
 * and run fills in the rest of the list, then switches from AdScreen back to this screen. Start
 * shows AdScreen, builds a BackupRequest from every checked entry that has a path value plus the
 * three personal-data flags, and queues that request. onProgress then shows each progress value as
 * text on AdScreen.
 */
package unnamed;

import com.galreza.midlet.Osm;

public final class BackupWindow extends ListScreen implements Runnable, ResultListener
  {
    public static final BackupWindow INSTANCE = new BackupWindow();
    /**
     * The list's height is the maximum screen height minus the header and footer, so the list
     * fills the body of the screen.
     */
    private ScrollList list = new ScrollList(this, ListScreen.getMaxHeight() - super.footerHeight - super.headerHeight, ListScreen.backgroundColor);
    public TextItem exitCommand;
    public TextItem cancelCommand;
    public TextItem startCommand;
    private CheckboxItem contactsItem;
    private CheckboxItem todosItem;
    private CheckboxItem eventsItem;
    private CheckboxItem makePublicItem;
    /**
     * Set on the first showNotify so the list is filled only once, even when the screen is shown
     * again later.
     */
    private boolean loaded;

    private BackupWindow()
      {
        super(TextResources.instance.getRawText("t.copytoserver"));
        super.items.addElement(this.list);
        this.startCommand = new TextItem(this, TextResources.instance.getRawText("t.start"));
        this.exitCommand = new TextItem(this, TextResources.instance.getRawText("t.exit"));
        this.cancelCommand = new TextItem(this, TextResources.instance.getRawText("t.cancel"));
        super.menuItems.addElement(this.exitCommand);
        super.menuItems.addElement(this.cancelCommand);
        super.menuItems.addElement(this.startCommand);
        // The make-public checkbox starts checked and has a null value, so the start loop never
        // treats it as a path; its state goes into makePublic instead.
        this.makePublicItem = new CheckboxItem(this, TextResources.instance.getRawText("t.makemediapublic"), null, true);
        this.list.addItem(this.makePublicItem);
        // The three personal-data checkboxes are created here but are added to the list only at
        // the end of run, after all the file entries.
        this.contactsItem = new CheckboxItem(this, TextResources.instance.getRawText("t.contacts"), null, false);
        this.todosItem = new CheckboxItem(this, TextResources.instance.getRawText("t.todos"), null, false);
        this.eventsItem = new CheckboxItem(this, TextResources.instance.getRawText("t.events"), null, false);
        super.focused = this.list;
      }

    public final void showNotify()
      {
        if (!this.loaded)
          {
            this.loaded = true;
            TaskQueue.workerPool.enqueue(this);
          }
      }

    public final void onLeft()
      {
        switchCanvas(MainMenu.instance, false);
      }

    public final void onItemSelected(Item item, java.lang.Object value)
      {
        if (item == this.startCommand)
          {
            switchCanvas(AdScreen.instance, true);
            BackupRequest request;
            (request = new BackupRequest(this)).makePublic = this.makePublicItem.checked;
            // Only CheckboxItems with a non-null value count as paths, so the make-public box and
            // the three personal-data boxes are skipped here and sent as flags below.
            java.util.Enumeration enumeration = this.list.items.elements();
            while (enumeration.hasMoreElements())
              {
                java.lang.Object element;
                CheckboxItem entry;
                if (!((element = enumeration.nextElement()) instanceof CheckboxItem))
                  continue;
                if ((entry = (CheckboxItem)element).value == null)
                  continue;
                if (entry.checked)
                  request.addFile(entry.value.toString());
              }
            request.contacts = this.contactsItem.checked;
            request.events = this.eventsItem.checked;
            request.todos = this.todosItem.checked;
            TaskQueue.workerPool.enqueue(request);
            return;
          }
        if (item == this.cancelCommand)
          {
            switchCanvas(MainMenu.instance, false);
            return;
          }
        if (item == this.exitCommand)
          Osm.instance.exitApp();
      }

    public final void run()
      {
        try
          {
            java.util.Enumeration enumeration = javax.microedition.io.file.FileSystemRegistry.listRoots();
            while (enumeration.hasMoreElements())
              {
                java.lang.Object root = enumeration.nextElement();
                this.list.addItem(new CheckboxItem(this, root.toString(), new StringBuffer().append("file:///").append(root).toString(), true));
              }
          }
        catch (java.lang.Exception e)
          {
            // A failure while listing roots is logged, and the media directories and personal-data
            // boxes are still added after it.
            RemoteLogger.instance.logException("BackupWindow", e);
          }
        // Each media directory is added only when its property is not blank; photos, tones and
        // videos start checked, the memory card starts unchecked.
        if (!TextUtil.isBlank(java.lang.System.getProperty("fileconn.dir.photos")))
          this.list.addItem(new CheckboxItem(this, TextResources.instance.getRawText("t.photos"), java.lang.System.getProperty("fileconn.dir.photos"), true));
        if (!TextUtil.isBlank(java.lang.System.getProperty("fileconn.dir.tones")))
          this.list.addItem(new CheckboxItem(this, TextResources.instance.getRawText("t.tones"), java.lang.System.getProperty("fileconn.dir.tones"), true));
        if (!TextUtil.isBlank(java.lang.System.getProperty("fileconn.dir.videos")))
          this.list.addItem(new CheckboxItem(this, TextResources.instance.getRawText("t.videos"), java.lang.System.getProperty("fileconn.dir.videos"), true));
        if (!TextUtil.isBlank(java.lang.System.getProperty("fileconn.dir.memorycard")))
          this.list.addItem(new CheckboxItem(this, TextResources.instance.getRawText("t.memorycard"), java.lang.System.getProperty("fileconn.dir.memorycard"), false));
        this.list.addItem(this.contactsItem);
        this.list.addItem(this.todosItem);
        this.list.addItem(this.eventsItem);
        // Runs only after the whole list is built, so the screen is never shown half filled.
        AdScreen.instance.switchCanvas(this, true);
      }

    public final void onFinish(java.lang.Object source, java.lang.Object result)
      {
      }

    public final void onStart(java.lang.Object source, java.lang.Object data)
      {
      }

    public final void onProgress(java.lang.Object source, java.lang.Object value, long progress)
      {
        // Each progress value from the running request is shown as a message; the value must be
        // non-null for toString to work.
        AdScreen.instance.showMessage(value.toString());
      }
  }
