/*
 * Zoom-out button handler, the counterpart of ZoomInClickListener. It lowers the activity's stored
 * zoom level and reapplies it to the camera and the seek bar.
 */
package unnamed;

import android.view.View;
import android.widget.SeekBar;

import com.bradavex.securesnaps.activity.CameraActivity;

/**
 * Zooms out by one step (as a pinch does) down to no zoom and moves the seek bar along.
 */
public class ZoomOutClickListener implements View.OnClickListener {

    final CameraActivity activity;
    final int maxZoom;
    final SeekBar zoomBar;

    public ZoomOutClickListener(CameraActivity activity, int maxZoom, SeekBar zoomBar) {
        this.activity = activity;
        this.maxZoom = maxZoom;
        this.zoomBar = zoomBar;
    }

    @Override
    public void onClick(View v) {
        int zoom = CameraActivity.getZoomLevel(activity) - (maxZoom / 30 > 1 ? maxZoom / 30 : 1);

        if (zoom < 0) {
            zoom = 0;
        }

        CameraActivity.setZoomLevel(activity, zoom);
        CameraActivity.callSetZoom(activity, zoom);
        // Progress is the zoom as a float percentage of maxZoom, truncated to an int. For example,
        // zoom 7 of maxZoom 30 gives 23.33, so the progress is 23.
        zoomBar.setProgress((int) (100.0F * zoom / maxZoom));
    }
}
