/*
 * A Volley string request whose headers and form params come from a CloudProvider, and which shows
 * every raw reply to that provider before the usual string decoding. Error replies that carry a
 * network response reach the provider as well, so it sees status and headers whether the call
 * succeeded or failed.
 */
package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bradavex.securesnaps.clouds.CloudProvider;

import java.util.Map;

public class CloudRequest extends StringRequest {
    /**
     * Passed only to getAuthHeaders; it is kept apart from the url handed to the superclass.
     */
    final String authUrl;
    final CloudProvider provider;
    final String operation;

    public CloudRequest(CloudProvider provider, int method, String url, Listener<String> listener, ErrorListener errorListener, String authUrl, String operation) {
        super(method, url, listener, errorListener);
        this.provider = provider;
        this.authUrl = authUrl;
        this.operation = operation;
    }

    /**
     * Headers and params are rebuilt by the provider on each call from the url and operation
     * fixed at construction.
     */
    @Override
    public Map<String, String> getHeaders() {
        return this.provider.getAuthHeaders(this.authUrl, this.operation);
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley asks for params only when it builds a body, so methods without a body, such as
        // GET, don't use them.
        return this.provider.getAuthParams(this.operation);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The provider sees the raw reply first, then StringRequest decodes the body as usual.
        this.provider.onNetworkResponse(response);
        return super.parseNetworkResponse(response);
    }

    /**
     * Error replies reach the provider too: a throttled reply carries its Retry-After there.
     */
    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        if (volleyError.networkResponse != null) {
            this.provider.onNetworkResponse(volleyError.networkResponse);
        }
        return super.parseNetworkError(volleyError);
    }
}
