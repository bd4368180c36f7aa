// Stand-in for Amazon S3 (s3.amazonaws.com, path-style): PUT, GET and DELETE of objects, with the temporary credentials the backend hands out.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Objects are kept as "bucket/key". A request must carry a session token issued here (x-amz-security-token)
 * together with its access key id; the signature is not checked.
 */
public final class S3StandIn extends CloudStandIn {

    static final String BUCKET = "securesnaps-store";
    /** Session token to its access key id. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    /** New temporary credentials: {token, c_access_token (access key id), c_refresh_token (secret key)}. */
    JsonObject sessionTokens() {
        String token = issueAccessToken();
        String keyId = "AKIA" + newToken("").substring(1, 17).toUpperCase();
        sessions.put(token, keyId);
        JsonObject tokens = new JsonObject();
        tokens.addProperty("token", token);
        tokens.addProperty("c_access_token", keyId);
        tokens.addProperty("c_refresh_token", newToken("secret"));
        return tokens;
    }

    @Override
    JsonObject link() {
        JsonObject tokens = sessionTokens();
        JsonObject link = new JsonObject();
        link.addProperty("id", 4);
        link.addProperty("name", "Amazon S3");
        link.addProperty("is_primary", 1);
        link.addProperty("access_token", tokens.get("c_access_token").getAsString());
        link.addProperty("refresh_token", tokens.get("c_refresh_token").getAsString());
        link.addProperty("token", tokens.get("token").getAsString());
        link.addProperty("root_bss_folder_id", BUCKET);
        link.addProperty("base_url", "https://s3.amazonaws.com");
        return link;
    }

    @Override
    void throttled(HttpExchange exchange) throws IOException {
        error(exchange, 503, "SlowDown", "Please reduce your request rate.");
    }

    @Override
    void serve(HttpExchange exchange, String method, String path) throws IOException {
        byte[] body = bytes(exchange); // read before any answer, as a server does
        String token = exchange.getRequestHeaders().getFirst("x-amz-security-token");
        String keyId = token == null ? null : sessions.get(token);
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        if (keyId == null || !authorization.contains(keyId)) {
            error(exchange, 403, "InvalidToken", "The provided token is malformed or otherwise invalid.");
            return;
        }
        if (accessTokens.get(token) <= System.currentTimeMillis()) {
            error(exchange, 400, "ExpiredToken", "The provided token has expired.");
            return;
        }
        // No bucket is checked: any first path segment counts as a bucket, where S3 answers
        // NoSuchBucket for one that does not exist.
        String object = path.substring(1);
        byte[] data = files.get(object);
        if (method.equals("PUT")) {
            // Content-MD5 is not checked, unlike S3, which rejects a mismatch with BadDigest.
            data = body;
            files.put(object, data);
            etag(exchange, data);
            exchange.sendResponseHeaders(200, -1);
        } else if (method.equals("DELETE")) {
            files.remove(object);
            exchange.sendResponseHeaders(204, -1);
        } else if (data == null) {
            error(exchange, 404, "NoSuchKey", "The specified key does not exist.");
        } else {
            etag(exchange, data);
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            // A Range header is ignored and the whole object always goes out with 200, where S3
            // answers a range with 206 and only those bytes.
            exchange.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
    }

    /**
     * The ETag header (the MD5 of the object) that the SDK checks the transfer against. The SDK looks it up by its exact
     * name, which the JDK's Headers would turn into "Etag", so it goes into their map as it is (needs
     * --add-opens jdk.httpserver/com.sun.net.httpserver=ALL-UNNAMED).
     */
    @SuppressWarnings("unchecked")
    private static void etag(HttpExchange exchange, byte[] data) throws IOException {
        try {
            Field map = Headers.class.getDeclaredField("map");
            map.setAccessible(true);
            String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
            ((Map<String, List<String>>) map.get(exchange.getResponseHeaders())).put("ETag", List.of("\"" + md5 + "\""));
        } catch (ReflectiveOperationException | GeneralSecurityException | RuntimeException e) {
            throw new IOException(e);
        }
    }

    private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        // S3's error body also holds RequestId and HostId; this stub sends only Code and Message.
        StubServer.send(exchange, status, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code
                + "</Code><Message>" + message + "</Message></Error>");
    }
}
