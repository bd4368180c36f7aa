/*
 * Handles raw touch events for a TouchImageView. Each event first goes to the gesture and scale
 * detectors. Unless a zoom or zoom animation is running, it then drives single-finger dragging:
 * down stops any fling and enters DRAG, move translates the image matrix, and up returns to NONE.
 * The matrix is applied to the view on every event, after which the user touch listener and the
 * move listener are notified.
 */
package unnamed;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.bradavex.securesnaps.image.TouchImageView;

public class TouchListener implements View.OnTouchListener {
	final TouchImageView view;

	/**
	 * Last touch position in view coordinates, used to compute the delta of each move.
	 */
	private PointF lastTouch;
	
	public TouchListener(final TouchImageView view) {
		this.view = view;
		this.lastTouch = new PointF();
	}
	
	public boolean onTouch(final View v, final MotionEvent event) {
		TouchImageView.getGestureDetector(view).onTouchEvent(event);
		TouchImageView.getScaleDetector(view).onTouchEvent(event);
        final PointF curr = new PointF(event.getX(), event.getY());
          
        // The scale detector just above may already have switched the mode to ZOOM, in which case
        // dragging is skipped for this event.
        if (TouchImageView.getTouchMode(view) == TouchMode.NONE || TouchImageView.getTouchMode(view) == TouchMode.DRAG || TouchImageView.getTouchMode(view) == TouchMode.FLING) {

        	switch (event.getAction()) {

        	case MotionEvent.ACTION_DOWN:
        		lastTouch.set(curr);
        		if (TouchImageView.getFlingRunnable(view) != null) TouchImageView.getFlingRunnable(view).cancel();
        		TouchImageView.setTouchMode(view, TouchMode.DRAG);
        		break;
        		
        	case MotionEvent.ACTION_MOVE:
        		if (TouchImageView.getTouchMode(view) == TouchMode.DRAG) {
        			final float deltaX = curr.x - lastTouch.x;
        			final float deltaY = curr.y - lastTouch.y;
        			// Each delta passes through getFixTrans with the view and content sizes before
        			// it is applied, and fixTrans runs afterwards on the whole matrix.
        			final float fixTransX = TouchImageView.getFixTrans(view, deltaX, TouchImageView.getViewWidth(view), TouchImageView.getContentWidth(view));
        			final float fixTransY = TouchImageView.getFixTrans(view, deltaY, TouchImageView.getViewHeight(view), TouchImageView.getContentHeight(view));
        			TouchImageView.getImageMatrix(view).postTranslate(fixTransX, fixTransY);
        			TouchImageView.fixTrans(view);
        			lastTouch.set(curr.x, curr.y);
        		}
        		break;

        	case MotionEvent.ACTION_UP:
        	case MotionEvent.ACTION_POINTER_UP:
        		TouchImageView.setTouchMode(view, TouchMode.NONE);
        		break;
        	}
        }
        
        view.setImageMatrix(TouchImageView.getImageMatrix(view));
        
        if (TouchImageView.getUserOnTouchListener(view) != null) {
        	TouchImageView.getUserOnTouchListener(view).onTouch(v, event);
        }
        
        if(TouchImageView.getOnMoveListener(view) != null) {
			TouchImageView.getOnMoveListener(view).onMove();
		}
        // Always returns true so the view keeps receiving the rest of each gesture after
        // ACTION_DOWN.
        return true;
	}
}
