/*
 * Animates a TouchImageView's zoom to a target over 500 ms while sliding the focused image point
 * toward the view's centre. Each run eases the progress, scales toward the interpolated zoom, and
 * translates the matrix to keep the point on its interpolated path. It reposts itself until
 * progress reaches 1, then sets the mode to NONE.
 */
package unnamed;

import android.graphics.PointF;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.bradavex.securesnaps.image.TouchImageView;

public class ZoomAnimation implements Runnable {
	final TouchImageView view;

	private PointF startPoint;
	private PointF endPoint;
	private float startZoom;
	private float targetZoom;
	private float targetX;
	private float targetY;
	private AccelerateDecelerateInterpolator interpolator;
	private long startTime;
	private boolean stretch;

	ZoomAnimation(final TouchImageView view, final float targetZoom, final float focusX, final float focusY, final boolean stretch) {
		this.view = view;
		this.interpolator = new AccelerateDecelerateInterpolator();
		TouchImageView.setTouchMode(view, TouchMode.ANIMATE_ZOOM);
		this.startTime = System.currentTimeMillis();
		this.startZoom = TouchImageView.getCurrentZoom(view);
		this.targetZoom = targetZoom;
		this.stretch = stretch;
        // The focus is fixed in bitmap coordinates so the same image point can be tracked as the
        // zoom changes; startPoint is its current screen position and endPoint is the view centre.
        final PointF bCenter = TouchImageView.transformCoordTouchToBitmap(view, focusX, focusY, false);
        this.targetX = bCenter.x;
        this.targetY = bCenter.y;
        this.startPoint = TouchImageView.transformCoordBitmapToTouch(view, targetX, targetY);
        this.endPoint = new PointF(TouchImageView.getViewWidth(view)/2, TouchImageView.getViewHeight(view)/2);
	}

	public void run() {
		final float t = this.currentInterpolation();
		final double deltaScale = this.computeZoom(t);
		TouchImageView.applyZoom(view, deltaScale, targetX, targetY, stretch);
		this.applyFrame(t);
		
		TouchImageView.fixZoom(view);
		view.setImageMatrix(TouchImageView.getImageMatrix(view));
		
		if(TouchImageView.getOnMoveListener(view) != null)
			TouchImageView.getOnMoveListener(view).onMove();
		
		if (t < 1f) {
			TouchImageView.postOnAnimation(view, this);
		} else {
			TouchImageView.setTouchMode(view, TouchMode.NONE);
		}
	}

	private void applyFrame(final float t) {
		final float x = startPoint.x + (endPoint.x - startPoint.x)*t;
        final float y = startPoint.y + (endPoint.y - startPoint.y)*t;
        
        final PointF nextPoint = TouchImageView.transformCoordBitmapToTouch(view, targetX, targetY);
        final float dx = x - nextPoint.x;
        final float dy = y - nextPoint.y;
        
        TouchImageView.getImageMatrix(view).postTranslate(dx, dy);
	}

	private float currentInterpolation() {
		// the zoom animation lasts 500 ms
		final float elapsed =  (System.currentTimeMillis()-startTime)/500f;

		// Progress is capped at 1 so the last frame lands on the target; for example, 600 ms
		// elapsed gives 1.2, which is clamped to 1.
		final float t = Math.min(1f, elapsed);
		
		return this.interpolator.getInterpolation(t);
	}

	private double computeZoom(final float t) {
		final float newZoom = startZoom + (targetZoom - startZoom)*t;
		
		// Returns a ratio of the interpolated zoom over the current zoom rather than an absolute
		// level; for example, a current zoom of 2 and an interpolated zoom of 2.5 give 1.25.
		return ((double) newZoom)/TouchImageView.getCurrentZoom(view);
	}
}
