/*
 * Shows one page of community users as a scrollable list, and the left and right keys move between
 * pages. startLoading puts the AdScreen up and queues this screen on the shared worker pool. There
 * run executes the UserListRequest, refills the list and sets the page footer, and a finally block
 * switches from the AdScreen back to this screen. Each user row fetches its avatar through a
 * separate PausableQueue. That queue is paused while the screen is hidden and cleared whenever the
 * list is rebuilt or the user leaves for the menu or settings. startLoading must run before onLeft
 * or onRight, which use the request it creates.
 */
package unnamed;

import com.galreza.midlet.Osm;

import java.util.Enumeration;

public final class CommunityListScreen extends ListScreen implements ResultListener, Runnable {
    /**
     * Single shared instance; UserProfileScreen returns here through it.
     */
    public static final CommunityListScreen instance = new CommunityListScreen();
    
    private ScrollList list = new ScrollList(this, ListScreen.getMaxHeight() - footerHeight - headerHeight, backgroundColor);
    
    /**
     * Runs the avatar ImageLoader tasks; it is built with 2, and showNotify and hideNotify set its
     * pause state.
     */
    private PausableQueue avatarQueue;
    /**
     * Created once by startLoading and then reused, so the current page number carries over
     * between loads; it is null until then.
     */
    private UserListRequest dataLoader;
    
    public TextItem exitButton;
    public TextItem settingsButton;
    public TextItem mainMenuButton;
    
    public TextItem chatButton;
    
    private CommunityListScreen() {
        super(TextResources.instance.getRawText("T.community"));
        
        items.addElement(list);
        
        exitButton = new TextItem(this, TextResources.instance.getRawText("t.exit"));
        settingsButton = new TextItem(this, TextResources.instance.getRawText("t.settings"));
        mainMenuButton = new TextItem(this, TextResources.instance.getRawText("t.mainmenu"));
        
        chatButton = new TextItem(this, TextResources.instance.getRawText("t.chat"));
        
        menuItems.addElement(exitButton);
        menuItems.addElement(settingsButton);
        menuItems.addElement(chatButton);
        
        menuItems.addElement(mainMenuButton);
        
        focused = list;
        
        avatarQueue = new PausableQueue(2);
    }
    
    /**
     * On the first page there is no previous page, so left leaves for the main menu and drops
     * pending avatar loads.
     */
    public final void onLeft() {
        if(dataLoader.hasPreviousPage()) {
            dataLoader.previousPage();
            // The request's page is moved first, then run reloads it on a worker thread and
            // rebuilds the list.
            TaskQueue.workerPool.enqueue(this);
        }
        else {
            Osm.instance.display.setCurrent(MenuCanvas.instance);
            avatarQueue.clearQueue();
        }
    }
    
    /**
     * On the last page right does nothing.
     */
    public final void onRight() {
        if(dataLoader.hasMorePages()) {
            dataLoader.nextPage();
            TaskQueue.workerPool.enqueue(this);
        }
    }
    
    /**
     * Adds a row, and only for a positive avatar id queues a 48x48 image fetch whose result goes
     * to the new row; id 17 gives the base URL plus "/imgs/17?w=48&h=48".
     */
    public void addUser(ResultItem user) {
        ImageLoader imageLoaderTask;
        
        UserListItem item = new UserListItem(this, user);
        list.addItem(item);
        
        if(user.avatarId > 0) {
            String url = Session.getBaseUrl() + "/imgs/" + user.avatarId + "?w=48&h=48";
            imageLoaderTask = new ImageLoader(item, url, 256);
            avatarQueue.enqueue(imageLoaderTask);
        }
    }
    
    /**
     * A selected row is passed whole so UserProfileScreen can reuse the avatar it already loaded.
     */
    public void onItemSelected(Item item, Object action) {
        if(item == exitButton) {
            Osm.instance.exitApp();
        }
        else if(item == settingsButton) {
            ScreenNavigator.instance.returnScreen = this;
            Osm.instance.display.setCurrent(ScreenNavigator.instance);
            avatarQueue.clearQueue();
        }
        else if(item == mainMenuButton) {
            Osm.instance.display.setCurrent(MenuCanvas.instance);
            avatarQueue.clearQueue();
        }
        else if(item instanceof UserListItem) {
            UserProfileScreen.instance.showUser((UserListItem)item);
            switchCanvas(UserProfileScreen.instance, true);
        }
        else if(item == chatButton) {
            ChatWindow.getInstance().open("Lounge", -1, -1);
            switchCanvas(ChatWindow.getInstance(), true);
        }
    }

    public final void showNotify() {
        super.showNotify();
        avatarQueue.setPaused(false);
    }
    
    public final void hideNotify() {
        super.hideNotify();
        avatarQueue.setPaused(true);
    }

    public void onFinish(Object sender, Object result) {}
    public void onStart(Object sender, Object result) {}
    
    /**
     * Shows the progress text on the AdScreen that covers this screen while loading.
     */
    public void onProgress(Object sender, Object result, long bytes) {
        AdScreen.instance.showMessage(result.toString());
    }
    
    public void startLoading() {
        switchCanvas(AdScreen.instance, true);
        
        if(dataLoader == null) {
            dataLoader = new UserListRequest(this, 0, 20);
        }
        
        TaskQueue.workerPool.enqueue(this);
    }
    
    /**
     * Runs on a worker thread. It switches to the AdScreen only if this screen is still showing,
     * because startLoading has already done so for the first load.
     */
    public void run() {
        try {
            if(Osm.instance.display.getCurrent() == this) {
                switchCanvas(AdScreen.instance, true);
            }
            
            dataLoader.execute();
            
            ListResponse response = dataLoader.response;
            
            if("OK".equals(response.status)) {
                // Pending avatar loads target rows about to be removed, so the queue is emptied
                // before the list is cleared.
                avatarQueue.clearQueue();
                list.clear();
                
                Enumeration users = response.entries.elements();
                while(users.hasMoreElements()) {
                    ResultItem user = (ResultItem)users.nextElement();
                    addUser(user);
                }
            }
            else {
                showErrorMessage(response.message);
            }
            
            // pageNumber counts from zero, so page 0 of 5 shows "1/5"; the footer is set after
            // both success and an error status.
            setFooterText((1 + dataLoader.pageNumber) + "/" + dataLoader.totalPages);
        }
        catch(Exception exception) {
            RemoteLogger.instance.logThrowable(exception);
            showError(exception);
        }
        finally {
            // Runs after success, error status or exception alike, so the AdScreen does not stay
            // up.
            AdScreen.instance.switchCanvas(this, true);
        }
    }
}
