// Stand-in for the app's REST backend (https://service.example/api): answers every request the app sends from in-memory state.
package stubserver;

import com.bradavex.securesnaps.crypto.Cryptography;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Backend implements HttpHandler {

    public static final Backend INSTANCE = new Backend();

    static final String BASE = "https://service.example/api";
    static final int TOKEN_SECONDS = 3600;
    static final long LOCK_MILLIS = 60_000;
    static final String OK = "0", BAD_REQUEST = "400", AUTH_FAILED = "401102", TOKEN_EXPIRED = "401503",
            NOT_FOUND = "701110", NAME_TAKEN = "701121", MAINTENANCE = "701137", NO_LOCK = "701157";

    /** A new user's cloud link (one user_clouds entry; keys as UserCloudsModel's fields). The cloud stand-ins set it. */
    public volatile Function<String, JsonObject> cloudLink;
    /** Fresh temporary Amazon credentials {token, c_access_token, c_refresh_token} for a user. The S3 stand-in sets it. */
    public volatile Function<String, JsonObject> amazonTokens;
    /** While true every request is answered with the maintenance code. */
    public volatile boolean maintenance;
    /** When not 0, the next request is answered with this HTTP status (a failed reply), then it resets. */
    public volatile int failNext;
    /** Error logs received through SEND_LOGS, as the client sent them. */
    public final List<JsonObject> errorLogs = new CopyOnWriteArrayList<>();

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<Integer, Item> items = new TreeMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 100;

    static final class User {
        String username, salt, passwordHash, pubKey, privKey, key, secret, email, questionId;
        int cameraId;
        final Set<String> devices = new HashSet<>();
        final List<JsonObject> clouds = new ArrayList<>();
    }

    static final class Session {
        String token, refreshToken;
        User user;
        long expiresAt;
        boolean preAuth;
    }

    static final class Item {
        int id, parent, bssId, lockId;
        String owner, type, name, encName, bssFid, checksum, metadata, date, lockHolder;
        long lockUntil;
        boolean committed;
    }

    /** Thrown to answer with an err code. */
    static final class Fail extends Exception {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** Makes every access token issued so far expired, as if its time had run out. */
    public synchronized void expireTokens() {
        for (Session s : sessions.values()) {
            s.expiresAt = 0;
        }
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        if (failNext != 0) {
            int status = failNext;
            failNext = 0;
            StubServer.send(exchange, status, "application/json; charset=UTF-8", "{\"error\":\"failed on request\"}");
            return;
        }
        String path = exchange.getRequestURI().getRawPath();
        if (!path.startsWith("/api/")) {
            StubServer.send(exchange, 404, "text/plain", "not found");
            return;
        }
        path = path.substring(4);
        JsonObject reply = new JsonObject();
        JsonObject err = new JsonObject();
        reply.add("err", err);
        try {
            Map<String, String> in = params(exchange);
            if (maintenance) {
                throw new Fail(MAINTENANCE, "The service is under maintenance.");
            }
            reply.add("data", answer(exchange.getRequestMethod() + " " + path, path, in, exchange));
            err.addProperty("err_code", OK);
        } catch (Fail f) {
            err.addProperty("err_code", f.code);
            err.addProperty("err_msg", f.getMessage());
        }
        StubServer.send(exchange, 200, "application/json; charset=UTF-8", reply.toString());
    }

    /** The request's values: the URL query, then the JSON (or form) body. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException, Fail {
        Map<String, String> in = new HashMap<>();
        decodeForm(exchange.getRequestURI().getRawQuery(), in);
        String body = StubServer.body(exchange).trim();
        if (body.startsWith("{")) {
            try {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                    in.put(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().getAsString());
                }
            } catch (RuntimeException e) {
                throw new Fail(BAD_REQUEST, "Malformed request body.");
            }
        } else {
            decodeForm(body, in);
        }
        return in;
    }

    private static void decodeForm(String form, Map<String, String> in) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            in.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private JsonElement answer(String call, String path, Map<String, String> in, HttpExchange exchange) throws Fail {
        switch (call) {
            case "POST /accesscontrol/authorize": {
                User u = checkPassword(in);
                Session s = newSession(u, true);
                JsonObject data = new JsonObject();
                data.addProperty("sign_priv", u.privKey);
                data.addProperty("access_token", s.token);
                data.addProperty("username", u.username);
                return data;
            }
            case "POST /accesscontrol/login": {
                User u = checkPassword(in);
                String bearer = bearer(exchange);
                if (!in.containsKey("force_login")) {
                    // APPROVE_TOKEN (LOGIN sends force_login): the pre-login token of AUTHORIZE, signed with the user's key.
                    Session pre = session(bearer, path, exchange, true);
                    if (pre.user != u || exchange.getRequestHeaders().getFirst("request-signature") == null) {
                        throw new Fail(AUTH_FAILED, "Token and user do not match, or the token is not signed.");
                    }
                    sessions.remove(bearer);
                }
                u.devices.add(in.getOrDefault("device_ident", ""));
                return loginData(u);
            }
            case "POST /accesscontrol/refreshtoken": {
                User u = users.get(refreshTokens.remove(in.getOrDefault("refresh_token", "")));
                if (u == null) {
                    throw new Fail(AUTH_FAILED, "Invalid refresh token.");
                }
                Session s = newSession(u, false);
                JsonObject data = new JsonObject();
                data.addProperty("access_token", s.token);
                data.addProperty("refresh_token", s.refreshToken);
                return data;
            }
            case "POST /usermanagement/register": {
                String name = in.getOrDefault("username", "").trim();
                if (name.isEmpty() || in.getOrDefault("password", "").isEmpty()) {
                    throw new Fail(BAD_REQUEST, "Username and password are required.");
                }
                if (users.containsKey(name.toLowerCase())) {
                    throw new Fail(NAME_TAKEN, "This username is already taken.");
                }
                User u = new User();
                u.username = name;
                u.salt = hex(bytes(16));
                u.passwordHash = sha256(u.salt + in.get("password"));
                u.pubKey = in.get("pub_key");
                u.privKey = in.get("priv_key");
                u.key = in.get("key");
                u.secret = in.get("secret");
                u.email = in.get("email");
                u.questionId = in.getOrDefault("question_id", "");
                u.devices.add(in.getOrDefault("device_ident", ""));
                u.cameraId = newItem(u, "d", 0, "Camera").id;
                JsonObject link = cloudLink.apply(name);
                if (link != null) {
                    u.clouds.add(link);
                }
                users.put(name.toLowerCase(), u);
                return new JsonObject();
            }
            case "POST /system/logerrors": { // also from a device not logged in
                try {
                    errorLogs.add(JsonParser.parseString(in.getOrDefault("input", "")).getAsJsonObject());
                } catch (RuntimeException e) {
                    throw new Fail(BAD_REQUEST, "The error log is not valid JSON.");
                }
                JsonObject data = new JsonObject();
                data.addProperty("info", "OK");
                return data;
            }
            default:
                break;
        }
        User u = session(bearer(exchange), path, exchange, false).user;
        switch (call) {
            case "POST /usermanagement/register_device":
                u.devices.add(in.getOrDefault("device_ident", ""));
                return new JsonObject();
            case "GET /usermanagement/validquestion":
                return new com.google.gson.JsonPrimitive(u.questionId.isEmpty() || u.questionId.equals(in.get("question_id")) ? "1" : "0");
            case "GET /cloud/userclouds": {
                JsonObject data = new JsonObject();
                data.add("user_clouds", clouds(u));
                return data;
            }
            case "GET /cloud/getamazontokens": {
                JsonObject t = amazonTokens.apply(u.username);
                JsonObject cloud = cloud(u, "4");
                if (cloud != null) {
                    cloud.add("token", t.get("token"));
                    cloud.add("access_token", t.get("c_access_token"));
                    cloud.add("refresh_token", t.get("c_refresh_token"));
                }
                return t;
            }
            case "POST /cloud/updateclienttokens": {
                JsonObject cloud = cloud(u, in.get("bss_id"));
                if (cloud == null) {
                    throw new Fail(NOT_FOUND, "No such cloud.");
                }
                cloud.addProperty("access_token", in.get("c_access_token"));
                cloud.addProperty("refresh_token", in.get("c_refresh_token"));
                if (!in.getOrDefault("root_bss_folder_id", "").isEmpty()) {
                    cloud.addProperty("root_bss_folder_id", in.get("root_bss_folder_id"));
                }
                return new JsonObject();
            }
            case "GET /config/getprefs": {
                JsonObject data = new JsonObject();
                data.addProperty("number_of_files", (int) items.values().stream()
                        .filter(i -> i.owner.equals(u.username) && "f".equals(i.type) && i.committed).count());
                data.addProperty("max_files_number", 1000);
                return data;
            }
            case "GET /system/getfoldercontent": {
                int parent = number(in.get("parent_item_id"));
                int after = number(in.get("item_id"));
                int n = in.getOrDefault("n", "").isEmpty() ? Integer.MAX_VALUE : number(in.get("n"));
                String type = in.getOrDefault("type", "");
                if (parent != 0) {
                    item(u, parent, "d");
                }
                JsonArray list = new JsonArray();
                for (Item i : items.values()) {
                    if (list.size() < n && i.owner.equals(u.username) && i.parent == parent && i.id > after
                            && (i.committed || "d".equals(i.type)) && (type.isEmpty() || type.equals(i.type))) {
                        list.add(describe(i));
                    }
                }
                return list;
            }
            case "POST /system/createfile": {
                int folder = number(in.get("folder_id"));
                if (folder != 0) {
                    item(u, folder, "d");
                }
                String name = in.getOrDefault("file_name", "");
                for (Item i : items.values()) {
                    if (i.owner.equals(u.username) && i.parent == folder && i.name.equalsIgnoreCase(name)) {
                        throw new Fail(NAME_TAKEN, "An item with this name already exists.");
                    }
                }
                Item i = newItem(u, "f", folder, name);
                i.encName = in.get("enc_file_name");
                i.bssFid = in.get("bss_fid");
                i.bssId = number(in.get("bss_id"));
                i.checksum = in.get("checksum");
                lock(u, i);
                JsonObject data = new JsonObject();
                data.addProperty("file_id", i.id);
                data.addProperty("lock_id", i.lockId);
                data.addProperty("file_name", i.name);
                data.addProperty("folder_id", i.parent);
                return data;
            }
            case "POST /system/updatefile": {
                Item i = item(u, number(in.get("fid")), "f");
                if (!u.username.equals(i.lockHolder) || i.lockUntil < System.currentTimeMillis()) {
                    throw new Fail(NO_LOCK, "The file is not locked for this update.");
                }
                i.bssFid = in.get("bss_fid");
                i.bssId = number(in.get("bss_id"));
                i.name = in.getOrDefault("file_name", i.name);
                i.encName = in.get("enc_file_name");
                i.checksum = in.get("checksum");
                i.metadata = in.get("meta_data");
                i.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                i.committed = true;
                JsonObject data = new JsonObject();
                data.addProperty("msg", "File updated");
                data.addProperty("lock_id", String.valueOf(i.lockId));
                if ("1".equals(in.get("r_lock"))) {
                    i.lockHolder = null;
                }
                return data;
            }
            case "POST /system/lock": {
                Item i = item(u, number(in.get("item_id")), "1".equals(in.get("is_dir")) ? "d" : "f");
                lock(u, i);
                JsonObject data = new JsonObject();
                data.addProperty("lock_id", i.lockId);
                return data;
            }
            case "GET /system/heartbeat":
                for (Item i : items.values()) {
                    if (u.username.equals(i.lockHolder)) {
                        i.lockUntil = System.currentTimeMillis() + LOCK_MILLIS;
                    }
                }
                return new com.google.gson.JsonPrimitive("ok");
            case "POST /system/deletefile": {
                Item i = item(u, number(in.get("fid")), "f");
                if (i.lockHolder != null && !u.username.equals(i.lockHolder) && i.lockUntil >= System.currentTimeMillis()) {
                    throw new Fail(NO_LOCK, "The file is locked by another task.");
                }
                items.remove(i.id);
                JsonObject data = new JsonObject();
                data.addProperty("msg", "File Deleted");
                return data;
            }
            default:
                throw new Fail(BAD_REQUEST, "Unknown call " + call);
        }
    }

    private User checkPassword(Map<String, String> in) throws Fail {
        User u = users.get(in.getOrDefault("username", "").toLowerCase());
        if (u == null || !u.passwordHash.equals(sha256(u.salt + in.getOrDefault("password", "")))) {
            throw new Fail("401101", "Invalid username or password.");
        }
        return u;
    }

    private static String bearer(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
    }

    /**
     * The session of a bearer token (URL-encoded as sent). A request-signature, when sent, must verify with the
     * user's registered public key over the encoded token + base URL + path.
     */
    private Session session(String bearer, String path, HttpExchange exchange, boolean preAuth) throws Fail {
        Session s = bearer == null ? null : sessions.get(URLDecoder.decode(bearer, StandardCharsets.UTF_8));
        if (s == null || s.preAuth != preAuth) {
            throw new Fail(AUTH_FAILED, "Not logged in.");
        }
        if (s.expiresAt < System.currentTimeMillis()) {
            throw new Fail(TOKEN_EXPIRED, "The access token has expired.");
        }
        String signature = exchange.getRequestHeaders().getFirst("request-signature");
        if (signature != null) {
            try {
                Signature verifier = Signature.getInstance("SHA256withRSA");
                verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(s.user.pubKey))));
                verifier.update((bearer + BASE + path).getBytes(StandardCharsets.UTF_8));
                if (!verifier.verify(Base64.getDecoder().decode(signature))) {
                    throw new Fail(AUTH_FAILED, "Bad request signature.");
                }
            } catch (Fail f) {
                throw f;
            } catch (Exception e) {
                throw new Fail(AUTH_FAILED, "Bad request signature.");
            }
        }
        return s;
    }

    private Session newSession(User u, boolean preAuth) {
        Session s = new Session();
        s.user = u;
        s.preAuth = preAuth;
        s.expiresAt = System.currentTimeMillis() + TOKEN_SECONDS * 1000L;
        s.token = UUID.randomUUID() + "/" + hex(bytes(8));
        sessions.put(s.token, s);
        if (!preAuth) {
            s.refreshToken = hex(bytes(24));
            refreshTokens.put(s.refreshToken, u.username.toLowerCase());
        }
        return s;
    }

    private JsonObject loginData(User u) {
        Session s = newSession(u, false);
        String issuedAt = String.valueOf(System.currentTimeMillis() / 1000);
        JsonObject data = new JsonObject();
        data.addProperty("access_token", s.token);
        data.addProperty("expires_in", TOKEN_SECONDS);
        data.addProperty("refresh_token", s.refreshToken);
        data.addProperty("issued_at", issuedAt);
        data.addProperty("signature", hmac(s.token + TOKEN_SECONDS + s.refreshToken + issuedAt));
        data.add("user_profile", profile(u));
        data.add("key", key(u));
        data.add("questions", questions());
        data.add("user_clouds", clouds(u));
        JsonObject folders = new JsonObject();
        folders.addProperty("camera_id", u.cameraId);
        data.add("sys_folders", folders);
        return data;
    }

    private static JsonObject profile(User u) {
        JsonObject profile = new JsonObject();
        profile.addProperty("username", u.username);
        profile.addProperty("email_address", u.email);
        JsonObject subscription = new JsonObject();
        subscription.addProperty("name", "Free");
        profile.add("subscription", subscription);
        return profile;
    }

    private static JsonObject key(User u) {
        JsonObject key = new JsonObject();
        key.addProperty("key", u.key);
        key.addProperty("secret", u.secret);
        return key;
    }

    private static JsonArray questions() {
        JsonArray questions = new JsonArray();
        JsonObject q = new JsonObject();
        q.addProperty("id", "0");
        q.addProperty("text", "What is your passphrase?");
        questions.add(q);
        return questions;
    }

    private static JsonArray clouds(User u) {
        JsonArray clouds = new JsonArray();
        u.clouds.forEach(clouds::add);
        return clouds;
    }

    private static JsonObject cloud(User u, String id) {
        for (JsonObject c : u.clouds) {
            if (c.get("id").getAsString().equals(id)) {
                return c;
            }
        }
        return null;
    }

    private Item newItem(User u, String type, int parent, String name) {
        Item i = new Item();
        i.id = nextId++;
        i.owner = u.username;
        i.type = type;
        i.parent = parent;
        i.name = name;
        items.put(i.id, i);
        return i;
    }

    private Item item(User u, int id, String type) throws Fail {
        Item i = items.get(id);
        if (i == null || !i.owner.equals(u.username) || !i.type.equals(type)) {
            throw new Fail(NOT_FOUND, "Item not found.");
        }
        return i;
    }

    private void lock(User u, Item i) throws Fail {
        long now = System.currentTimeMillis();
        if (i.lockHolder != null && !u.username.equals(i.lockHolder) && i.lockUntil >= now) {
            throw new Fail(NO_LOCK, "The item is locked by another task.");
        }
        i.lockHolder = u.username;
        i.lockUntil = now + LOCK_MILLIS;
        i.lockId = nextId++;
    }

    private static JsonObject describe(Item i) {
        JsonObject o = new JsonObject();
        o.addProperty("type", i.type);
        o.addProperty("item_id", i.id);
        o.addProperty("item_name", i.name);
        if ("f".equals(i.type)) {
            o.addProperty("remote_cloud_id", i.bssId);
            o.addProperty("remote_item_id", i.bssFid);
            o.addProperty("item_metadata", i.metadata);
            o.addProperty("item_date", i.date);
        }
        return o;
    }

    private static int number(String s) throws Fail {
        try {
            return s == null || s.isEmpty() ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new Fail(BAD_REQUEST, "Not a number: " + s);
        }
    }

    private byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private static String hex(byte[] b) {
        return HexFormat.of().formatHex(b);
    }

    private static String sha256(String s) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The login reply's signature: HMAC-SHA256 under the key the app shares, lowercase hex. */
    private static String hmac(String s) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(Cryptography.HMAC_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
