/*
 * Links the flash spinner to the activity's current camera. Each selection reads the camera's
 * parameters, sets the chosen flash mode on them and writes them back.
 */
package unnamed;

import android.hardware.Camera;
import android.view.View;
import android.widget.AdapterView;

import com.bradavex.securesnaps.activity.CameraActivity;

/**
 * Sets the flash mode chosen in the flash spinner on the camera.
 */
public class FlashModeSelectedListener implements AdapterView.OnItemSelectedListener {

    final CameraActivity activity;

    public FlashModeSelectedListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        Camera camera = CameraActivity.getCamera(activity);
        try {
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                // The spinner items are cast to String and passed straight through as the flash
                // mode. A mode the camera rejects makes setParameters throw, and the catch
                // swallows that, leaving the previous mode in place.
                parameters.setFlashMode((String) parentView.getItemAtPosition(position));
                camera.setParameters(parameters);
            }
        } catch (Exception e) {
            // Do nothing, as the current behavior failed anyways
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parentView) {

    }
}
