/*
 * Serves the app's HTTP calls from memory on the loopback address. handle reads the body, decodes
 * each path part and the query, and then route, holding the server's lock, picks a handler by the
 * call name and the count of path parts after it, so handlers change the shared users, tokens,
 * files and messages one request at a time. Form calls other than getapitoken need an API token
 * that getapitoken issued, and those other than createaccountv2 and login also need a matching uid
 * and user token. Replies are XML with an OK or FAIL status, plain text for errors, or raw bytes
 * for files, images, ads and the log, and nothing outlives the process.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's remote server (protocol.md), run on this machine with its state in memory:
 * API tokens, accounts and login, the users' files (upload, list, search, download, delete, copy,
 * avatar), the user list with tags, chat rooms, the remote log, a user's page of public files, and
 * a plain stand-in for the ad service (a plain dark PNG of the asked size).
 * The client id, API key and file access key are checked against the app's own `system` resource,
 * and the file categories come from its `mimetypes` resource (both read from the classpath).
 */
public final class StandInServer implements HttpHandler {

    private static final int ALL = 1023;
    private static final int NO_AVATAR = -1;
    private static final long MAX_STORAGE = 100L * 1024 * 1024;
    private static final Set<String> FORM_CALLS = new HashSet<String>(Arrays.asList("getapitoken", "createaccountv2", "login",
            "getfolderlist", "getfilelist", "findfiles", "deletefile", "grabfile", "setavatar", "getprivuserlist", "taguser",
            "untaguser", "getmessages", "putmessage"));

    private static final class User {
        int id;
        String name, password, token, key, country;
        long created, lastSeen;
        int avatarId = NO_AVATAR;
        Set<Integer> tagged = new HashSet<Integer>();
    }

    private static final class StoredFile {
        int id, category, downloads;
        User owner;
        String name, mimeType, shareKey;
        boolean isPublic;
        byte[] data;
        long created, modified, accessed;
    }

    private static final class Message {
        final int id, uid;
        final String room, text;
        final long time = System.currentTimeMillis();

        Message(int id, int uid, String room, String text) {
            this.id = id;
            this.uid = uid;
            this.room = room;
            this.text = text;
        }
    }

    /** A reply: HTTP code, content type and body. */
    private static final class Reply {
        final int code;
        final String type;
        final byte[] data;

        Reply(int code, String type, byte[] data) {
            this.code = code;
            this.type = type;
            this.data = data;
        }
    }

    /** Builds the XML reply: values as element text, entries as child elements. */
    private static final class Xml {
        private final StringBuilder text = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>");

        Xml v(String name, Object value) {
            text.append('<').append(name).append('>').append(escape(String.valueOf(value))).append("</").append(name).append('>');
            return this;
        }

        Xml open(String name) {
            text.append('<').append(name).append('>');
            return this;
        }

        Xml close(String name) {
            text.append("</").append(name).append('>');
            return this;
        }

        Reply done(int code) throws IOException {
            return new Reply(code, "text/xml; charset=UTF-8", text.append("</response>").toString().getBytes("UTF-8"));
        }
    }

    private final Map<Integer, User> users = new TreeMap<Integer, User>();
    private final Set<String> apiTokens = new HashSet<String>();
    private final List<StoredFile> files = new ArrayList<StoredFile>();
    private final List<Message> messages = new ArrayList<Message>();
    private final Map<String, Integer> threads = new HashMap<String, Integer>();
    private final Properties system = load("/system");
    private final Properties mimeTypes = load("/mimetypes");
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 1, nextFileId = 1, nextMessageId = 1;

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("stand-in server on http://localhost:" + port);
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer();
        if (server.mimeTypes.isEmpty() || server.system.isEmpty()) {
            System.err.println("stand-in server: the app's /system and /mimetypes resources are not on the classpath");
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", server);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return server;
    }

    public void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getRawPath();
            String[] parts = (path.startsWith("/") ? path.substring(1) : path).split("/", -1);
            for (int i = 0; i < parts.length; i++) {
                parts[i] = URLDecoder.decode(parts[i], "UTF-8");
            }
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            synchronized (this) {
                reply = route(parts, query, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = text(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        // HttpServer reads a length of -1 as no body at all, while 0 would mean a chunked body of
        // any length, so an empty reply must pass -1.
        exchange.sendResponseHeaders(reply.code, reply.data.length == 0 ? -1 : reply.data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.data);
        out.close();
    }

    private Reply route(String[] parts, Map<String, String> query, byte[] body) throws IOException {
        String call = parts[0];
        switch (call + "/" + (parts.length - 1)) { // the call and how many path parts follow it
        case "fget/7": return fget(parts, query);
        case "imgs/1": return imgs(parts[1], query);
        case "bput/1": return bput(parts[1], body);
        case "wmluser/1": return wmluser(parts[1]);
        case "adserv/0": return adserv(body);
        case "applog/0": return applog(body);
        }
        if (parts.length != 1 || !FORM_CALLS.contains(call)) {
            return text(404, "not found");
        }
        Map<String, String> form = form(new String(body, "UTF-8"));
        if (call.equals("getapitoken")) {
            return getApiToken(form.get("password"));
        } else if (!apiTokens.contains(form.get("a_token"))) {
            return fail("invalid api token");
        } else if (call.equals("createaccountv2")) {
            return createAccount(form.get("username"));
        } else if (call.equals("login")) {
            return login(form.get("username"), form.get("password"));
        }
        User me = user(form.get("uid"), form.get("ut"));
        if (me == null) {
            return fail("unknown user or user token");
        }
        me.lastSeen = System.currentTimeMillis();
        switch (call) {
        case "getfolderlist": return folderList(me);
        case "getfilelist": return fileList(me, form, false);
        case "findfiles": return fileList(me, form, true);
        case "deletefile": return deleteFile(me, form.get("fileid"));
        case "grabfile": return grabFile(me, form);
        case "setavatar": return setAvatar(me, form.get("fileid"));
        case "getprivuserlist": return userList(me, form);
        case "taguser": return tagUser(me, form.get("friendid"), true);
        case "untaguser": return tagUser(me, form.get("friendid"), false);
        default: return chat(me, form, call.equals("putmessage"));
        }
    }

    // ---- accounts

    private Reply getApiToken(String password) throws IOException {
        String clientId = system.getProperty("server.clientid");
        // When the system resource has no server.clientid, any non-blank password gets a token.
        if (blank(password) || (clientId != null && !clientId.equals(password))) {
            return fail("unknown client");
        }
        String token = newKey(16);
        apiTokens.add(token);
        return ok("token issued").v("token", token).done(200);
    }

    private Reply createAccount(String name) throws IOException {
        if (blank(name)) {
            return fail("a username is needed");
        }
        name = name.trim();
        if (findUser(name) != null) {
            return fail("the username " + name + " is taken");
        }
        User user = new User();
        user.id = nextUserId++;
        user.name = name;
        user.password = newKey(4);
        user.token = newKey(16);
        user.key = newKey(8);
        user.country = Locale.getDefault().getCountry().isEmpty() ? "US" : Locale.getDefault().getCountry();
        user.created = user.lastSeen = System.currentTimeMillis();
        users.put(user.id, user);
        return account(ok("account created"), user).done(200);
    }

    private Reply login(String name, String password) throws IOException {
        User user = blank(name) ? null : findUser(name.trim());
        if (user == null || !user.password.equals(password)) {
            return fail("wrong username or password");
        }
        user.lastSeen = System.currentTimeMillis();
        return account(ok("welcome back"), user).done(200);
    }

    private Xml account(Xml xml, User user) {
        return xml.v("usertoken", user.token).v("userid", user.id).v("username", user.name).v("password", user.password)
                .v("maxstorage", MAX_STORAGE).v("totalfiles", filesOf(user).size()).v("usedstorage", used(user));
    }

    private User findUser(String name) {
        for (User user : users.values()) {
            if (user.name.equalsIgnoreCase(name)) {
                return user;
            }
        }
        return null;
    }

    private User user(String uid, String userToken) {
        User user = users.get(number(uid, -1));
        return user != null && user.token.equals(userToken) ? user : null;
    }

    // ---- files

    private Reply folderList(User me) throws IOException {
        TreeMap<Integer, long[]> folders = new TreeMap<Integer, long[]>();
        for (StoredFile file : filesOf(me)) {
            long[] folder = folders.computeIfAbsent(file.category, category -> new long[3]);
            folder[0]++;
            folder[1] += file.data.length;
            folder[2] = Math.max(folder[2], file.modified);
        }
        Xml xml = ok("ok").v("maxstorage", MAX_STORAGE).v("totalfiles", filesOf(me).size()).v("usedstorage", used(me))
                .v("avatarid", me.avatarId);
        for (Map.Entry<Integer, long[]> folder : folders.entrySet()) {
            long[] f = folder.getValue();
            xml.open("folder").v("type", folder.getKey()).v("count", f[0]).v("size", f[1]).v("modified", f[2]).close("folder");
        }
        return xml.done(200);
    }

    /** getfilelist (the caller's files) and findfiles (keyword; others: other users' public files too). */
    private Reply fileList(User me, Map<String, String> form, boolean search) throws IOException {
        int type = number(form.get("type"), ALL);
        String keyword = search && form.containsKey("keyword") ? form.get("keyword").trim().toLowerCase() : "";
        boolean others = search && "true".equals(form.get("others"));
        List<StoredFile> found = new ArrayList<StoredFile>();
        for (StoredFile file : files) {
            if ((file.owner == me || (others && file.isPublic)) && inCategory(file, type)
                    && file.name.toLowerCase().contains(keyword)) {
                found.add(file);
            }
        }
        Xml xml = ok(search ? found.size() + " file(s) found" : "ok");
        for (StoredFile file : page(xml, found, form)) {
            xml.open("file").v("name", file.name).v("displayname", file.name).v("mimetype", file.mimeType)
                    .v("type", file.category).v("id", file.id).v("downloaded", file.downloads).v("sharing", file.isPublic ? 1 : 0)
                    .v("size", file.data.length).v("accessed", file.accessed).v("created", file.created)
                    .v("modified", file.modified).v("obfuscatedid", file.shareKey).v("magic", file.owner.key).close("file");
        }
        return xml.done(200);
    }

    private Reply deleteFile(User me, String shareKey) throws IOException {
        StoredFile file = byShareKey(shareKey);
        if (file == null || file.owner != me) {
            return fail("no such file");
        }
        files.remove(file);
        if (me.avatarId == file.id) {
            me.avatarId = NO_AVATAR;
        }
        return ok(file.name + " deleted").v("avatarid", me.avatarId).done(200);
    }

    private Reply grabFile(User me, Map<String, String> form) throws IOException {
        StoredFile file = byShareKey(form.get("fileid"));
        if (file == null || !file.owner.key.equals(form.get("magic")) || !(file.isPublic || file.owner == me)) {
            return fail("no such file");
        }
        String name = blank(form.get("filename")) ? file.name : form.get("filename").trim();
        addFile(me, name, file.data, false, file.modified);
        return ok(name + " copied to your files").done(200);
    }

    private Reply setAvatar(User me, String shareKey) throws IOException {
        StoredFile file = byShareKey(shareKey);
        if (file == null || file.owner != me) {
            return fail("no such file");
        }
        me.avatarId = file.id;
        return ok("avatar set").v("avatarid", me.avatarId).done(200);
    }

    /** POST bput/key: the upload stream UploadTask writes. */
    private Reply bput(String fileKey, byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        String apiKey = in.readUTF(), token = in.readUTF(), userToken = in.readUTF(), uid = in.readUTF(), key = in.readUTF();
        in.readUTF(); // the uploader's second flag, which this server does not use
        boolean isPublic = "true".equals(in.readUTF());
        boolean avatar = "true".equals(in.readUTF());
        User me = user(uid, userToken);
        if (!known("server.apikey", apiKey) || !apiTokens.contains(token) || me == null || !key.equals(fileKey)
                || !known("server.filekey", key)) {
            return failed("upload refused: unknown key, token or user").done(403);
        }
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String name = in.readUTF();
            byte[] data = new byte[(int) in.readLong()];
            long timestamp = in.readLong();
            in.readInt(); // the entry's flags, not used here
            in.readFully(data);
            StoredFile file = addFile(me, name, data, isPublic, timestamp > 0 ? timestamp : System.currentTimeMillis());
            if (avatar && file.category == 2) {
                me.avatarId = file.id;
            }
        }
        return ok(count + " file(s) stored").v("avatarid", me.avatarId).done(200);
    }

    /** GET fget/fileAccessKey/uid/magic/shareKey/binaryId/soundex/name: the file's bytes. */
    private Reply fget(String[] parts, Map<String, String> query) throws IOException {
        StoredFile file = byShareKey(parts[4]);
        if (!known("server.filekey", parts[1]) || file == null || !file.owner.key.equals(parts[3])
                || !Integer.toBinaryString(file.id).equals(parts[5])
                || !(file.isPublic || String.valueOf(file.owner.id).equals(parts[2]))) {
            return text(404, "not found");
        }
        file.accessed = System.currentTimeMillis();
        if (!query.containsKey("w")) {
            // A request that asks for a width only counts as an access, not as a download.
            file.downloads++;
        }
        return new Reply(200, file.mimeType, scaled(file.data, query));
    }

    /** GET imgs/avatarId?w=&h=: a user's avatar image. */
    private Reply imgs(String avatarId, Map<String, String> query) throws IOException {
        for (StoredFile file : files) {
            // A file is served here only while it is still its owner's avatar, so a replaced or
            // deleted avatar gives 404.
            if (file.owner.avatarId == file.id && String.valueOf(file.id).equals(avatarId)) {
                return new Reply(200, file.mimeType, scaled(file.data, query));
            }
        }
        return text(404, "no such avatar");
    }

    /** GET wmluser/name: a page listing that user's public files. */
    private Reply wmluser(String name) throws IOException {
        User user = findUser(name);
        if (user == null) {
            return text(404, "no such user");
        }
        StringBuilder page = new StringBuilder("<html><head><title>").append(escape(user.name))
                .append("</title></head><body><h1>").append(escape(user.name)).append("</h1><ul>");
        for (StoredFile file : filesOf(user)) {
            if (file.isPublic) {
                String link = "/fget/" + system.getProperty("server.filekey", "-") + "/" + user.id + "/" + user.key + "/"
                        + file.shareKey + "/" + Integer.toBinaryString(file.id) + "/-/" + URLEncoder.encode(file.name, "UTF-8");
                page.append("<li><a href=\"").append(escape(link)).append("\">").append(escape(file.name)).append("</a> (")
                        .append(file.data.length).append(" bytes)</li>");
            }
        }
        return new Reply(200, "text/html; charset=UTF-8", page.append("</ul></body></html>").toString().getBytes("UTF-8"));
    }

    private StoredFile addFile(User owner, String name, byte[] data, boolean isPublic, long modified) {
        StoredFile file = new StoredFile();
        file.id = nextFileId++;
        file.owner = owner;
        file.name = name;
        file.data = data;
        file.isPublic = isPublic;
        file.shareKey = newKey(10);
        int dot = name.lastIndexOf('.');
        file.mimeType = dot == -1 ? null : mimeTypes.getProperty(name.substring(dot + 1).toLowerCase());
        file.mimeType = file.mimeType == null ? "unknown/unknown" : file.mimeType.trim();
        file.category = category(file.mimeType);
        file.created = file.accessed = System.currentTimeMillis();
        file.modified = modified;
        files.add(file);
        return file;
    }

    /** Categories: 0 other, 1 video, 2 image, 4 text, 8 application, 16 audio, 32 calendar, 64 contact. */
    private static int category(String mime) {
        return mime.startsWith("image/") ? 2 : mime.startsWith("video/") ? 1 : mime.startsWith("audio/") ? 16
                : mime.equals("text/plain") ? 4 : mime.equals("text/vcal") ? 32 : mime.equals("text/vcard") ? 64
                : mime.startsWith("application/") || mime.startsWith("x-epoc/") ? 8 : 0;
    }

    /** A single category, or a bit mask of them; ALL takes every category, 0 included. */
    private static boolean inCategory(StoredFile file, int type) {
        // Type 2 matches images and 18 (2 | 16) matches images and audio, while a category 0 file
        // matches only ALL or type 0.
        return type == ALL || file.category == type || (file.category & type) != 0;
    }

    private List<StoredFile> filesOf(User user) {
        List<StoredFile> own = new ArrayList<StoredFile>();
        for (StoredFile file : files) {
            if (file.owner == user) {
                own.add(file);
            }
        }
        return own;
    }

    private long used(User user) {
        long total = 0;
        for (StoredFile file : filesOf(user)) {
            total += file.data.length;
        }
        return total;
    }

    private StoredFile byShareKey(String shareKey) {
        for (StoredFile file : files) {
            if (file.shareKey.equals(shareKey)) {
                return file;
            }
        }
        return null;
    }

    /** Image bytes scaled down to fit w x h when asked; anything that is no image stays as it is. */
    private static byte[] scaled(byte[] data, Map<String, String> query) throws IOException {
        int w = number(query.get("w"), 0), h = number(query.get("h"), 0);
        BufferedImage image = w > 0 && h > 0 ? ImageIO.read(new ByteArrayInputStream(data)) : null;
        if (image == null || (image.getWidth() <= w && image.getHeight() <= h)) {
            return data;
        }
        // The smaller ratio keeps the aspect: 400x200 into w=100, h=100 gives min(0.25, 0.5) =
        // 0.25 and a 100x50 image.
        double scale = Math.min((double) w / image.getWidth(), (double) h / image.getHeight());
        BufferedImage small = new BufferedImage(Math.max(1, (int) (image.getWidth() * scale)),
                Math.max(1, (int) (image.getHeight() * scale)), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = small.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, small.getWidth(), small.getHeight(), null);
        g.dispose();
        return png(small);
    }

    // ---- community

    private Reply userList(User me, Map<String, String> form) throws IOException {
        List<User> others = new ArrayList<User>(users.values());
        others.remove(me);
        Xml xml = ok("ok");
        for (User user : page(xml, others, form)) {
            xml.open("user").v("name", user.name).v("countrycode", user.country).v("totalfiles", filesOf(user).size())
                    .v("id", user.id).v("avatarid", user.avatarId).v("totalapps", filesOf(user).stream().filter(file -> file.category == 8).count()).v("created", user.created)
                    .v("lastseen", user.lastSeen).v("tagged", me.tagged.contains(user.id)).close("user");
        }
        return xml.done(200);
    }

    private Reply tagUser(User me, String friendId, boolean tag) throws IOException {
        User friend = users.get(number(friendId, -1));
        if (friend == null || friend == me) {
            return fail("no such user");
        }
        if (tag) {
            me.tagged.add(friend.id);
        } else {
            me.tagged.remove(friend.id);
        }
        return ok(friend.name + (tag ? " tagged" : " untagged")).done(200);
    }

    /**
     * getmessages / putmessage. A chat opened from a profile (u2id -2, u1id the other user) is the
     * room of the two users, whichever side asks; any other pair, the lounge -1/-1 among them, is a
     * room of its own. Entries carry the u1id/u2id the caller asked with.
     */
    private Reply chat(User me, Map<String, String> form, boolean post) throws IOException {
        int u1 = number(form.get("u1id"), -1), u2 = number(form.get("u2id"), -1);
        // User 3 asking with u1id 7 and u2id -2 gets room p3-7, the same room that user 7 gets
        // when asking with u1id 3, while u1id 5 and u2id 9 give room 5/9.
        String room = u2 == -2 ? "p" + Math.min(me.id, u1) + "-" + Math.max(me.id, u1) : u1 + "/" + u2;
        // A room's thread id is fixed when the room is first seen, as the count of rooms known
        // before it plus one, so the first room gets 1.
        threads.putIfAbsent(room, threads.size() + 1);
        String text = form.get("m");
        if (post && blank(text)) {
            return fail("empty message");
        }
        Xml xml = ok(post ? "message sent" : "ok");
        if (post) {
            messages.add(new Message(nextMessageId, me.id, room, text));
            xml.v("gid", nextMessageId++);
        }
        int lastId = number(form.get("lid"), 0);
        for (Message message : messages) {
            if (message.room.equals(room) && message.id > lastId) {
                User sender = users.get(message.uid);
                xml.open("chat").v("id", message.id).v("username", sender.name).v("avatarid", sender.avatarId)
                        .v("uid", sender.id).v("text", message.text).v("u1id", u1).v("u2id", u2)
                        .v("timestamp", message.time).v("threadid", threads.get(room)).close("chat");
            }
        }
        return xml.done(200);
    }

    // ---- ads and log

    /** POST adserv: a plain stand-in answering every request with one plain dark ad of the asked size. */
    private Reply adserv(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        in.readInt();
        String device = in.readUTF(), keyword = in.readUTF();
        // The client's AdCache sends the ad area's height first, then its width.
        int h = in.readInt(), w = in.readInt(), number = in.readInt();
        // Each side is kept between 1 and 1024 pixels, so a zero, negative or huge request still
        // yields an image.
        BufferedImage image = new BufferedImage(w > 0 ? Math.min(w, 1024) : 1, h > 0 ? Math.min(h, 1024) : 1, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.DARK_GRAY);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        byte[] picture = png(image);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0);
        out.writeUTF("ad." + device + "." + number);
        out.writeUTF(keyword);
        out.writeLong(5000L); // ms the ad stays on screen
        out.writeInt(picture.length);
        out.write(picture);
        return new Reply(200, "application/octet-stream", bytes.toByteArray());
    }

    /** POST applog: prints the client's log lines. */
    private Reply applog(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        long session = in.readLong();
        in.readUTF(); // token
        String client = in.readUTF();
        for (int i = in.readInt(); i > 0; i--) {
            long time = in.readLong();
            String tag = in.readUTF();
            System.out.println("[applog " + client + " " + session + "] " + time + " " + tag + " " + in.readUTF());
        }
        return new Reply(200, "application/octet-stream", new byte[] {0, 0, 0, 0});
    }

    // ---- helpers

    /** Writes totalpages, totalrecords, pagenumber and pagesize and returns the asked page (pn from 0). */
    private static <T> List<T> page(Xml xml, List<T> all, Map<String, String> form) {
        int size = number(form.get("pageSize"), 0);
        size = size > 0 ? size : 20;
        // The page count rounds up: 45 records at 20 per page give 3 pages, and an asked pn of 5
        // is clamped to 2, which returns records 40 to 44. An empty list gives 0 pages, pn 0 and
        // an empty sublist.
        int pages = (all.size() + size - 1) / size;
        int pn = Math.max(0, Math.min(number(form.get("pn"), 0), pages - 1));
        xml.v("totalpages", pages).v("totalrecords", all.size()).v("pagenumber", pn).v("pagesize", size);
        return all.subList(Math.min(all.size(), pn * size), Math.min(all.size(), (pn + 1) * size));
    }

    private static Xml ok(String message) {
        return new Xml().v("api_statuscode", "OK").v("api_statusmessage", message);
    }

    private static Xml failed(String message) {
        return new Xml().v("api_statuscode", "FAIL").v("api_statusmessage", message);
    }

    private static Reply fail(String message) throws IOException {
        return failed(message).done(200);
    }

    private static Reply text(int code, String message) throws IOException {
        return new Reply(code, "text/plain; charset=UTF-8", message.getBytes("UTF-8"));
    }

    /** True when the app's system resource has no such key or has this very value. */
    private boolean known(String key, String value) {
        return system.getProperty(key) == null || system.getProperty(key).equals(value);
    }

    private String newKey(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder key = new StringBuilder();
        for (byte b : data) {
            // Each byte becomes two lowercase hex digits, so newKey(16) gives a 32-character key.
            key.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        }
        return key.toString();
    }

    /** Reads the app's key=value resource from the classpath; empty when it is not there. */
    private static Properties load(String resource) {
        Properties values = new Properties();
        try (InputStream in = StandInServer.class.getResourceAsStream(resource)) {
            if (in != null) {
                values.load(new InputStreamReader(in, "UTF-8"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return values;
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        if (text != null) {
            for (String pair : text.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return values;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, read);
        }
        in.close();
        return bytes.toByteArray();
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static boolean blank(String text) {
        return text == null || text.trim().length() == 0;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
