package unnamed;

import com.galreza.midlet.Osm;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The start screen. Once shown it loads settings, texts, images and the shared objects on its own
 * thread, gets the API token, and then opens the main menu, or the user type choice when no user
 * is saved. Any failure is shown in an alert whose dismissal ends the application.
 */
public final class SplashCanvas extends Canvas implements Runnable, ResultListener {

    private boolean started = false;

    public SplashCanvas() {
        setFullScreenMode(true);
    }

    /**
     * The splash image appears once Icons.loadImages has run.
     */
    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (Icons.splashImage != null) {
            g.drawImage(Icons.splashImage, getWidth() >> 1, getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Loading starts only when this canvas is current, because the screens built during it take
     * their height from the current displayable.
     */
    public final void showNotify() {
        if (!started) {
            started = true;
            new Thread(this).start();
        }
    }

    public final void run() {
        try {
            Osm.instance.settings.load();
            Osm.instance.mimeTypes.load();
            TextStore settings = Osm.instance.settings;

            Session.setBaseUrl(settings.getString("server.url", null));
            Session.setApiKey(settings.getString("server.apikey", null));
            Session.setClientId(settings.getString("server.clientid", null));
            Session.setFileAccessKey(settings.getString("server.filekey", null));
            Session.setDeviceId(settings.getString("device.id", null));
            // The user values saved by account creation or login; none are there before that.
            Session.setUserToken(settings.getString("user.token", null));
            Session.setUserId(settings.getString("user.id", null));
            Session.setUsername(settings.getString("user.username", null));
            Session.setPassword(settings.getString("user.password", null));
            Session.setMaxStorage(Long.parseLong(settings.getString("user.maxstorage", "0")));
            Session.setUsedStorage(Long.parseLong(settings.getString("user.usedstorage", "0")));
            Session.setTotalFiles(settings.getInt("user.totalfiles", 0));
            Session.setAvatarId(settings.getInt("user.aid", -1));

            RemoteLogger.instance = new RemoteLogger(20, Session.getClientId(), Session.getBaseUrl(), Session.getApiKey());

            TextResources.instance.loadTexts(System.getProperty("microedition.locale"));
            Icons.loadImages();
            ListScreen.baseHeight = getHeight();
            repaint();
            ListScreen.loadColors();

            Sizes.uploadCount = settings.getInt("uploads", 0);
            Sizes.downloadCount = settings.getInt("downloads", 0);
            FileDownload.bufferSize = 1024;

            Osm.instance.imageCache = new SlotMap(16);
            // AdCache shows the splash image until ads are stored, so it comes after the images.
            AdCache.instance = new AdCache();
            AdCache.instance.openStore();
            TaskQueue.workerPool = new TaskQueue(2, Thread.NORM_PRIORITY);

            // Screens need the images, colours and texts loaded above.
            LogScreen.instance = new LogScreen();
            RemoteLogger.instance.listener = LogScreen.instance;
            MenuCanvas.instance = new MenuCanvas();

            // execute, unlike run, hands a failure on to the alert below.
            TokenRequest token = new TokenRequest(this);
            token.execute();
            onFinish(token, token);
        } catch (Throwable e) {
            Osm.instance.showError(e, null);
        }
    }

    public final void onStart(Object source, Object data) {
    }

    public final void onProgress(Object source, Object data, long value) {
    }

    /**
     * A saved user token leads to the main menu, otherwise to the choice between a new and an
     * existing user. Without a token from the server the application cannot go on.
     */
    public final void onFinish(Object source, Object data) {
        ListResponse response = ((TokenRequest) source).response;
        if (response.isOk()) {
            if (TextUtil.isBlank(Session.getUserToken())) {
                Osm.instance.display.setCurrent(new UserTypeCanvas());
            } else {
                Osm.instance.display.setCurrent(MenuCanvas.instance);
            }
        } else {
            Osm.instance.showAlert("Error", TextUtil.defaultIfBlank(response.message,
                    TextResources.instance.getRawText("err.0")), null);
        }
    }
}
