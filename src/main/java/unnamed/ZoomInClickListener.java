/*
 * Zoom-in button handler that raises the zoom level stored on the camera activity and applies it
 * through callSetZoom. It also shows the new level on the seek bar as a percentage.
 */
package unnamed;

import android.view.View;
import android.widget.SeekBar;

import com.bradavex.securesnaps.activity.CameraActivity;

/**
 * Zooms in by one step (as a pinch does) up to the maximum and moves the seek bar along.
 */
public class ZoomInClickListener implements View.OnClickListener {

    final CameraActivity activity;
    final SeekBar zoomBar;
    final int maxZoom;

    public ZoomInClickListener(CameraActivity activity, SeekBar zoomBar, int maxZoom) {
        this.activity = activity;
        this.zoomBar = zoomBar;
        this.maxZoom = maxZoom;
    }

    @Override
    public void onClick(View v) {
        // The step is maxZoom / 30 with a floor of 1. With maxZoom 90 the step is 3; with maxZoom
        // 40 it is 1, because 40 / 30 is 1 in integer math.
        int zoom = CameraActivity.getZoomLevel(activity) + (maxZoom / 30 > 1 ? maxZoom / 30 : 1);

        if (zoom > maxZoom) {
            zoom = maxZoom;
        }

        CameraActivity.setZoomLevel(activity, zoom);
        CameraActivity.callSetZoom(activity, zoom);
        zoomBar.setProgress((int) (100.0F * zoom / maxZoom));
    }
}
