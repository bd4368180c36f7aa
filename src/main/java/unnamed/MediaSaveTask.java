/*
 * Starts a recording in two stages. doInBackground prepares the activity's MediaRecorder for the
 * file path in params[0], starts it and sets the recording flag. onPostExecute then sets button
 * visibility on the UI thread from the Boolean that doInBackground returned. All shared state
 * lives on the camera activity.
 */
package unnamed;

import android.os.AsyncTask;
import android.view.View;

import com.bradavex.securesnaps.activity.CameraActivity;

/**
 * Prepares the recorder for the given video file and starts recording. Once it runs, the record
 * button comes back as the stop control; if it cannot start, all the controls come back.
 */
public class MediaSaveTask extends AsyncTask<String, Void, Boolean> {

    final CameraActivity activity;

    public MediaSaveTask(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        if (CameraActivity.callPrepareRecorder(activity, params[0])) {
            try {
                CameraActivity.getMediaRecorder(activity).start();
                // The flag is set only after start returns, so a start that throws leaves it
                // unset.
                CameraActivity.setRecording(activity, true);
                return true;
            } catch (Exception e) {
                // The recorder failed to start, so the camera is given back
                CameraActivity.callReleaseRecorder(activity);
            }
        }
        // A failed prepare and a failed start both end here with false.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean started) {
        // The record button comes back in both cases. The other controls come back only on
        // failure, so a running recording shows just the record control.
        CameraActivity.getRecordButton(activity).setVisibility(View.VISIBLE);

        if (!started) {
            CameraActivity.getPhotoButton(activity).setVisibility(View.VISIBLE);
            CameraActivity.getSwitchButton(activity).setVisibility(View.VISIBLE);
            CameraActivity.getFlashSpinner(activity).setVisibility(View.VISIBLE);
        }
    }
}
