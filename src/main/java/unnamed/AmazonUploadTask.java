/*
 * Runs one upload on a background thread by passing the first three string params, in order, to
 * the provider's callUpload. The Boolean it returns then goes to onResult on the UI thread.
 */
package unnamed;

import android.os.AsyncTask;

import com.bradavex.securesnaps.clouds.AmazonCloudProvider;

/**
 * Uploads off the main thread with the first three params, which must all be present. It returns
 * true once callUpload returns.
 */
public class AmazonUploadTask extends AsyncTask<String, Void, Boolean> {
    final AmazonCloudProvider provider;

    public AmazonUploadTask(AmazonCloudProvider provider) {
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
        AmazonCloudProvider.callUpload(provider, params[0], params[1], params[2]);
        return true;
    }

    /**
     * This hook does nothing here; a subclass overrides it to act on the result on the UI thread.
     */
    protected void onResult(Boolean result) {
    }
}
