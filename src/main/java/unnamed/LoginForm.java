/*
 * A two-field sign-in form: commandAction checks the user name on the UI thread, shows AdScreen
 * and queues run() on the worker pool, which sends the request and either saves the session values
 * to settings before opening MenuCanvas or shows the failure over the form. The fields are read
 * again in run(), so their contents at that time are what gets sent.
 */
package unnamed;

import com.galreza.midlet.Osm;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Signs an existing user in. On success the user values are saved as after an account creation
 * and the main menu opens; otherwise the server's message is shown over this form.
 */
public final class LoginForm
extends Form
implements CommandListener,
Runnable {
    private Command nextCommand = new Command(TextResources.instance.getRawText("t.next"), Command.OK, 1);
    private Command backCommand = new Command(TextResources.instance.getRawText("t.back"), Command.BACK, 1);
    /**
     * Where Back returns; supplied by the caller.
     */
    private Displayable previousScreen;
    private TextField usernameField;
    private TextField passwordField;

    public LoginForm(Displayable previous) {
        super(TextResources.instance.getRawText("T.login"));
        // Prefilled from the session's user name, or empty.
        this.usernameField = new TextField(TextResources.instance.getRawText("t.username"), TextUtil.defaultIfBlank(Session.getUsername(), ""), 50, TextField.NON_PREDICTIVE);
        this.passwordField = new TextField(TextResources.instance.getRawText("t.password"), "", 50, TextField.PASSWORD);
        this.previousScreen = previous;
        this.append(this.usernameField);
        this.append(this.passwordField);
        this.addCommand(this.nextCommand);
        this.addCommand(this.backCommand);
        this.setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.backCommand) {
            Osm.instance.display.setCurrent(this.previousScreen);
            return;
        }
        // Any command other than Back reaches this point, and only the user name is checked; an
        // empty password is sent as it is.
        if (TextUtil.isBlank(this.usernameField.getString())) {
            Osm.instance.showAlert("Error", TextResources.instance.getRawText("e.username"), this);
            return;
        }
        // The ad screen covers the wait; run() then replaces it with the menu or an alert.
        AdScreen.instance.switchDisplay(AdScreen.instance, true);
        TaskQueue.workerPool.enqueue(this);
    }

    public final void run() {
        try {
            // LogCallback only logs the request's progress, so nothing new is shown while it runs.
            LoginRequest loginRequest = new LoginRequest(new LogCallback());
            loginRequest.username = this.usernameField.getString();
            loginRequest.password = this.passwordField.getString();
            loginRequest.execute();
            ListResponse listResponse = loginRequest.response;
            // The values saved below are read from Session after execute returns.
            if (listResponse.isOk()) {
                Osm.instance.settings.put("user.token", Session.getUserToken());
                Osm.instance.settings.put("user.id", Session.getUserId());
                Osm.instance.settings.put("user.maxstorage", String.valueOf(Session.getMaxStorage()));
                Osm.instance.settings.put("user.totalfiles", String.valueOf(Session.getTotalFiles()));
                Osm.instance.settings.put("user.usedstorage", String.valueOf(Session.getUsedStorage()));
                Osm.instance.settings.put("user.username", Session.getUsername());
                Osm.instance.settings.put("user.password", Session.getPassword());
                Osm.instance.settings.put("user.aid", String.valueOf(Session.getAvatarId()));
                // Saved before the menu opens, so if saving throws, the error is shown instead of
                // the menu.
                Osm.instance.settings.save();
                Osm.instance.display.setCurrent(MenuCanvas.instance);
            } else {
                // status becomes the alert title and message its text.
                Osm.instance.showAlert(listResponse.status, listResponse.message, this);
            }
        } catch (Exception exception) {
            // Any exception, including one from save, is reported over this form.
            Osm.instance.showError(exception, this);
        }
    }
}
