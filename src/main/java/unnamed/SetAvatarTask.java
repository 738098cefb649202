/*
 * Asks the server to make the file identified by avatar.shareKey the user's avatar. onValue reads
 * the status, the message and the new avatar id from the reply, and the id goes into Session. run
 * performs the request, shows the message, clears the image cache and reruns the avatar item. It
 * returns to the app screen whether or not the request succeeds.
 */
package unnamed;

import com.galreza.midlet.Osm;

import java.util.Vector;

public final class SetAvatarTask extends ServerRequest implements Runnable {
	private ListScreen app ;
	private FileDownload avatar;
	public SetAvatarTask(ListScreen app, FileDownload avatar){
		super("setavatar");
		this.avatar = avatar;
		this.app = app;
	}
	public final String buildBody(){
		return "a_token=" + Session.getAccessToken() + "&uid=" +
			Session.getUserId() + "&ut=" + TextUtil.urlEncode(Session.getUserToken()) +
			"&fileid=" + avatar.shareKey ;
	}
	public final void onStart(){
		response = new ListResponse();
		response.entries = new Vector();
	}

	public final void onStartTag(String tagName) {
	}
	public final void onEndTag(String tagName) {}
	public final void onValue(String elementName,String value){
		String val = value.trim();
		// A non-numeric avatarid makes parseInt throw, which surfaces through run as an error.
		if (elementName.equalsIgnoreCase("api_statuscode"))
			response.status = val;
		else  if (elementName.equalsIgnoreCase("api_statusmessage"))
			response.message = val;
		else  if (elementName.equalsIgnoreCase("avatarid"))
			Session.setAvatarId(Integer.parseInt(val)) ;
	}

	public final void run() {
		try{
			execute();
			app.showMessage(response.message);
			Osm.instance.imageCache.clear() ;
			MainMenu.instance.avatarItem.run();
		}catch(Throwable t){
			RemoteLogger.instance.logException(path, t);
			app.showError(t);
		}finally{
			AdScreen.instance.switchCanvas(app, true);
		}
	}

}
