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
    final String authToken;
    final CloudProvider provider;
    final String authParam;

    public CloudRequest(CloudProvider provider, int method, String url, Listener<String> listener, ErrorListener errorListener, String authToken, String authParam) {
        super(method, url, listener, errorListener);
        this.provider = provider;
        this.authToken = authToken;
        this.authParam = authParam;
    }

    /**
     * Headers and params are rebuilt by the provider on each call from the token and auth
     * parameter fixed at construction.
     */
    @Override
    public Map<String, String> getHeaders() {
        return this.provider.getAuthHeaders(this.authToken, this.authParam);
    }

    @Override
    protected Map<String, String> getParams() {
        return this.provider.getAuthParams(this.authParam);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The provider sees the raw response, with status and headers, before StringRequest
        // decodes the body into the returned string.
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
