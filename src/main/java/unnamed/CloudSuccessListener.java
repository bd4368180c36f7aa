/*
 * Passes a successful Volley string reply to the provider's manager, tagged with the provider's
 * last operation and with the path and file name bound at construction.
 */
package unnamed;

import com.android.volley.Response;
import com.bradavex.securesnaps.clouds.CloudProvider;

public class CloudSuccessListener implements Response.Listener<String> {
    final CloudProvider provider;
    final String path;
    final String fileName;

    public CloudSuccessListener(CloudProvider provider, String path, String fileName) {
        this.provider = provider;
        this.path = path;
        this.fileName = fileName;
    }

    @Override
    public void onResponse(String str) {
        deliverResponse(str);
    }

    public void deliverResponse(String response) {
        // The operation is looked up on the provider when the reply arrives, so it is whatever
        // operation the provider recorded last.
        this.provider.manager.processResponseForOperation(CloudProvider.getLastOperationOf(CloudSuccessListener.this.provider), response, CloudSuccessListener.this.path, CloudSuccessListener.this.fileName, "");
    }
}
