/*
 * Volley string request that reads its headers, form params and body from a ServerApiVolleyTask
 * whenever Volley asks for them. It stores none of them in the request itself. The bearer token
 * and signature come from the ServerDataCache singleton, so the login state at the moment Volley
 * builds the headers decides what is sent.
 */
package unnamed;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.StringRequest;
import com.bradavex.securesnaps.api.ServerApiVolleyTask;
import com.bradavex.securesnaps.cache.ServerDataCache;
import com.bradavex.securesnaps.crypto.Cryptography;
import com.bradavex.securesnaps.util.SystemProperties;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;
import java.util.Map;

public class ServerApiStringRequest extends StringRequest {
    final ServerApiVolleyTask task;

    /**
     * The url passed to super is the one Volley sends to. The signature is computed from the task
     * method's url, not from this one.
     */
    public ServerApiStringRequest(ServerApiVolleyTask task, int method, String url, Listener<String> listener, ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.task = task;
    }

    /**
     * Headers are built on every call. Content-Type and User-Agent are always set. Authorization
     * and signature are added only when an access token is cached.
     */
    @Override
    public Map<String, String> getHeaders() {
        // A fresh map is built on every call, so a token that is set or cleared between attempts
        // shows up on the next attempt.
        Map<String, String> headers = new HashMap();
        try {
            headers.put("Content-Type", ServerApiVolleyTask.getTaskContentType(task));
            headers.put("User-Agent", SystemProperties.getUserAgent(ServerApiVolleyTask.getTaskContext(task)));
            if (ServerDataCache.getInstance().getAccessToken() != null) {
                // The token is URL-encoded once, and this encoded form is used both in the bearer
                // header and in the signed string, so the two must stay in step.
                String encAccessToken = URLEncoder.encode(ServerDataCache.getInstance().getAccessToken(), "UTF-8");
                headers.put("Authorization", "Bearer " + encAccessToken);
                // The signature header is sent only when a decrypted private key is present.
                // Otherwise only the bearer token goes.
                if (ServerDataCache.getInstance().getPrivateKeyDecrypted() != null) {
                    // the signature covers the token and the resource address without its query string
                    String resource = ServerApiVolleyTask.getTaskMethod(task).getUrl();
                    if (resource.contains("?")) {
                        // For example, a resource of /files?page=2 becomes /files. The signed
                        // string is then the encoded token, followed by the fixed API base,
                        // followed by /files.
                        resource = resource.substring(0, resource.indexOf("?"));
                    }
                    // Token, base and path are joined in that order with no separator. Any change
                    // to the token encoding, the base or the path changes the signature.
                    headers.put("request-signature", Cryptography.sign(encAccessToken + "https://service.example/api" + resource, ServerDataCache.getInstance().getPrivateKeyDecrypted()));
                }
            }
        } catch (UnsupportedEncodingException | NoSuchProviderException | NoSuchAlgorithmException | InvalidKeySpecException | InvalidKeyException | SignatureException e) {
        }
        // On an encoding or signing failure, the headers added before it are still returned.
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        // Form parameters come from the task as they are.
        return ServerApiVolleyTask.getTaskParams(task);
    }

    @Override
    public byte[] getBody() {
        // A POST carries its method's JSON template with the parameters filled in.
        String body = ServerApiVolleyTask.getTaskBody(task);
        // A null body gives a null array, which Volley treats as no body. Otherwise the body is
        // encoded as UTF-8 bytes, whatever charset the Content-Type header names.
        return body == null ? null : body.getBytes(Charset.forName("UTF-8"));
    }
}
