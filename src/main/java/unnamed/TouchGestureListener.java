/*
 * Turns gestures detected on a TouchImageView into actions. Single taps, double taps and
 * double-tap events go first to a user gesture listener when one is set. A long press becomes a
 * long click, a fling starts a FlingRunnable, and a double tap while idle animates the zoom.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.bradavex.securesnaps.image.TouchImageView;

public class TouchGestureListener extends
		GestureDetector.SimpleOnGestureListener {
	final TouchImageView view;

	public TouchGestureListener(final TouchImageView view) {
		this.view = view;
	}
	
	@Override
	public boolean onSingleTapConfirmed(final MotionEvent e) {
		if (TouchImageView.getUserGestureListener(view) != null) {
			return TouchImageView.getUserGestureListener(view).onSingleTapConfirmed(e);
		}
		
		return view.performClick();
	}
	
	public void onLongPress(final MotionEvent e) {
		view.performLongClick();
	}
	
	public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
		// Any running fling is cancelled before a new FlingRunnable replaces it on the view.
		if (TouchImageView.getFlingRunnable(view) != null) TouchImageView.getFlingRunnable(view).cancel();
		TouchImageView.setFlingRunnable(view, new FlingRunnable(view, (int)velocityX, (int)velocityY));
		TouchImageView.postOnAnimation(view, TouchImageView.getFlingRunnable(view));
		return super.onFling(e1, e2, velocityX, velocityY);
	}
	
	@Override
	public boolean onDoubleTap(final MotionEvent e) {
		boolean consumed = false;
		if (TouchImageView.getUserGestureListener(view) != null) consumed = TouchImageView.getUserGestureListener(view).onDoubleTap(e);
		// The zoom toggles only when no other manipulation is active. At exactly min zoom it zooms
		// to max, otherwise back to min, focused on the tap point. The tap then counts as consumed
		// whatever the user listener returned.
		if (TouchImageView.getTouchMode(view) == TouchMode.NONE) {
			final float targetZoom = (TouchImageView.getCurrentZoom(view) == TouchImageView.getMinZoom(view)) ? TouchImageView.getMaxZoom(view) : TouchImageView.getMinZoom(view);
			final ZoomAnimation anim = new ZoomAnimation(view, targetZoom, e.getX(), e.getY(), false);
			TouchImageView.postOnAnimation(view, anim);
			consumed = true;
		}
		return consumed;
	}
	
	@Override
	public boolean onDoubleTapEvent(final MotionEvent e) {
		return TouchImageView.getUserGestureListener(view) != null
			? TouchImageView.getUserGestureListener(view).onDoubleTapEvent(e)
			: false;
	}
}
