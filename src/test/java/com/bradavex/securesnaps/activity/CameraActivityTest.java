/*
 * Exercises CameraActivity on one back-facing camera that is registered with ShadowCamera before
 * each test. setUp registers and configures camera 0, selects it through CameraHelper, brings the
 * activity up and hands its preview the surface. Each test then drives a control and reads the
 * result back from the camera the activity holds, through CameraActivity.getCamera. Work the
 * activity posts to the main looper runs only when a test idles the looper, which click and the
 * explicit idle calls do.
 */
package com.bradavex.securesnaps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.camera.CameraHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;

import unnamed.CameraOrientationListener;

/** The camera screen's controls (preview, flash, orientation, zoom, focus) over Robolectric's ShadowCamera. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    private ActivityController<CameraActivity> controller;
    private CameraActivity activity;

    @Before
    public void setUp() {
        // Camera 0 is registered before the activity is built, so it exists when the activity
        // opens the index CameraHelper selects.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        CameraHelper.setCameraIndex(0);
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        activity = controller.get();
        // The window creates the preview surface on a device
        activity.cameraPreview.surfaceCreated(activity.cameraPreview.getHolder());
    }

    /** A camera whose parameters (kept per id by the shadow) zoom up to 60 and have five flash modes. */
    static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
        // The camera is opened only to write its parameters and is released at once, so the
        // activity can open it itself.
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        // Zoom support, a maximum of 60 and a starting zoom of 0 are written as raw parameter
        // strings, which getZoom and the zoom controls later read.
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "60");
        parameters.set("zoom", "0");
        shadowOf(parameters).setSupportedFlashModes("off", "on", "auto", "red-eye", "torch");
        camera.release();
    }

    private Camera camera() {
        return CameraActivity.getCamera(activity);
    }

    private int zoom() {
        return camera().getParameters().getZoom();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs any handler work the click posted before the test reads the camera.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensTheCameraIntoThePreview() {
        FrameLayout frame = (FrameLayout) activity.findViewById(R.id.cameraPreview);
        assertEquals(activity.cameraPreview, frame.getChildAt(0));
        // The surfaceCreated call in setUp is what starts the preview on the activity's holder.
        assertTrue(shadowOf(camera()).isPreviewing());
        assertEquals(activity.cameraPreview.getHolder(), shadowOf(camera()).getPreviewDisplay());
        // The free build hides video recording
        assertEquals(View.GONE, activity.findViewById(R.id.btnRecord).getVisibility());
    }

    @Test
    public void leavingTheScreenReleasesTheCamera() {
        Camera camera = camera();
        // Pausing and stopping alone must release the camera; destroy is never called.
        controller.pause().stop();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void eachFlashModeIsSetOnTheCamera() {
        Spinner spinner = (Spinner) activity.findViewById(R.id.spinnerFlash);
        assertEquals(5, spinner.getCount());
        // Going from the last position down to 0 makes every setSelection a change, including the
        // final one to 0, which a spinner already at 0 would not report to its listener.
        for (int i = spinner.getCount() - 1; i >= 0; i--) {
            spinner.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(spinner.getItemAtPosition(i), camera().getParameters().getFlashMode());
        }
    }

    @Test
    public void turningTheDeviceTurnsThePhotosAndTheFlashIconsAndKeepsTheFlashMode() {
        Spinner spinner = (Spinner) activity.findViewById(R.id.spinnerFlash);
        spinner.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        // A listener is built directly on the activity and given 80 degrees, the reading a device
        // sends when turned.
        new CameraOrientationListener(activity, activity).onOrientationChanged(80); // left side up
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(180, CameraActivity.rotation); // back sensor at 90, plus 90
        // The flash icon in the selected spinner row turns to 270 degrees, while the flash mode
        // chosen before the turn stays on the camera.
        assertEquals(270f, spinner.getSelectedView().findViewById(R.id.imgFlashIcon).getRotation(), 0);
        assertEquals(spinner.getItemAtPosition(3), camera().getParameters().getFlashMode());
    }

    @Test
    public void zoomsWithTheButtonsAndTheSeekBar() {
        SeekBar bar = (SeekBar) activity.findViewById(R.id.zoomSeekBar);
        click(R.id.zoomIn);
        click(R.id.zoomIn);
        assertEquals(4, zoom()); // steps of 60 / 30
        // The seek bar runs from 0 to 100 and shows zoom 4 as 4 * 100 / 60 = 6.66, cut to 6 by
        // integer division.
        assertEquals(6, bar.getProgress());
        click(R.id.zoomOut);
        assertEquals(2, zoom());
        // One right-arrow key moves the bar, and the zoom then follows its new progress as
        // progress * 60 / 100, the reverse of the bar's scale.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(bar.getProgress() * 60 / 100, zoom());
        // Four more zoom-out presses must end at 0, the bottom of the range, from whatever level
        // the key left.
        for (int i = 0; i < 4; i++) click(R.id.zoomOut);
        assertEquals(0, zoom());
    }

    @Test
    public void eachPinchZoomsTheWayItsFingersMove() {
        // Fingers spreading from 100 to 300 pixels apart zoom in by one step of 2.
        pinch(100, 300);
        assertEquals(2, zoom());
        // A new pinch starts from its own spread, not from where the last one ended
        pinch(400, 380);
        // Going from 400 to 380 narrows the fingers by 20, which is one step out from 2 to 0, even
        // though 380 is wider than the 300 the first pinch ended at.
        assertEquals(0, zoom());
    }

    @Test
    public void aTapShowsTheZoomControlsAndFocusesThreeSecondsLater() {
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.zoomLayout).getVisibility());
        // Every event of the tap shares this down time, as the events of one gesture do.
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, 0);
        touch(t, MotionEvent.ACTION_UP, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.zoomLayout).getVisibility());
        // At 2900 ms no autofocus has been requested; the extra 100 ms reaches the 3000 ms delay
        // and triggers it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(shadowOf(camera()).hasRequestedAutoFocus());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(shadowOf(camera()).hasRequestedAutoFocus());
    }

    private void pinch(float startSpan, float endSpan) {
        long t = SystemClock.uptimeMillis();
        // A pinch is five events: first finger down, second finger down at startSpan, a move to
        // endSpan, second finger up, then first finger up.
        touch(t, MotionEvent.ACTION_DOWN, 0);
        // Shifting 1 by ACTION_POINTER_INDEX_SHIFT marks pointer index 1, the second finger, as
        // the one going down or up.
        touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), startSpan);
        touch(t, MotionEvent.ACTION_MOVE, endSpan);
        touch(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), endSpan);
        touch(t, MotionEvent.ACTION_UP, 0);
    }

    /** One finger at (10,10), and a second one span pixels to its right when span is above 0. */
    private void touch(long downTime, int action, float span) {
        // A span of 0 gives a single pointer, so ACTION_DOWN and ACTION_UP carry only the first
        // finger.
        int count = span > 0 ? 2 : 1;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // With a span of 200 the fingers sit at x 10 and x 210, so the distance between them
            // equals span.
            coords[i].x = 10 + i * span;
            coords[i].y = 10;
        }
        // The event is stamped with the current time; the trailing arguments are defaults for meta
        // state, buttons, x and y precision, device, edge flags, source and flags.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, props, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
        // Events go straight to the preview view, which handles both the taps and the pinches.
        activity.cameraPreview.dispatchTouchEvent(event);
        // recycle returns the event to the pool once it has been dispatched.
        event.recycle();
    }
}
