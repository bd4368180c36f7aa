/*
 * AsyncTask split into two hooks: doInBackground forwards its params to runInBackground on a
 * worker thread, and onPostExecute passes that result to onResult on the main thread. A subclass
 * can override either hook, while the provider stays the one given at construction.
 */
package unnamed;

import android.os.AsyncTask;

import com.bradavex.securesnaps.clouds.AmazonCloudProvider;

/**
 * Deletes off the main thread with params[0] and returns false. onResult is an empty hook for
 * subclasses.
 */
public class AmazonDeleteTask extends AsyncTask<String, Void, Boolean> {
    final AmazonCloudProvider provider;

    public AmazonDeleteTask(AmazonCloudProvider provider) {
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
        // At least one param is required, or params[0] throws.
        AmazonCloudProvider.callDelete(provider, params[0]);
        return false;
    }

    protected void onResult(Boolean result) {
    }
}
