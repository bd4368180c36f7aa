/*
 * Parses a successful reply of a ServerApiVolleyTask into the task's declared response class. The
 * result goes to SyncManager with status 0, together with the task's method and sync id.
 */
package unnamed;

import com.android.volley.Response;
import com.bradavex.securesnaps.api.ServerApiVolleyTask;
import com.bradavex.securesnaps.api.response.NoExistItemResponse;
import com.bradavex.securesnaps.service.SyncManager;

public class ServerApiSuccessListener implements Response.Listener<String> {
    final ServerApiVolleyTask task;

    public ServerApiSuccessListener(ServerApiVolleyTask task) {
        this.task = task;
    }

    @Override
    public void onResponse(String str) {
        deliverResponse(str);
    }

    public void deliverResponse(String response) {
        Object parsed;
        try {
            parsed = this.task.fromJson(response, ServerApiVolleyTask.getTaskResponseClass(task));
        } catch (Exception e) {
            // Any exception from the first parse falls back to NoExistItemResponse. An exception
            // thrown here isn't caught and leaves the listener.
            parsed = this.task.fromJson(response, NoExistItemResponse.class);
        }
        SyncManager.getInstance().sync(ServerApiVolleyTask.getTaskMethod(task), 0, parsed, ServerApiVolleyTask.getTaskSyncId(task));
    }
}
