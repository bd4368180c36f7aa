/*
 * When a ServerApiVolleyTask's Volley call fails, ErrorManager handles the error. Then the task's
 * method and sync id are reported to SyncManager with status 1 and no response object.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradavex.securesnaps.api.ServerApiVolleyTask;
import com.bradavex.securesnaps.manager.ErrorManager;
import com.bradavex.securesnaps.service.SyncManager;

public class ServerApiErrorListener implements Response.ErrorListener {
    final ServerApiVolleyTask task;

    public ServerApiErrorListener(ServerApiVolleyTask task) {
        this.task = task;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The state that the handler returns isn't used here, unlike in CloudErrorListener.
        ErrorManager.getInstance(ServerApiVolleyTask.getTaskContext(task)).volleyErrorHandler(error, ServerApiVolleyTask.getTaskContext(task));
        SyncManager.getInstance().sync(ServerApiVolleyTask.getTaskMethod(task), 1, null, ServerApiVolleyTask.getTaskSyncId(task));
    }
}
