/*
 * Animates a fling of the image in a TouchImageView. The constructor sets FLING mode, reads the
 * current translation from the image matrix and sets the scroll bounds. Each run then moves the
 * matrix by the scroller's step and reposts itself until the scroller finishes. cancel stops the
 * scroller and resets the mode to NONE.
 */
package unnamed;

import android.graphics.Matrix;

import com.bradavex.securesnaps.image.TouchImageView;

public class FlingRunnable implements Runnable {
	final TouchImageView view;

	ImageScroller scroller;
	/**
	 * Last scroller position applied, so each frame translates only by the change since the
	 * previous frame.
	 */
	int lastX;
	int lastY;
	
	FlingRunnable(final TouchImageView view, final int velocityX, final int velocityY) {
		this.view = view;
		
		TouchImageView.setTouchMode(view, TouchMode.FLING);
		
		int startX = 0;
		int startY = 0;
		
		scroller = new ImageScroller(view, TouchImageView.getViewContext(view));
		
		TouchImageView.getImageMatrix(view).getValues(TouchImageView.getMatrixValues(view));
		
		startX = (int) TouchImageView.getMatrixValues(view)[Matrix.MTRANS_X];
		startY = (int) TouchImageView.getMatrixValues(view)[Matrix.MTRANS_Y];
		
		int minX;
		int maxX;
		int minY;
		int maxY;
		
		// When the content is wider than the view, translation may range from view width minus
		// content width up to 0; for example, content 1500 and view 1000 give -500..0. Otherwise
		// both bounds are pinned to the start, so there is no horizontal movement.
		if (TouchImageView.getContentWidth(view) > TouchImageView.getViewWidth(view)) {
			minX = TouchImageView.getViewWidth(view) - (int)TouchImageView.getContentWidth(view);
			maxX = 0;
		} else {
			minX = maxX = startX;
		}
		
		if (TouchImageView.getContentHeight(view) > TouchImageView.getViewHeight(view)) {
			minY = TouchImageView.getViewHeight(view) - (int)TouchImageView.getContentHeight(view);
			maxY = 0;
		} else {
			minY = maxY = startY;
		}
		
		scroller.fling(startX, startY, velocityX, velocityY, minX,
				maxX, minY, maxY);
		
		lastX = startX;
		lastY = startY;
	}
	
	public void cancel() {
		if (scroller != null) {
			TouchImageView.setTouchMode(view, TouchMode.NONE);
			scroller.forceFinished(true);
		}
	}

	public void run() {
		
		if(TouchImageView.getOnMoveListener(view) != null) {
			TouchImageView.getOnMoveListener(view).onMove();
		}
		
		// Once finished, the scroller is dropped, which also turns a later cancel call into a
		// no-op that leaves the touch mode unchanged.
		if (scroller.isFinished()) {
			scroller = null;
			return;
		}
		
		if (scroller.computeScrollOffset()) {
            int newX = scroller.getCurrX();
            int newY = scroller.getCurrY();
            int transX = newX - lastX;
            int transY = newY - lastY;
            lastX = newX;
            lastY = newY;
            TouchImageView.getImageMatrix(view).postTranslate(transX, transY);
            TouchImageView.fixTrans(view);
            view.setImageMatrix(TouchImageView.getImageMatrix(view));
            TouchImageView.postOnAnimation(view, this);
		}
	}
}
