/*
 * Runs twice as one object. First it runs as a background thread that swaps the camera in the
 * preview. Then it is posted back as a Runnable to the main thread, which finishes the job. The
 * Looper check tells the two passes apart, and the shared activity carries the new camera between
 * them.
 */
package unnamed;

import android.os.Looper;

import com.bradavex.securesnaps.activity.CameraActivity;

/**
 * Switches between the front and rear camera away from the UI thread, then posts itself to the
 * UI thread to bind the flash and zoom controls to the new camera and allow the next switch.
 */
public class CameraSwitchThread extends Thread {

    final CameraActivity activity;

    public CameraSwitchThread(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The old camera is released by the preview, so the activity must use the new one
            CameraActivity.setCamera(activity, activity.cameraPreview.switchCamera());
            activity.runOnUiThread(this);
        } else {
            if (CameraActivity.getCamera(activity) != null) {
                // The photos of the other camera need their own rotation
                CameraActivity.callComputeRotation(activity);
                CameraActivity.callRefreshFlashModes(activity);
                CameraActivity.callRefreshZoomControls(activity);
            }
            // This is set on the main thread even when no camera came back, so a failed switch
            // does not block later switches.
            CameraActivity.safeToSwitchCamera = true;
        }
    }
}
