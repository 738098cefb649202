/*
 * Shows one user's profile, with the avatar, join date, app count and file count in a scrolling
 * list, the name in the header and the country in the footer. showUser fills these from a
 * CommunityListScreen row, first reusing that row's avatar and then queuing a larger avatar sized
 * to the screen. The menu leads to chat with this user, tagging or untagging them under "friends",
 * opening their homepage through the platform, settings, or back to the community list. showUser
 * must run before any user-specific menu item, since user is null until then.
 */
package unnamed;

import com.galreza.midlet.Osm;

import javax.microedition.io.ConnectionNotFoundException;

public final class UserProfileScreen extends ListScreen implements ResultListener {
    /**
     * Single instance; CommunityListScreen calls showUser on it before switching here.
     */
    public static final UserProfileScreen instance = new UserProfileScreen();
    
    private ScrollList list = new ScrollList(this, ListScreen.getMaxHeight() - footerHeight - headerHeight, backgroundColor);
    
    public TextItem exitButton;
    public TextItem settingsButton;
    public TextItem backButton;
    public TextItem homeButton;
    
    public TextItem tagUserButton;
    public TextItem chatButton;
    
    public ScrollableTextItem appsLabel;
    public ScrollableTextItem filesLabel;
    public ScrollableTextItem joinedLabel;
    public ImageItem    avatar;
    
    /**
     * Set by showUser; the chat, tag and homepage actions read it.
     */
    public ResultItem user;
    
    private UserProfileScreen() {
        super(TextResources.instance.getRawText("T.community"));
        
        items.addElement(list);
        
        appsLabel = new ScrollableTextItem(this, "");
        filesLabel = new ScrollableTextItem(this, "");
        joinedLabel = new ScrollableTextItem(this, "");
        new ScrollableTextItem(this, "");
        
        avatar = new ImageItem(this, Icons.nullAvatarImage);
        list.addItem(avatar);
        list.addItem(joinedLabel);
        list.addItem(appsLabel);
        list.addItem(filesLabel);
        
        exitButton = new TextItem(this, TextResources.instance.getRawText("t.exit"));
        settingsButton = new TextItem(this, TextResources.instance.getRawText("t.settings"));
        backButton = new TextItem(this, TextResources.instance.getRawText("t.back"));
        
        homeButton = new TextItem(this, TextResources.instance.getRawText("t.visithomepage"));
        
        tagUserButton = new TextItem(this, TextResources.instance.getRawText("t.taguser"));
        chatButton = new TextItem(this, TextResources.instance.getRawText("t.chat"));
        
        menuItems.addElement(exitButton);
        menuItems.addElement(settingsButton);
        menuItems.addElement(backButton);
        
        menuItems.addElement(tagUserButton);
        menuItems.addElement(homeButton);
        menuItems.addElement(chatButton);
        
        focused = list;
    }
    
    /**
     * Left closes the menu and returns to the community list.
     */
    public final void onLeft() {
        menuOpen = false;
        switchCanvas(CommunityListScreen.instance, false);
    }
    
    public void onItemSelected(Item item, Object action) {
        if(item == exitButton) {
            Osm.instance.exitApp();
        }
        else if(item == chatButton) {
            ChatWindow.getInstance().open(user.name, user.id, -2);
            switchCanvas(ChatWindow.getInstance(), true);
        }
        else if(item == settingsButton) {
            ScreenNavigator.instance.returnScreen = this;
            Osm.instance.display.setCurrent(ScreenNavigator.instance);
        }
        else if(item == backButton) {
            Osm.instance.display.setCurrent(CommunityListScreen.instance);
        }
        else if(item == tagUserButton) {
            // A tagged user gets an untag request and any other user a tag request. Both run on
            // the worker pool with "friends" and this screen as listener, and onFinish ignores
            // their results.
            menuOpen = false;
            
            if(user.tagged) {
                UntagUserRequest request = new UntagUserRequest(this, user, "friends", "");
                TaskQueue.workerPool.enqueue(request);
            }
            else {
                TagUserTask request = new TagUserTask(this, user, "friends", "");
                TaskQueue.workerPool.enqueue(request);
            }
            
            repaint();
        }
        else if(item == homeButton) {
            try {
                // The name is added as given after the base URL and "/wmluser/"; a
                // ConnectionNotFoundException from the platform is logged and shown.
                Osm.instance.platformRequest(Session.getBaseUrl() + "/wmluser/" + user.name);
            }
            catch(ConnectionNotFoundException exception) {
                RemoteLogger.instance.logThrowable(exception);
                showError(exception);
            }
        }
    }
    
    public void onFinish(Object sender, Object result) {}
    public void onStart(Object sender, Object result) {}
    public void onProgress(Object sender, Object result, long bytes) {}
    
    public void showUser(UserListItem item) {
        user = item.user;
        
        setHeaderText(user.name);
        setFooterText(TextUtil.defaultIfBlank(user.countryCode, ""));
        
        // Reuses the row's loaded avatar unless it is missing or the 48-pixel placeholder; in
        // those cases the standard placeholder shows.
        if(item.avatar != null && item.avatar != Icons.nullAvatar48Image) {
            avatar.setImage(item.avatar);
        }
        else {
            avatar.setImage(Icons.nullAvatarImage);
        }
        
        appsLabel.setText(user.totalApps + " " + TextResources.instance.getRawText("t.app(s)"));
        filesLabel.setText(user.totalFiles + " " + TextResources.instance.getRawText("t.file(s)"));
        joinedLabel.setText(TextResources.instance.getRawText("t.joined") + " " + TextUtil.formatDate(user.timestamp));
        
        // Only a positive avatar id fetches a larger avatar. The loader later replaces the image
        // set above.
        if(user.avatarId > 0) {
            // A 240-pixel-wide screen with a 200-pixel list asks for "?w=240&h=200"; the loader
            // reads in chunks of FileDownload.bufferSize.
            String url = Session.getBaseUrl() + "/imgs/" + user.avatarId + "?w=" + getWidth() + "&h=" + list.height;
            ImageLoader loader = new ImageLoader(avatar, url, FileDownload.bufferSize);
            TaskQueue.workerPool.enqueue(loader);
        }
    }
}
