/*
 * Stand-in for the activation server, which can't be had: the handler of POST /activation in
 * MdcStubServer. It takes the JSON requests that the app's ActivationProcess sends (code 1000 get
 * the user of an activation code, 1001 set it activated, 1002 sign up, 1003 usage data) and
 * answers {retCode, activationUser}. It keeps the activation codes (seed in
 * stubs/mdcstub/seed/activations.json, plus one per sign-up: "<email>|<area>") with their
 * activation status, and the usage data received.
 */
package mdcstub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivationService implements HttpHandler {

    /** An activation code and the sync user it gives. An empty syncurl means this server's own. */
    public static class Activation {
        public String code = "";
        public String syncurl = "";
        public String syncuser = "";
        public String syncpwd = "";
        public String area = "";
        public int activationstatus = 0;
        public int canreactivate = 0;
    }

    private final MdcStubServer mSync;
    private final Gson mGson = new Gson();
    public final Map<String, Activation> activations = Collections.synchronizedMap(new HashMap<String, Activation>());
    /** The usage data received: "<activation code>: <data>". */
    public final List<String> usage = Collections.synchronizedList(new ArrayList<String>());

    ActivationService(MdcStubServer sync, File seedDir) throws IOException {
        mSync = sync;
        String seed = new String(Files.readAllBytes(new File(seedDir, "activations.json").toPath()), StandardCharsets.UTF_8);
        List<Activation> list = mGson.fromJson(seed, new TypeToken<List<Activation>>() {}.getType());
        for (Activation a : list) {
            activations.put(a.code, a);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject response = new JsonObject();
        try {
            JsonObject request = mGson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
            answer(request.get("code").getAsInt(), request.get("activationCode").getAsString(), request.get("data").getAsString(), response);
        } catch (RuntimeException e) {
            response.addProperty("retCode", 1001);
        }
        byte[] body = response.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void answer(int code, String activationCode, String data, JsonObject response) {
        Activation a = activations.get(activationCode);
        int retCode;
        switch (code) {
            case 1000:
                retCode = a == null ? 1002 : 100;
                break;
            case 1001:
                retCode = a == null ? 1002 : a.activationstatus > 0 && a.canreactivate <= 0 ? 1001 : 101;
                if (retCode == 101) a.activationstatus = 1;
                break;
            case 1002:
                a = signup(mGson.fromJson(data, JsonObject.class));
                retCode = a == null ? 1010 : 110;
                break;
            case 1003:
                retCode = a == null ? 1002 : 120;
                if (a != null) usage.add(activationCode + ": " + data);
                break;
            default:
                retCode = 1001;
        }
        response.addProperty("retCode", retCode);
        if (a != null) {
            JsonObject user = mGson.toJsonTree(a).getAsJsonObject();
            if (a.syncurl.isEmpty()) user.addProperty("syncurl", mSync.getSyncUrl());
            response.add("activationUser", user);
        }
    }

    /** Creates the activation of a new e-mail; null when a user of this or the sync server has it. */
    private synchronized Activation signup(JsonObject s) {
        String email = s.get("email").getAsString().trim();
        if (email.isEmpty()) throw new IllegalArgumentException("no e-mail");
        for (Activation a : new ArrayList<Activation>(activations.values())) {
            if (a.syncuser.equalsIgnoreCase(email)) return null;
        }
        if (mSync.users.containsKey(email.toLowerCase())) return null;
        Activation a = new Activation();
        a.area = s.get("area").getAsString();
        a.code = email + "|" + a.area;
        a.syncurl = s.get("syncUrl").getAsString();
        a.syncuser = email;
        a.syncpwd = s.get("password").getAsString();
        activations.put(a.code, a);
        return a;
    }
}
