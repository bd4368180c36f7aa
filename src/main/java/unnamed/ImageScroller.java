/*
 * Wraps a platform scroller for fling animations of a TouchImageView, using Scroller below API
 * level 9 and OverScroller from API 9 on. The constructor makes this choice once, stores it in
 * useCompatScroller and creates only the matching object. Each method then forwards to that
 * object. A caller starts a fling, then calls computeScrollOffset repeatedly and reads getCurrX
 * and getCurrY until it returns false or isFinished is true.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;
import android.widget.Scroller;

import com.bradavex.securesnaps.image.TouchImageView;

/**
 * Omotac koji koristi Scroller ispod SDK verzije 9,
 * a OverScroller od verzije 9 nadalje.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class ImageScroller {
    final TouchImageView view;

    /**
     * True below API 9. Every method checks it to pick a scroller, so it must stay as the
     * constructor set it, or a call would reach the scroller that was never created.
     */
    boolean useCompatScroller;
    Scroller scroller;
    OverScroller overScroller;

    public ImageScroller(TouchImageView v, Context context) {
        this.view = v;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            useCompatScroller = true;
            scroller = new Scroller(context);
        } else {
            useCompatScroller = false;
            overScroller = new OverScroller(context);
        }
    }

    /**
     * Starts a fling from (startX, startY) at the given velocities in pixels per second, with the
     * position kept between minX and maxX and between minY and maxY.
     */
    public void fling(int startX, int startY, int velocityX, int velocityY,
                                   int minX, int maxX, int minY, int maxY) {
        if (useCompatScroller) {
            scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        } else {
            overScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        }
    }
    public void forceFinished(boolean finished) {
        if (useCompatScroller) {
            scroller.forceFinished(finished);
        } else {
            overScroller.forceFinished(finished);
        }
    }
    public boolean isFinished() {
        return (useCompatScroller) ? scroller.isFinished() : overScroller.isFinished();
    }
    /**
     * Advances the animation to the current time and returns true while it is still moving; the
     * caller reads the new position afterwards with getCurrX and getCurrY.
     */
    public boolean computeScrollOffset() {
        boolean ret = false;

        if (useCompatScroller) {
            ret = scroller.computeScrollOffset();
        } else {
            overScroller.computeScrollOffset();
            ret = overScroller.computeScrollOffset();
        }

        return ret;
    }
    public int getCurrX() {
        return (useCompatScroller) ? scroller.getCurrX() : overScroller.getCurrX();
    }
    public int getCurrY() {
        return (useCompatScroller) ? scroller.getCurrY() : overScroller.getCurrY();
    }
}
