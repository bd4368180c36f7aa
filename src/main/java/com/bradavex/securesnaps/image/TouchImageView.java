/*
 * Shows one image through a single matrix that holds all pan and zoom, while normalizedScale
 * tracks the zoom relative to the fitted size so that bounds can be worked out without taking the
 * matrix apart. The constructor hands this view to a scale listener, a gesture listener and a
 * touch listener. These reach the private matrix, scale, sizes and fling through the public static
 * methods, and bounds are restored through fixTrans or fixZoom. The array m is a scratch copy of
 * the matrix that getValues refills before each read.
 */
package com.bradavex.securesnaps.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import unnamed.FlingRunnable;
import unnamed.ScaleListener;
import unnamed.TouchGestureListener;
import unnamed.TouchListener;
import unnamed.TouchMode;

/**
 * Image view with pinch, double-tap and fling zoom. The image is fitted and centred at zoom 1;
 * the listeners in unnamed/ drive the matrix through the static accessors below.
 */
public class TouchImageView extends ImageView {

    private Context context;
    /**
     * Current gesture mode; it starts as NONE and is read and written only through getTouchMode
     * and setTouchMode.
     */
    private TouchMode state;

    // zoom relative to the fitted image; pinching may go past min/max down to superMin and up to superMax
    private float normalizedScale;
    /**
     * Set in the constructor to 1 and 3, which gives a stretch range of 0.75 to 3.75.
     */
    private float minScale;
    private float maxScale;
    private float superMinScale;
    private float superMaxScale;

    private Matrix matrix;
    /**
     * Nine matrix values copied out by getValues; getMatrixValues hands out this same array, so
     * its content is current only right after a method that refilled it.
     */
    private float[] m;

    /**
     * Set only in onSizeChanged; while they are zero, fitImageToView does nothing.
     */
    private int viewWidth;
    private int viewHeight;
    // size of the fitted image at zoom 1
    private float matchViewWidth;
    private float matchViewHeight;

    /**
     * The fling in progress, if any, kept for the listeners through setFlingRunnable and
     * getFlingRunnable.
     */
    private FlingRunnable fling;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;

    // listeners of a user of this view; no caller sets them, so they stay null
    private GestureDetector.OnDoubleTapListener doubleTapListener;
    private View.OnTouchListener userTouchListener;
    private OnTouchImageViewListener touchImageViewListener;

    public TouchImageView(Context context) {
        super(context);
        this.context = context;
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
        mGestureDetector = new GestureDetector(context, new TouchGestureListener(this));
        matrix = new Matrix();
        m = new float[9];
        normalizedScale = 1;
        minScale = 1;
        maxScale = 3;
        superMinScale = 0.75f * minScale;
        superMaxScale = 1.25f * maxScale;
        setImageMatrix(matrix);
        setScaleType(ScaleType.MATRIX);
        state = TouchMode.NONE;
        super.setOnTouchListener(new TouchListener(this));
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Fits as soon as a bitmap arrives; if the view has no size yet, onSizeChanged does the
        // fit later.
        fitImageToView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Every size change refits and sets the zoom back to 1, so the current pan and zoom are
        // lost, for example on rotation.
        fitImageToView();
    }

    /**
     * Scales the image to fit the view, centres it and resets the zoom to 1.
     */
    private void fitImageToView() {
        Drawable drawable = getDrawable();
        // Leaves the matrix untouched until there is both a drawable with a real size and a
        // measured view, which also keeps the divisions below from dividing by zero.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        // Example: a 1080x1920 view and a 2000x1000 image give scale min(0.54, 1.92) = 0.54, a
        // fitted image of 1080x540 and a translation of (0, 690) that centres it vertically.
        float scale = Math.min((float) viewWidth / drawable.getIntrinsicWidth(), (float) viewHeight / drawable.getIntrinsicHeight());
        matchViewWidth = scale * drawable.getIntrinsicWidth();
        matchViewHeight = scale * drawable.getIntrinsicHeight();
        normalizedScale = 1;
        matrix.setScale(scale, scale);
        matrix.postTranslate((viewWidth - matchViewWidth) / 2, (viewHeight - matchViewHeight) / 2);
        setImageMatrix(matrix);
    }

    /**
     * False when the image is not wider than the view, or already at its left edge (direction
     * below 0) or right edge (direction above 0), so the pager may take the swipe.
     */
    public boolean canScrollHorizontallyFroyo(int direction) {
        matrix.getValues(m);
        float x = m[Matrix.MTRANS_X];
        float contentWidth = matchViewWidth * normalizedScale;
        if (contentWidth < viewWidth) {
            return false;
        } else if (x >= -1 && direction < 0) {
            return false;
        } else if (Math.abs(x) + viewWidth + 1 >= contentWidth && direction > 0) {
            return false;
        }
        return true;
    }

    /**
     * These static accessors let the listener classes in the other package read and set this
     * view's private state; getImageMatrix and getMatrixValues return the live objects, not
     * copies.
     */
    public static void setTouchMode(TouchImageView view, TouchMode mode) {
        view.state = mode;
    }

    public static TouchMode getTouchMode(TouchImageView view) {
        return view.state;
    }

    public static float getCurrentZoom(TouchImageView view) {
        return view.normalizedScale;
    }

    public static float getMinZoom(TouchImageView view) {
        return view.minScale;
    }

    public static float getMaxZoom(TouchImageView view) {
        return view.maxScale;
    }

    public static int getViewWidth(TouchImageView view) {
        return view.viewWidth;
    }

    public static int getViewHeight(TouchImageView view) {
        return view.viewHeight;
    }

    /**
     * Content size is the fitted size times the zoom: a fit 1080 wide at zoom 2 gives 2160.
     */
    public static float getContentWidth(TouchImageView view) {
        return view.matchViewWidth * view.normalizedScale;
    }

    public static float getContentHeight(TouchImageView view) {
        return view.matchViewHeight * view.normalizedScale;
    }

    public static Matrix getImageMatrix(TouchImageView view) {
        return view.matrix;
    }

    public static float[] getMatrixValues(TouchImageView view) {
        return view.m;
    }

    /**
     * Moves the image back so that it covers the view where it is larger than the view, and stays
     * inside the view where it is smaller.
     */
    public static void fixTrans(TouchImageView view) {
        // Reads the current translation into m before measuring, because callers may have changed
        // the matrix since the last read.
        view.matrix.getValues(view.m);
        float fixTransX = fixTransBounds(view.m[Matrix.MTRANS_X], view.viewWidth, getContentWidth(view));
        float fixTransY = fixTransBounds(view.m[Matrix.MTRANS_Y], view.viewHeight, getContentHeight(view));
        if (fixTransX != 0 || fixTransY != 0) {
            view.matrix.postTranslate(fixTransX, fixTransY);
        }
    }

    private static float fixTransBounds(float trans, float viewSize, float contentSize) {
        // The allowed translation runs between 0 and viewSize - contentSize, whichever is lower.
        // Example: view 1080 and content 2160 give -1080..0, so trans 50 returns -50 and trans
        // -1200 returns 120; content 540 gives 0..540, which keeps the image inside the view.
        float minTrans = Math.min(0, viewSize - contentSize);
        float maxTrans = Math.max(0, viewSize - contentSize);
        if (trans < minTrans) {
            return minTrans - trans;
        }
        if (trans > maxTrans) {
            return maxTrans - trans;
        }
        return 0;
    }

    /**
     * fixTrans, then centres the image along each axis where it is smaller than the view.
     */
    public static void fixZoom(TouchImageView view) {
        fixTrans(view);
        // Read again because fixTrans may have posted a translation. Centring then overwrites the
        // translation on each axis where the content is smaller, and setValues writes m back, so
        // on those axes the centring replaces what fixTrans did.
        view.matrix.getValues(view.m);
        if (getContentWidth(view) < view.viewWidth) {
            view.m[Matrix.MTRANS_X] = (view.viewWidth - getContentWidth(view)) / 2;
        }
        if (getContentHeight(view) < view.viewHeight) {
            view.m[Matrix.MTRANS_Y] = (view.viewHeight - getContentHeight(view)) / 2;
        }
        view.matrix.setValues(view.m);
    }

    /**
     * A drag moves the image only along an axis where it is larger than the view.
     */
    public static float getFixTrans(TouchImageView view, float delta, float viewSize, float contentSize) {
        // Example: content 540 in a 1080 view ignores any drag on that axis, while content 2160
        // passes the delta through unchanged.
        return contentSize <= viewSize ? 0 : delta;
    }

    /**
     * Multiplies the zoom by deltaScale around the focus point, kept within min..max, or within
     * the wider superMin..superMax while stretching.
     */
    public static void applyZoom(TouchImageView view, double deltaScale, float focusX, float focusY, boolean stretch) {
        float lowerScale = stretch ? view.superMinScale : view.minScale;
        float upperScale = stretch ? view.superMaxScale : view.maxScale;
        float origScale = view.normalizedScale;
        view.normalizedScale *= deltaScale;
        // When the clamp hits, deltaScale is recomputed so that the matrix scales by exactly what
        // normalizedScale gained. Example: zoom 2.5 and deltaScale 1.6 give 4.0, which is clamped
        // to 3 without stretch, so the matrix is scaled by 3 / 2.5 = 1.2.
        if (view.normalizedScale > upperScale) {
            view.normalizedScale = upperScale;
            deltaScale = upperScale / origScale;
        } else if (view.normalizedScale < lowerScale) {
            view.normalizedScale = lowerScale;
            deltaScale = lowerScale / origScale;
        }
        view.matrix.postScale((float) deltaScale, (float) deltaScale, focusX, focusY);
        // Scaling around a focus point can push the image past its bounds, so fixZoom realigns or
        // centres it after every scale.
        fixZoom(view);
    }

    /**
     * View coordinates to drawable coordinates, clipped to the drawable if clip is set.
     */
    public static PointF transformCoordTouchToBitmap(TouchImageView view, float x, float y, boolean clip) {
        Drawable drawable = view.getDrawable();
        // A content size of zero would divide by zero below, so the point is returned unchanged.
        if (drawable == null || getContentWidth(view) == 0 || getContentHeight(view) == 0) {
            return new PointF(x, y);
        }
        view.matrix.getValues(view.m);
        // Example: translation 0, content 1080 wide and a drawable 2000 wide map view x 540 to 540
        // * 2000 / 1080 = 1000.
        float finalX = (x - view.m[Matrix.MTRANS_X]) * drawable.getIntrinsicWidth() / getContentWidth(view);
        float finalY = (y - view.m[Matrix.MTRANS_Y]) * drawable.getIntrinsicHeight() / getContentHeight(view);
        if (clip) {
            finalX = Math.min(Math.max(finalX, 0), drawable.getIntrinsicWidth());
            finalY = Math.min(Math.max(finalY, 0), drawable.getIntrinsicHeight());
        }
        return new PointF(finalX, finalY);
    }

    /**
     * Drawable coordinates to view coordinates.
     */
    public static PointF transformCoordBitmapToTouch(TouchImageView view, float bx, float by) {
        Drawable drawable = view.getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return new PointF(bx, by);
        }
        view.matrix.getValues(view.m);
        // The inverse of transformCoordTouchToBitmap: with the same numbers, drawable x 1000 maps
        // back to 540.
        float finalX = view.m[Matrix.MTRANS_X] + getContentWidth(view) * bx / drawable.getIntrinsicWidth();
        float finalY = view.m[Matrix.MTRANS_Y] + getContentHeight(view) * by / drawable.getIntrinsicHeight();
        return new PointF(finalX, finalY);
    }

    public static void postOnAnimation(TouchImageView view, Runnable runnable) {
        // View.postOnAnimation exists from API 16; older systems get a delay of 1000 / 60, which
        // is 16 ms in integer division, about one frame at 60 frames per second.
        if (Build.VERSION.SDK_INT >= 16) {
            view.postOnAnimation(runnable);
        } else {
            view.postDelayed(runnable, 1000 / 60);
        }
    }

    public static FlingRunnable getFlingRunnable(TouchImageView view) {
        return view.fling;
    }

    public static void setFlingRunnable(TouchImageView view, FlingRunnable fling) {
        view.fling = fling;
    }

    /**
     * The context the scroller is built with.
     */
    public static Context getViewContext(TouchImageView view) {
        return view.context;
    }

    public static GestureDetector getGestureDetector(TouchImageView view) {
        return view.mGestureDetector;
    }

    public static ScaleGestureDetector getScaleDetector(TouchImageView view) {
        return view.mScaleDetector;
    }

    public static GestureDetector.OnDoubleTapListener getUserGestureListener(TouchImageView view) {
        return view.doubleTapListener;
    }

    public static View.OnTouchListener getUserOnTouchListener(TouchImageView view) {
        return view.userTouchListener;
    }

    public static OnTouchImageViewListener getOnMoveListener(TouchImageView view) {
        return view.touchImageViewListener;
    }

    public interface OnTouchImageViewListener {
        void onMove();
    }
}
