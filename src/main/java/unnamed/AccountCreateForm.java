/*
 * Collects a username on a form, then on a worker thread sends a create-account request; on
 * success it stores the session values in the app settings and shows a window with the new
 * credentials. The form is its own command listener. Back returns to the screen passed to the
 * constructor. Next checks the field, switches to the ad screen and queues the form itself on the
 * worker pool, which later calls run. run reads the username field again, so the value sent is
 * whatever the field holds when the task runs, and failures come back to this form as alerts.
 */
package unnamed;

import com.galreza.midlet.Osm;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class AccountCreateForm
extends Form
implements CommandListener,
Runnable {
    private Command nextCommand = new Command(TextResources.instance.getRawText("t.next"), Command.OK, 1);
    private Command backCommand = new Command(TextResources.instance.getRawText("t.back"), Command.BACK, 1);
    private Displayable previousScreen;
    private TextField usernameField;

    public AccountCreateForm(Displayable previous) {
        super(TextResources.instance.getRawText("T.accountcreate"));
        // Prefilled with the session username, or empty when that is blank; at most 50 characters,
        // with predictive input off.
        this.usernameField = new TextField(TextResources.instance.getRawText("t.username"), TextUtil.defaultIfBlank(Session.getUsername(), ""), 50, TextField.NON_PREDICTIVE);
        this.previousScreen = previous;
        this.append(new StringItem("", TextResources.instance.getRawText("t.accountcreate"), javax.microedition.lcdui.Item.PLAIN));
        this.append(this.usernameField);
        this.addCommand(this.nextCommand);
        this.addCommand(this.backCommand);
        this.setCommandListener(this);
    }

    @Override
    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.backCommand) {
            Osm.instance.display.setCurrent(this.previousScreen);
            return;
        }
        String username = this.usernameField.getString();
        // A blank username stops here with an alert that returns to this form, and nothing is
        // queued.
        if (TextUtil.isBlank(username)) {
            Osm.instance.showAlert("Error", TextResources.instance.getRawText("e.username"), this);
            return;
        }
        // The ad screen is shown before the request is queued; the request itself runs later in
        // run on a worker thread.
        AdScreen.instance.switchDisplay(AdScreen.instance, true);
        TaskQueue.workerPool.enqueue(this);
    }

    @Override
    public final void run() {
        try {
            CreateAccountRequest createAccountRequest = new CreateAccountRequest(new LogCallback());
            createAccountRequest.username = this.usernameField.getString();
            createAccountRequest.execute();
            ListResponse listResponse = createAccountRequest.response;
            // On success the Session values are copied into settings, with numbers turned into
            // text by String.valueOf, and all are saved in one call; user.mobilecreate is set to
            // true as well.
            if (listResponse.isOk()) {
                Osm.instance.settings.put("user.token", Session.getUserToken());
                Osm.instance.settings.put("user.id", Session.getUserId());
                Osm.instance.settings.put("user.maxstorage", String.valueOf(Session.getMaxStorage()));
                Osm.instance.settings.put("user.totalfiles", String.valueOf(Session.getTotalFiles()));
                Osm.instance.settings.put("user.usedstorage", String.valueOf(Session.getUsedStorage()));
                Osm.instance.settings.put("user.username", Session.getUsername());
                Osm.instance.settings.put("user.password", Session.getPassword());
                Osm.instance.settings.put("user.aid", String.valueOf(Session.getAvatarId()));
                Osm.instance.settings.put("user.mobilecreate", "true");
                Osm.instance.settings.save();
                // The confirmation window shows the username and password read from Session; its
                // listener acts only on finish, returning to the menu canvas.
                FileBrowserWindow fileBrowserWindow = new FileBrowserWindow(TextResources.instance.getRawText("T.accountcreated"), new StringBuffer().append(TextResources.instance.getRawText("t.accountcreated")).append("\n\nusername: ").append(Session.getUsername()).append("\npassword: ").append(Session.getPassword()).toString(), new ResultListener(){

                    @Override
                    public final void onFinish(Object source, Object data) {
                        Osm.instance.display.setCurrent(MenuCanvas.instance);
                    }

                    @Override
                    public final void onStart(Object source, Object data) {
                    }

                    @Override
                    public final void onProgress(Object source, Object data, long value) {
                    }
                });
                Osm.instance.display.setCurrent(fileBrowserWindow);
            } else {
                // A non-OK response shows the server status as the title and its message as the
                // text, then returns to this form.
                Osm.instance.showAlert(listResponse.status, listResponse.message, this);
            }
            return;
        }
        catch (Exception exception) {
            // Any exception, including one from saving settings, is reported through showError
            // with this form as the screen to return to.
            Osm.instance.showError(exception, this);
            return;
        }
    }
}
