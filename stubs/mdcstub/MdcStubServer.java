/*
 * Stand-in for the MDC sync server, which can't be had: a small program on the JDK's HTTP server,
 * listening on 127.0.0.1. It speaks the protocol that the app's SyncClient speaks (POST /mdcsync:
 * header, user, password and data as writeUTF; reply login code, operation code and data), serves
 * the library files (GET /lib/<name>), and keeps its own data: users, the tables it sends (seed in
 * stubs/mdcstub/seed), what devices uploaded, push tokens, remote log lines and location data.
 * Every answer is computed from the request and what it holds.
 *
 * Run: java -cp target/classes:<gson> mdcstub.MdcStubServer [port] [seedDir]
 */
package mdcstub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class MdcStubServer {

    /** A user of the server, as the seed's users.json and the sign-ups hold it. */
    public static class User {
        public String username = "";
        public String password = "";
        public String name = "";
        public String surname = "";
        public String email = "";
        public String photo = "";
        public String infoMessage;
        public long sessionSec = 0;
        public boolean predefined = false;
    }

    private static final String SEP = "|?|";

    private final HttpServer mHttp;
    private final File mSeedDir;
    private final Gson mGson = new Gson();

    public final Map<String, User> users = Collections.synchronizedMap(new HashMap<String, User>());
    /** The data files that devices uploaded, by user. */
    public final Map<String, List<String>> uploads = Collections.synchronizedMap(new HashMap<String, List<String>>());
    public final Map<String, String> pushTokens = Collections.synchronizedMap(new HashMap<String, String>());
    public final List<String> remoteLog = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> locations = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> mails = Collections.synchronizedList(new ArrayList<String>());
    /** The stand-in activation server (POST /activation). */
    public final ActivationService activation;
    /** The hash of the tables last sent to each device, so that unchanged tables are not sent again. */
    private final Map<String, Integer> mSentTables = Collections.synchronizedMap(new HashMap<String, Integer>());

    private MdcStubServer(int port, File seedDir) throws IOException {
        mSeedDir = seedDir;
        List<User> seedUsers = mGson.fromJson(read(new File(seedDir, "users.json")), new TypeToken<List<User>>() {}.getType());
        for (User u : seedUsers) {
            users.put(u.username.toLowerCase(), u);
        }
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mHttp.setExecutor(Executors.newCachedThreadPool());
        mHttp.createContext("/mdcsync", safe(this::handleSync));
        mHttp.createContext("/lib/", safe(this::handleLib));
        mHttp.createContext("/activation", safe(activation = new ActivationService(this, seedDir)));
        mHttp.createContext("/serviceutil", safe(new EmailService(mails)));
        mHttp.createContext("/mdcsyncntp", safe(new MdcNtpHandler()));
        mHttp.start();
    }

    /** Starts the server on the port (0: a free one) with the seed folder's data. */
    public static MdcStubServer start(int port, File seedDir) throws IOException {
        return new MdcStubServer(port, seedDir);
    }

    public int getPort() {
        return mHttp.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The URL that the app's serverurl setting takes. */
    public String getSyncUrl() {
        return getBaseUrl() + "/mdcsync";
    }

    public void stop() {
        mHttp.stop(1);
    }

    public static void main(String[] args) throws Exception {
        MdcStubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765,
                new File(args.length > 1 ? args[1] : "stubs/mdcstub/seed"));
        System.out.println("MDC stand-in server: " + server.getSyncUrl());
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** A handler whose failure answers 500 instead of leaving the connection open. */
    private static HttpHandler safe(HttpHandler h) {
        return exchange -> {
            try {
                h.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        };
    }

    static void reply(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Writes a text as the client reads it: UTF blocks closed by an empty one. */
    private static void writeData(DataOutputStream out, String data) throws IOException {
        for (int i = 0; i < data.length(); i += 1024) {
            out.writeUTF(data.substring(i, Math.min(data.length(), i + 1024)));
        }
        out.writeUTF("");
    }

    /** The data items of a request body: UTF blocks, each item closed by an empty block. */
    private static List<String> readItems(DataInputStream in) throws IOException {
        List<String> items = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        try {
            while (true) {
                String block = in.readUTF();
                if (block.isEmpty()) {
                    items.add(sb.toString());
                    sb.setLength(0);
                } else {
                    sb.append(block);
                }
            }
        } catch (EOFException end) {
            if (sb.length() > 0) {
                items.add(sb.toString());
            }
        }
        return items;
    }

    private User find(String username) {
        return users.get(username == null ? "" : username.trim().toLowerCase());
    }

    private String syncUserJson(User u) {
        JsonObject desc = new JsonObject();
        desc.addProperty("name", u.name);
        desc.addProperty("surname", u.surname);
        JsonObject o = new JsonObject();
        o.addProperty("username", u.username);
        o.addProperty("descrizione", desc.toString());
        o.addProperty("b64profilePhoto", u.photo);
        return o.toString();
    }

    private void handleSync(HttpExchange exchange) throws IOException {
        DataInputStream in = new DataInputStream(exchange.getRequestBody());
        String[] header = in.readUTF().split("-");
        String command = header[0];
        String device = header.length > 5 ? header[5] : "";
        String username = in.readUTF();
        String password = in.readUTF();
        List<String> items = readItems(in);
        String data = items.isEmpty() ? "" : items.get(0);

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        User user = find(username);
        if (command.equals("CMD_SIGNUP")) {
            JsonObject profile = mGson.fromJson(data, JsonObject.class);
            boolean created = user == null && !username.trim().isEmpty();
            JsonObject extra = new JsonObject();
            if (created) {
                user = new User();
                user.username = username.trim();
                user.password = password;
                updateProfile(user, profile);
                users.put(user.username.toLowerCase(), user);
                extra.addProperty("infoMessage", "Welcome " + user.name);
            } else {
                extra.addProperty("infoMessage", "User " + username + " already exists");
            }
            out.writeInt(1);
            out.writeInt(created ? 1 : 0);
            writeData(out, extra.toString());
            reply(exchange, body.toByteArray());
            return;
        }
        // A password recovery comes from a user who can't log in: it is answered without a login.
        boolean loginFree = command.equals("CMD_CALLFUNCTION") && data.equals("recoverPassword");
        if (!loginFree && (user == null || !user.password.equals(password))) {
            out.writeInt(0);
            reply(exchange, body.toByteArray());
            return;
        }
        out.writeInt(1);
        switch (command) {
            case "CMD_LOGIN": {
                out.writeInt(1);
                writeData(out, syncUserJson(user));
                JsonObject extra = new JsonObject();
                if (user.infoMessage != null) extra.addProperty("infoMessage", user.infoMessage);
                if (user.sessionSec > 0) {
                    JsonObject exp = new JsonObject();
                    exp.addProperty("intervalSec", user.sessionSec);
                    extra.add("sessionExpiration", exp);
                }
                writeData(out, extra.toString());
                break;
            }
            case "CMD_SYNCDATA": {
                boolean loaded = data.startsWith("VERSION=1");
                if (loaded) {
                    uploads.computeIfAbsent(user.username, k -> Collections.synchronizedList(new ArrayList<String>())).add(data);
                }
                out.writeInt(loaded ? 10 : 11);
                if (loaded) {
                    String tables = read(new File(mSeedDir, "tables.txt"));
                    boolean changed = !Integer.valueOf(tables.hashCode()).equals(mSentTables.put(device, tables.hashCode()));
                    out.writeInt(20);
                    JsonObject flags = new JsonObject();
                    flags.addProperty("ok", true);
                    flags.addProperty("notificationSound", changed);
                    flags.addProperty("incremental", !changed);
                    flags.addProperty("predefined", user.predefined);
                    flags.add("libFiles", mGson.toJsonTree(libFiles()));
                    writeData(out, flags.toString());
                    writeData(out, changed ? tables : "VERSION=1\n");
                }
                break;
            }
            case "CMD_REGISTERCMID":
                pushTokens.put(user.username, data);
                out.writeInt(data.isEmpty() ? 0 : 1);
                break;
            case "CMD_UPDATEUSERPROFILE":
                updateProfile(user, mGson.fromJson(data, JsonObject.class));
                out.writeInt(1);
                writeData(out, syncUserJson(user));
                break;
            case "CMD_CALLFUNCTION": {
                String[] result = callFunction(data, items.size() > 1 ? items.get(1) : "");
                out.writeInt(Integer.parseInt(result[0]));
                writeData(out, result[1]);
                break;
            }
            case "CMD_REMOTELOG":
                remoteLog.add(user.username + ": " + data);
                out.writeInt(1);
                break;
            case "CMD_SYNCLOCATIONDATA":
                for (String line : data.split("\n")) {
                    if (line.startsWith("V=")) locations.add(user.username + SEP + line.substring(2));
                }
                out.writeInt(10);
                break;
            default:
                out.writeInt(0);
        }
        reply(exchange, body.toByteArray());
    }

    private static void updateProfile(User user, JsonObject profile) {
        if (profile == null) return;
        if (profile.has("name")) user.name = profile.get("name").getAsString();
        if (profile.has("surname")) user.surname = profile.get("surname").getAsString();
        if (profile.has("email")) user.email = profile.get("email").getAsString();
        if (profile.has("photo")) user.photo = profile.get("photo").getAsString();
    }

    /**
     * The server functions: recoverPassword ({"email": ...}) mails a new password to a known user;
     * echo answers its arguments. Returns the result code and content.
     */
    private String[] callFunction(String name, String args) {
        switch (name) {
            case "recoverPassword": {
                JsonObject o = mGson.fromJson(args, JsonObject.class);
                String email = o != null && o.has("email") ? o.get("email").getAsString().trim() : "";
                for (User u : new ArrayList<User>(users.values())) {
                    if (!email.isEmpty() && (email.equalsIgnoreCase(u.email) || email.equalsIgnoreCase(u.username))) {
                        u.password = UUID.randomUUID().toString().substring(0, 8);
                        mails.add(u.email + ": password recovery, new password " + u.password);
                        return new String[]{"1", "A new password has been sent to " + u.email};
                    }
                }
                return new String[]{"0", "No user has the e-mail " + email};
            }
            case "echo":
                return new String[]{"1", args};
            default:
                return new String[]{"0", "Unknown function " + name};
        }
    }

    /** The library files of the seed, as the client reads IncludedLibFile. */
    private List<Map<String, Object>> libFiles() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        File[] files = new File(mSeedDir, "lib").listFiles();
        if (files != null) {
            for (File f : files) {
                Map<String, Object> m = new HashMap<String, Object>();
                m.put("filename", f.getName());
                m.put("date_ts", f.lastModified());
                m.put("source", getBaseUrl() + "/lib/" + f.getName());
                list.add(m);
            }
        }
        return list;
    }

    private void handleLib(HttpExchange exchange) throws IOException {
        File f = new File(new File(mSeedDir, "lib"), new File(exchange.getRequestURI().getPath()).getName());
        if (!f.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        reply(exchange, Files.readAllBytes(f.toPath()));
    }
}
