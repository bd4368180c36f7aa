// Stand-in base for the cloud stores (tests and the start command): the bearer tokens it issued, the files it was sent, throttling when asked.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public abstract class CloudStandIn implements HttpHandler {

    public static final DropboxStandIn DROPBOX = new DropboxStandIn();
    public static final DriveStandIn DRIVE = new DriveStandIn();
    public static final OneDriveStandIn ONEDRIVE = new OneDriveStandIn();
    public static final S3StandIn S3 = new S3StandIn();

    static final long TOKEN_MILLIS = 3_600_000L;

    /** The stored files by cloud file id. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** While true, every request gets the provider's throttling reply. */
    public volatile boolean throttling;

    /** Access tokens issued and when they expire. */
    final Map<String, Long> accessTokens = new ConcurrentHashMap<>();
    /** Refresh tokens issued. */
    final Map<String, Boolean> refreshTokens = new ConcurrentHashMap<>();
    final String clientId = "securesnaps-" + getClass().getSimpleName().toLowerCase();
    final String clientSecret = clientId + "-secret";

    /** Serves the stand-ins' hosts on the stub server. */
    public static void registerAll() {
        for (String host : new String[] {"api.dropbox.com", "api-content.dropbox.com"}) {
            StubServer.register(host, DROPBOX);
        }
        StubServer.register("www.googleapis.com", DRIVE);
        StubServer.register("apis.live.net", ONEDRIVE);
        StubServer.register("login.live.com", ONEDRIVE);
        StubServer.register("s3.amazonaws.com", S3);
        Backend.INSTANCE.amazonTokens = user -> S3.sessionTokens();
    }

    /** New users of the backend get their cloud on this stand-in. */
    public void linkNewUsers() {
        Backend.INSTANCE.cloudLink = user -> link();
    }

    /** A new user cloud (keys as UserCloudsModel's fields) with fresh tokens of this stand-in. */
    abstract JsonObject link();

    abstract void serve(HttpExchange exchange, String method, String path) throws IOException;

    abstract void throttled(HttpExchange exchange) throws IOException;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (throttling) {
            bytes(exchange); // a server reads the request before it answers
            throttled(exchange);
        } else {
            serve(exchange, exchange.getRequestMethod(), exchange.getRequestURI().getPath());
        }
    }

    /** Makes every access token issued so far expired. */
    public void expireTokens() {
        accessTokens.replaceAll((token, expiry) -> 0L);
    }

    static String newToken(String kind) {
        return kind + "." + UUID.randomUUID().toString().replace("-", "");
    }

    String issueAccessToken() {
        String token = newToken("at");
        accessTokens.put(token, System.currentTimeMillis() + TOKEN_MILLIS);
        return token;
    }

    JsonObject link(int id, String name, String root, String baseUrl, String authUrl, String tokenUrl) {
        String refreshToken = newToken("rt");
        refreshTokens.put(refreshToken, true);
        JsonObject link = new JsonObject();
        link.addProperty("id", id);
        link.addProperty("name", name);
        link.addProperty("is_primary", 1);
        link.addProperty("access_token", issueAccessToken());
        link.addProperty("refresh_token", refreshToken);
        link.addProperty("root_bss_folder_id", root);
        link.addProperty("client_id", clientId);
        link.addProperty("client_secret", clientSecret);
        link.addProperty("base_url", baseUrl);
        link.addProperty("auth_url", authUrl);
        link.addProperty("token_url", tokenUrl);
        link.addProperty("callback_url", "https://service.example/callback");
        return link;
    }

    /** The bearer token of the request, or null. */
    static String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7) : null;
    }

    /** False, after answering 401, unless the request carries a live access token of this stand-in. */
    boolean authorized(HttpExchange exchange) throws IOException {
        Long expiry = accessTokens.get(String.valueOf(bearer(exchange)));
        if (expiry != null && expiry > System.currentTimeMillis()) {
            return true;
        }
        bytes(exchange);
        send(exchange, 401, "{\"error\":\"invalid_token\"}");
        return false;
    }

    /** OAuth2 refresh: a known client and refresh token get a new access token. */
    void refresh(HttpExchange exchange, boolean newRefreshToken) throws IOException {
        Map<String, String> form = form(new String(bytes(exchange), StandardCharsets.UTF_8));
        String refreshToken = form.get("refresh_token");
        if (!clientId.equals(form.get("client_id")) || !clientSecret.equals(form.get("client_secret"))
                || !"refresh_token".equals(form.get("grant_type")) || refreshToken == null || refreshTokens.get(refreshToken) == null) {
            // Every rejected refresh gets 400 invalid_grant here, whether the client, the grant
            // type or the refresh token is wrong; OAuth 2.0 answers a bad client with
            // invalid_client and an unsupported grant type with unsupported_grant_type.
            send(exchange, 400, "{\"error\":\"invalid_grant\"}");
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", issueAccessToken());
        reply.addProperty("token_type", "bearer");
        reply.addProperty("expires_in", TOKEN_MILLIS / 1000);
        if (newRefreshToken) {
            refreshTokens.remove(refreshToken);
            String next = newToken("rt");
            refreshTokens.put(next, true);
            reply.addProperty("refresh_token", next);
        }
        send(exchange, 200, reply.toString());
    }

    static Map<String, String> form(String text) {
        Map<String, String> form = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static byte[] bytes(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    static void send(HttpExchange exchange, int status, String json) throws IOException {
        StubServer.send(exchange, status, "application/json; charset=UTF-8", json);
    }

    static void sendBytes(HttpExchange exchange, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    /**
     * The parts of a multipart body, each as {headers, content}: the bytes between one boundary line
     * and the line break before the next.
     */
    static byte[][][] multipart(byte[] body, String contentType) {
        byte[] delimiter = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.UTF_8);
        java.util.List<byte[][]> parts = new java.util.ArrayList<>();
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int split = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), start);
            parts.add(new byte[][] {java.util.Arrays.copyOfRange(body, start, split),
                    java.util.Arrays.copyOfRange(body, split + 4, next - 2)});
            at = next;
        }
        return parts.toArray(new byte[0][][]);
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
