package unnamed;

import android.widget.ImageView;

import com.bradavex.securesnaps.image.TouchImageView;

/**
 * Holds a zoom level, focus point and scale type. All fields except view are public and mutable.
 */
public class ZoomState {
	final TouchImageView view;
	
    public float zoom;  /** Saved zoom level. **/
    public float focusX; /** X focus coordinate. **/
    public float focusY; /** Y focus coordinate. **/
    public ImageView.ScaleType scaleType;  /** Saves which scale type is applied. **/

    public ZoomState(final TouchImageView view, final float zoom, final float focusX, final float focusY,  final ImageView.ScaleType scaleType) {
    	this.view = view;
    	this.zoom = zoom;
        this.focusX = focusX;
        this.focusY = focusY;
        this.scaleType = scaleType;
    }
}
