/*
 * Runnable that starts one autofocus pass. It reads the activity's camera when it runs, so a
 * camera switched in meanwhile is the one focused.
 */
package unnamed;

import android.hardware.Camera;

import com.bradavex.securesnaps.activity.CameraActivity;

/**
 * Runs a while after the last finger leaves the preview and focuses the camera again; a pinch
 * cancels the focus.
 */
public class FocusResetRunnable implements Runnable {

    final CameraActivity activity;

    public FocusResetRunnable(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Camera camera = CameraActivity.getCamera(activity);
        try {
            if (camera != null) {
                // With a null callback, nothing reports when focusing completes.
                camera.autoFocus(null);
            }
        } catch (Exception e) {
            // Do nothing, as the current behavior failed anyways
        }
    }
}
