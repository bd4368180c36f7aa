/*
 * AsyncTask with the same two-hook shape as the delete task: runInBackground runs on a worker
 * thread with the params given to execute, and its result reaches onResult on the main thread,
 * which a subclass overrides to react.
 */
package unnamed;

import android.os.AsyncTask;

import com.bradavex.securesnaps.clouds.AmazonCloudProvider;

/**
 * Downloads off the main thread with params[0] and params[1], returning true. At least two params
 * are required.
 */
public class AmazonDownloadTask extends AsyncTask<String, Void, Boolean> {
    final AmazonCloudProvider provider;

    public AmazonDownloadTask(AmazonCloudProvider provider) {
        this.provider = provider;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return runInBackground(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onResult(result);
    }

    protected Boolean runInBackground(String... params) {
        // params[0] and params[1] are passed to callDownload in that order, and their meaning is
        // decided there.
        AmazonCloudProvider.callDownload(provider, params[0], params[1]);
        return true;
    }

    protected void onResult(Boolean result) {
    }
}
