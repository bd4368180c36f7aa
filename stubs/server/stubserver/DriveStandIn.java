// Stand-in for Google Drive's v2 API (www.googleapis.com): multipart and resumable upload, file resource, media download, delete, token.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DriveStandIn extends CloudStandIn {

    private static final String FILES = "https://www.googleapis.com/drive/v2/files/";
    private final Map<String, ByteArrayOutputStream> uploads = new ConcurrentHashMap<>();
    private final Map<String, String> titles = new ConcurrentHashMap<>();

    @Override
    JsonObject link() {
        return link(2, "Google Drive", newToken("folder"), "https://www.googleapis.com/drive/v2",
                "https://accounts.google.com/o/oauth2/auth", "https://www.googleapis.com/oauth2/v3/token");
    }

    @Override
    void throttled(HttpExchange exchange) throws IOException {
        send(exchange, 403, "{\"error\":{\"errors\":[{\"domain\":\"usageLimits\",\"reason\":\"userRateLimitExceeded\"}],"
                + "\"code\":403,\"message\":\"User Rate Limit Exceeded\"}}");
    }

    @Override
    void serve(HttpExchange exchange, String method, String path) throws IOException {
        if (path.equals("/oauth2/v3/token")) {
            refresh(exchange, false);
            return;
        }
        if (!authorized(exchange)) {
            return;
        }
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (path.equals("/upload/drive/v2/files") && method.equals("POST") && "multipart".equals(query.get("uploadType"))) {
            byte[][][] parts = multipart(bytes(exchange), contentType);
            JsonObject meta = JsonParser.parseString(new String(parts[0][1], StandardCharsets.UTF_8)).getAsJsonObject();
            // Only the title is read from the metadata part; parents and mimeType are dropped, so
            // unlike Google Drive, which files an upload under the parent folders it names, every
            // file here sits in one flat map.
            create(exchange, meta.get("title").getAsString(), parts[1][1]);
        } else if (path.equals("/upload/drive/v2/files") && method.equals("POST") && "resumable".equals(query.get("uploadType"))) {
            JsonObject meta = JsonParser.parseString(new String(bytes(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
            String id = newToken("session");
            uploads.put(id, new ByteArrayOutputStream());
            titles.put(id, meta.get("title").getAsString());
            exchange.getResponseHeaders().set("Location", "https://www.googleapis.com/upload/drive/v2/files?uploadType=resumable&upload_id=" + id);
            send(exchange, 200, "");
        } else if (path.equals("/upload/drive/v2/files") && method.equals("PUT")) {
            String id = String.valueOf(query.get("upload_id"));
            ByteArrayOutputStream upload = uploads.get(id);
            // Content-Range: bytes first-last/total
            String[] range = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Range")).replaceAll("[^0-9]+", " ").trim().split(" ");
            if (upload == null) {
                send(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"No such upload\"}}");
            } else if (range.length != 3 || Long.parseLong(range[0]) != upload.size()) {
                send(exchange, 400, "{\"error\":{\"code\":400,\"message\":\"Bad Content-Range\"}}");
            } else {
                upload.write(bytes(exchange));
                if (upload.size() < Long.parseLong(range[2])) {
                    exchange.getResponseHeaders().set("Range", "bytes=0-" + (upload.size() - 1));
                    exchange.sendResponseHeaders(308, -1);
                } else {
                    uploads.remove(id);
                    create(exchange, titles.remove(id), upload.toByteArray());
                }
            }
        } else if (path.startsWith("/drive/v2/files/")) {
            String id = path.substring("/drive/v2/files/".length());
            byte[] data = files.get(id);
            if (data == null) {
                send(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"File not found: " + id + "\"}}");
            } else if (method.equals("DELETE")) {
                files.remove(id);
                titles.remove(id);
                exchange.sendResponseHeaders(204, -1);
            } else if ("media".equals(query.get("alt"))) {
                sendBytes(exchange, data);
            } else {
                // Any other method, such as PUT or PATCH, lands here and gets the unchanged
                // resource, whereas Google Drive v2 applies the update.
                send(exchange, 200, resource(id, data));
            }
        } else {
            send(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"Unknown call\"}}");
        }
    }

    private void create(HttpExchange exchange, String title, byte[] data) throws IOException {
        String id = newToken("gd");
        files.put(id, data);
        titles.put(id, title);
        send(exchange, 200, resource(id, data));
    }

    private String resource(String id, byte[] data) {
        // Google Drive's file resource carries many more fields, such as mimeType, parents and
        // md5Checksum; this stub gives only these five.
        JsonObject file = new JsonObject();
        file.addProperty("kind", "drive#file");
        file.addProperty("id", id);
        file.addProperty("title", titles.get(id));
        file.addProperty("fileSize", String.valueOf(data.length));
        file.addProperty("downloadUrl", FILES + id + "?alt=media");
        return file.toString();
    }
}
