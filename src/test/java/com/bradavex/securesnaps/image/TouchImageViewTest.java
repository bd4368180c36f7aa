/*
 * Feeds synthetic MotionEvents into TouchImageView and reads its zoom, content width and image
 * matrix through static accessors. setUp lays out a 400x300 bitmap in a 400x600 view, so at zoom 1
 * the image fits the width and is centred vertically. touch() builds every event from a shared
 * down time, and each gesture moves that time on by a second so the next one is not read as its
 * continuation. idle() both sleeps and advances the looper, because the zoom animation runs on the
 * wall clock.
 */
package com.bradavex.securesnaps.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Pinch, double-tap, fling and drag on the viewer's image, through the view's own listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class TouchImageViewTest {

    private TouchImageView view;
    /**
     * The down time shared by every event of one gesture; each event's own time is this plus its
     * offset.
     */
    private long time;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new TouchImageView(activity);
        // a 400x300 image in a 400x600 view: fitted at zoom 1, 400x300, centred at y 150
        view.setImageBitmap(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(view, new FrameLayout.LayoutParams(400, 600));
        activity.setContentView(frame);
        // Runs the pending layout, so the image matrix is set before any test reads it.
        idle(0);
        time = SystemClock.uptimeMillis();
    }

    @Test
    public void pinchZoomsAndReleaseBeyondMaxAnimatesBack() {
        // Going from a span of 260 to 520 doubles the finger distance, so zoom goes from 1 to 2
        // and the content width from 400 to 800.
        pinch(200, 260, 520);
        assertEquals(2f, TouchImageView.getCurrentZoom(view), 0.01f);
        assertEquals(800f, TouchImageView.getContentWidth(view), 1f);

        // 2 → 4 overshoots the max of 3 (a pinch may stretch to 3.75) and settles back at 3
        pinch(200, 260, 520);
        // The fingers ask for 4, but the pinch stops at 3.75, that is 3 × 1.25. The 600 ms wait
        // then lets it animate back to 3.
        assertEquals(3.75f, TouchImageView.getCurrentZoom(view), 0.01f);
        idle(600);
        assertEquals(3f, TouchImageView.getCurrentZoom(view), 0.01f);
    }

    @Test
    public void doubleTapZoomsToMaxAndBackToMin() {
        // A double tap left of centre at zoom 1 zooms to the maximum of 3.
        doubleTap(100, 300);
        idle(600);
        assertEquals(3f, TouchImageView.getCurrentZoom(view), 0.01f);
        // the tapped point moves toward the centre, within the image's bounds: x from 0 to -800
        float transX = trans(Matrix.MTRANS_X);
        assertTrue(transX <= 0 && transX >= -800);

        // A double tap while zoomed returns to zoom 1 with the image fitted again: x translation 0
        // and y 150, which centres 300 px in 600.
        doubleTap(200, 300);
        idle(600);
        assertEquals(1f, TouchImageView.getCurrentZoom(view), 0.01f);
        assertEquals(0f, trans(Matrix.MTRANS_X), 0.5f);
        assertEquals(150f, trans(Matrix.MTRANS_Y), 0.5f);
    }

    @Test
    public void flingKeepsPanningTheZoomedImageWithinItsBounds() {
        // At zoom 3 the image is 1200 px wide against the 400 px view.
        doubleTap(200, 300);
        idle(600);
        float start = trans(Matrix.MTRANS_X);

        // The finger moves left 30 px per 10 ms step. The matrix follows the two MOVE events, 60
        // px in all, and the quick release leaves velocity for a fling.
        touch(MotionEvent.ACTION_DOWN, 0, 300, 300);
        touch(MotionEvent.ACTION_MOVE, 10, 270, 300);
        touch(MotionEvent.ACTION_MOVE, 20, 240, 300);
        touch(MotionEvent.ACTION_UP, 30, 210, 300);
        float afterDrag = trans(Matrix.MTRANS_X);
        assertEquals(start - 60, afterDrag, 1f);

        // After 3 s the fling must have carried the image more than 10 px further left.
        idle(3000);
        float afterFling = trans(Matrix.MTRANS_X);
        assertTrue(afterFling < afterDrag - 10);
        // never past the right edge of the 1200 px wide image
        assertTrue(afterFling >= 400 - 1200 - 0.5f);
    }

    @Test
    public void dragMovesOnlyAlongAnAxisWiderThanTheView() {
        // At zoom 1 the image is exactly as wide as the view and shorter than it, so this diagonal
        // drag changes neither translation.
        touch(MotionEvent.ACTION_DOWN, 0, 200, 300);
        touch(MotionEvent.ACTION_MOVE, 100, 150, 250);
        touch(MotionEvent.ACTION_UP, 400, 150, 250);
        assertEquals(0f, trans(Matrix.MTRANS_X), 0.01f);
        assertEquals(150f, trans(Matrix.MTRANS_Y), 0.01f);
    }

    @Test
    public void pagerYieldsToAZoomedImageUntilItsEdge() {
        ExtendedViewPager pager = new ExtendedViewPager(view.getContext());
        // at zoom 1 the pager pages
        assertFalse(pager.canScroll(view, false, -50, 200, 300));
        // A double tap at x 0 zooms in on the image's left edge.
        doubleTap(0, 300);
        idle(600);
        // zoomed on the left edge: a drag to the left pans the image, a drag to the right pages
        assertEquals(0f, trans(Matrix.MTRANS_X), 0.5f);
        assertTrue(pager.canScroll(view, false, -50, 200, 300));
        assertFalse(pager.canScroll(view, false, 50, 200, 300));
    }

    /**
     * Reads one entry of the view's current image matrix, such as MTRANS_X for the horizontal
     * translation.
     */
    private float trans(int index) {
        float[] values = new float[9];
        TouchImageView.getImageMatrix(view).getValues(values);
        return values[index];
    }

    /** Advances the looper's clock; the zoom animation runs on the wall clock, so that waits too. */
    private void idle(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Two 50 ms taps, with 100 ms between the first release and the second press, fall within
     * Android's double-tap timeout.
     */
    private void doubleTap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, 0, x, y);
        touch(MotionEvent.ACTION_UP, 50, x, y);
        touch(MotionEvent.ACTION_DOWN, 150, x, y);
        touch(MotionEvent.ACTION_UP, 200, x, y);
        // Moves the shared down time past this gesture, so the next gesture starts afresh.
        time += 1000;
    }

    /** Two fingers on y 300, centred on x 200, spread apart by each span in turn. */
    private void pinch(float... spans) {
        // The first finger goes down alone and the second joins at pointer index 1; each MOVE then
        // places both fingers at the next span.
        touch(MotionEvent.ACTION_DOWN, 0, 200 - spans[0] / 2, 300);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10,
                200 - spans[0] / 2, 300, 200 + spans[0] / 2, 300);
        // Both fingers lift at the last span, so the release itself does not change the zoom.
        float last = spans[spans.length - 1] / 2;
        for (int i = 1; i < spans.length; i++) {
            touch(MotionEvent.ACTION_MOVE, 10 + 10 * i, 200 - spans[i] / 2, 300, 200 + spans[i] / 2, 300);
        }
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200 - last, 300, 200 + last, 300);
        touch(MotionEvent.ACTION_UP, 110, 200 - last, 300);
        time += 1000;
    }

    private void touch(int action, long at, float... xy) {
        // Coordinates come in x,y pairs, so the pointer count is half the arguments.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The event time is the shared down time plus the offset, so all events of a gesture share
        // one down time.
        MotionEvent event = MotionEvent.obtain(time, time + at, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        // MotionEvent.obtain takes events from a pool, so each one is recycled once it has been
        // dispatched.
        event.recycle();
    }
}
