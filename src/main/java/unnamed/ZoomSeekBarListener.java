/*
 * Applies seek bar drags to the camera activity's zoom by converting progress from 0 to 100 into a
 * camera zoom index.
 */
package unnamed;

import android.widget.SeekBar;

import com.bradavex.securesnaps.activity.CameraActivity;

/**
 * Sets the zoom from the seek bar, whose progress runs from 0 to 100.
 */
public class ZoomSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final CameraActivity activity;
    final int maxZoom;

    public ZoomSeekBarListener(CameraActivity activity, int maxZoom) {
        this.activity = activity;
        this.maxZoom = maxZoom;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by the zoom buttons or a pinch follows a zoom already applied
        if (fromUser) {
            // The multiplication comes first to keep precision. Progress 50 with maxZoom 30 gives
            // 1500 / 100 = 15, and progress 100 always gives maxZoom.
            int zoom = progress * maxZoom / 100;
            CameraActivity.setZoomLevel(activity, zoom);
            CameraActivity.callSetZoom(activity, zoom);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
