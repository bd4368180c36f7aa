/*
 * Reports a failed Volley request as a failure of one cloud file operation. ErrorManager first
 * turns the error into an int state, and that state goes to the provider's manager together with
 * the path and file name bound at construction.
 */
package unnamed;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradavex.securesnaps.clouds.CloudProvider;
import com.bradavex.securesnaps.manager.ErrorManager;

public class CloudErrorListener implements Response.ErrorListener {
    final Context context;
    final CloudProvider provider;
    final String path;
    final String fileName;

    public CloudErrorListener(CloudProvider provider, Context context, String path, String fileName) {
        this.provider = provider;
        this.context = context;
        this.path = path;
        this.fileName = fileName;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        int state = ErrorManager.getInstance(this.context).volleyErrorHandler(error, this.context);
        this.provider.manager.processFailResponseForOperation(state, CloudErrorListener.this.path, CloudErrorListener.this.fileName);
    }
}
