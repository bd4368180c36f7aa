/*
 * Turns raw orientation readings into one of four quadrants and pushes a quadrant into the camera
 * activity only when it differs from the last one. The activity stores it as both the last and the
 * device orientation, then recomputes the photo rotation and rebuilds the flash spinner. The
 * activity reference is the only state. Like any OrientationEventListener, it gets callbacks only
 * after its owner enables it.
 */
package unnamed;

import android.content.Context;
import android.view.OrientationEventListener;

import com.bradavex.securesnaps.activity.CameraActivity;

/**
 * Follows the device orientation in steps of 90 degrees. On each new step the rotation applied to
 * the photos is computed again and the flash icons are redrawn for the new orientation.
 */
public class CameraOrientationListener extends OrientationEventListener {

    final CameraActivity activity;

    public CameraOrientationListener(CameraActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Lying flat gives no orientation
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }

        // Round to the nearest of 0, 90, 180 and 270
        int rounded = ((orientation + 45) / 90 * 90) % 360;

        // For example, 44 gives 89 / 90 * 90 = 0, 46 gives 90, and 316 gives 360 % 360 = 0, so
        // readings near zero wrap to 0 rather than 360. Comparing first skips the work on every
        // small sensor change inside one quadrant.
        if (rounded != CameraActivity.getLastOrientation(activity)) {
            CameraActivity.setLastOrientation(activity, rounded);
            CameraActivity.setDeviceOrientation(activity, rounded);
            CameraActivity.callComputeRotation(activity);

            // If the spinner rebuild fails, the orientation and rotation are already stored, so
            // the next change is still compared against the new quadrant.
            try {
                // Rebuilds the flash spinner with the new icon rotation and keeps the flash mode
                CameraActivity.callUpdateFlashSpinner(activity);
            } catch (Exception e) {
                // Do nothing, as the current behavior failed anyways
            }
        }
    }
}
