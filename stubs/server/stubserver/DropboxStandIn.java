// Stand-in for Dropbox's v1 API (api.dropbox.com, api-content.dropbox.com): files_put, chunked upload and commit, files, fileops/delete, token.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Files are kept by their path, such as "/SecureSnaps/abc"; "auto" and "dropbox" name the same root. */
public final class DropboxStandIn extends CloudStandIn {

    private final Map<String, ByteArrayOutputStream> uploads = new ConcurrentHashMap<>();
    /** While true, a chunk gets a 200 reply that is no JSON, such as a proxy's page. */
    public volatile boolean unreadableChunks;

    @Override
    JsonObject link() {
        return link(1, "Dropbox", "SecureSnaps", "https://api.dropbox.com/1", "https://www.dropbox.com/1/oauth2/authorize",
                "https://api.dropbox.com/1/oauth2/token");
    }

    @Override
    void throttled(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Retry-After", "1");
        send(exchange, 429, "{\"error\":\"Too many requests\"}");
    }

    @Override
    void serve(HttpExchange exchange, String method, String path) throws IOException {
        if (path.equals("/1/oauth2/token")) {
            // The app sends no refresh token here: the access token it holds, live or expired, names the grant.
            if (accessTokens.remove(String.valueOf(bearer(exchange))) == null) {
                send(exchange, 400, "{\"error\":\"invalid_grant\"}");
            } else {
                send(exchange, 200, "{\"access_token\":\"" + issueAccessToken() + "\",\"token_type\":\"bearer\"}");
            }
            return;
        }
        if (!authorized(exchange)) {
            return;
        }
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        if (method.equals("POST") && path.startsWith("/1/files_put/auto/")) {
            // The overwrite and parent_rev parameters are ignored, so a put always replaces the
            // file at that path, where Dropbox keeps both and renames the new one when overwrite
            // is false.
            store(exchange, path.substring("/1/files_put/auto".length()), bytes(exchange));
        } else if (method.equals("PUT") && path.equals("/1/chunked_upload") && unreadableChunks) {
            bytes(exchange);
            StubServer.send(exchange, 200, "text/html", "<html>Upload</html>");
        } else if (method.equals("PUT") && path.equals("/1/chunked_upload")) {
            String id = query.getOrDefault("upload_id", newToken("up"));
            ByteArrayOutputStream upload = query.containsKey("upload_id") ? uploads.get(id) : new ByteArrayOutputStream();
            if (upload == null) {
                send(exchange, 404, "{\"error\":\"The requested upload_id was not found\"}");
            } else if (upload.size() != Long.parseLong(query.getOrDefault("offset", "0"))) {
                send(exchange, 400, "{\"upload_id\":\"" + id + "\",\"offset\":" + upload.size() + "}");
            } else {
                upload.write(bytes(exchange));
                uploads.put(id, upload);
                // Dropbox sends a date in expires; this stub always sends an empty string.
                send(exchange, 200, "{\"upload_id\":\"" + id + "\",\"offset\":" + upload.size() + ",\"expires\":\"\"}");
            }
        } else if (method.equals("POST") && path.startsWith("/1/commit_chunked_upload/")) {
            ByteArrayOutputStream upload = uploads.remove(String.valueOf(query.get("upload_id")));
            if (upload == null) {
                send(exchange, 400, "{\"error\":\"The requested upload_id was not found\"}");
            } else {
                store(exchange, path.substring(path.indexOf('/', "/1/commit_chunked_upload/".length())), upload.toByteArray());
            }
        } else if (method.equals("GET") && path.startsWith("/1/files/auto/")) {
            byte[] data = files.get(normalize(path.substring("/1/files/auto".length())));
            if (data == null) {
                send(exchange, 404, "{\"error\":\"File not found\"}");
            } else {
                sendBytes(exchange, data);
            }
        } else if (method.equals("POST") && path.equals("/1/fileops/delete")) {
            String name = normalize(form(new String(bytes(exchange), StandardCharsets.UTF_8)).get("path"));
            byte[] data = files.remove(name);
            send(exchange, data == null ? 404 : 200, data == null ? "{\"error\":\"Path not found\"}" : metadata(name, data));
        } else {
            send(exchange, 404, "{\"error\":\"Unknown call\"}");
        }
    }

    private void store(HttpExchange exchange, String path, byte[] data) throws IOException {
        // Keys are case-sensitive here, while Dropbox paths are not, so names that differ only in
        // case are two files in this stub.
        files.put(normalize(path), data);
        send(exchange, 200, metadata(normalize(path), data));
    }

    private static String metadata(String path, byte[] data) {
        // Dropbox's metadata also carries rev, size, modified and more; this stub gives only these
        // three fields.
        return "{\"path\":\"" + path + "\",\"bytes\":" + data.length + ",\"is_dir\":false}";
    }

    /** "//SecureSnaps/abc" and "SecureSnaps/abc" are both "/SecureSnaps/abc". */
    private static String normalize(String path) {
        return ("/" + path).replaceAll("/+", "/");
    }
}
