// Stand-in for OneDrive's Live API v5 (apis.live.net, login.live.com): multipart upload, file object, content, delete, token.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class OneDriveStandIn extends CloudStandIn {

    @Override
    JsonObject link() {
        return link(3, "OneDrive", newToken("folder"), "https://apis.live.net/v5.0", "https://login.live.com/oauth20_authorize.srf",
                "https://login.live.com/oauth20_token.srf");
    }

    @Override
    void throttled(HttpExchange exchange) throws IOException {
        send(exchange, 420, "{\"error\":{\"code\":\"request_throttled\",\"message\":\"Too many requests.\"}}");
    }

    @Override
    void serve(HttpExchange exchange, String method, String path) throws IOException {
        if (path.equals("/oauth20_token.srf")) {
            refresh(exchange, true);
            return;
        }
        if (!authorized(exchange)) {
            return;
        }
        if (method.equals("POST") && path.startsWith("/v5.0/") && path.endsWith("/files")) {
            byte[][][] parts = multipart(bytes(exchange), String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
            String headers = parts.length == 0 ? "" : new String(parts[0][0], StandardCharsets.UTF_8);
            if (!headers.contains("name=\"file\"")) {
                send(exchange, 400, "{\"error\":{\"code\":\"request_body_invalid\",\"message\":\"No file part.\"}}");
                return;
            }
            String id = newToken("file");
            // Only the first part is stored and the folder id in the path is ignored, unlike
            // OneDrive, which places the file in that folder.
            files.put(id, parts[0][1]);
            send(exchange, 201, "{\"id\":\"" + id + "\",\"name\":\"" + headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1") + "\"}");
            return;
        }
        if (!path.startsWith("/v5.0/")) {
            send(exchange, 404, "{\"error\":{\"code\":\"request_url_invalid\",\"message\":\"Unknown call.\"}}");
            return;
        }
        boolean content = path.endsWith("/content");
        String id = path.substring("/v5.0/".length(), path.length() - (content ? "/content".length() : 0));
        byte[] data = files.get(id);
        if (data == null) {
            send(exchange, 404, "{\"error\":{\"code\":\"resource_not_found\",\"message\":\"Not found.\"}}");
        } else if (method.equals("DELETE")) {
            files.remove(id);
            exchange.sendResponseHeaders(204, -1);
        } else if (content) {
            sendBytes(exchange, data);
        } else {
            // OneDrive's file object also has name, parent_id and more; this stub gives only id,
            // size and type.
            send(exchange, 200, "{\"id\":\"" + id + "\",\"size\":" + data.length + ",\"type\":\"file\"}");
        }
    }
}
