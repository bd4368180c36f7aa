/*
 * Handles pinch gestures for a TouchImageView. It enters ZOOM mode when a pinch starts, then
 * applies each scale step around the gesture's focus and notifies the move listener. It returns to
 * NONE when the pinch ends.
 */
package unnamed;

import android.view.ScaleGestureDetector;

import com.bradavex.securesnaps.image.TouchImageView;

public class ScaleListener extends
		ScaleGestureDetector.SimpleOnScaleGestureListener {
	
	final TouchImageView view;

	public ScaleListener(final TouchImageView view) {
		this.view = view;
	}
	
	@Override
	public boolean onScaleBegin(final ScaleGestureDetector detector) {
		TouchImageView.setTouchMode(view, TouchMode.ZOOM);
		return true;
	}

	@Override
	public boolean onScale(final ScaleGestureDetector detector) {
		TouchImageView.applyZoom(view, detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY(), true);
		
		if(TouchImageView.getOnMoveListener(view) != null) {
			TouchImageView.getOnMoveListener(view).onMove();
		}
		return true;
	}
	
	@Override
	public void onScaleEnd(final ScaleGestureDetector detector) {
		super.onScaleEnd(detector);
		TouchImageView.setTouchMode(view, TouchMode.NONE);
		float targetZoom = TouchImageView.getCurrentZoom(view);
		boolean needsResolving = false;
		
		// If the pinch left the zoom outside the min-max range, the zoom is animated back to the
		// nearest limit around the view's centre; for example, zoom 5 with a max of 3 animates to
		// 3.
		if (TouchImageView.getCurrentZoom(view) > TouchImageView.getMaxZoom(view)) {
			needsResolving = true;
			targetZoom = TouchImageView.getMaxZoom(view);
		} else if (TouchImageView.getCurrentZoom(view) < TouchImageView.getMinZoom(view)) {
			needsResolving = true;
			targetZoom = TouchImageView.getMinZoom(view);
		}
		
		if (needsResolving) {
			// The ZoomAnimation constructor switches the mode to ANIMATE_ZOOM, replacing the NONE
			// set just above.
			final ZoomAnimation zoomAnim = new ZoomAnimation(view, targetZoom, TouchImageView.getViewWidth(view)/2, TouchImageView.getViewHeight(view)/2, true);
			TouchImageView.postOnAnimation(view, zoomAnim);
		}
	}
}
