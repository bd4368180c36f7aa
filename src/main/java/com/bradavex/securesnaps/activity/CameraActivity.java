package com.bradavex.securesnaps.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.adapters.FlashSpinnerAdapter;
import com.bradavex.securesnaps.cache.UserMemoryCache;
import com.bradavex.securesnaps.camera.CameraHelper;
import com.bradavex.securesnaps.camera.CameraPreview;
import com.bradavex.securesnaps.camera.callbacks.JpegPictureCallback;
import com.bradavex.securesnaps.camera.callbacks.ShutterCallback;
import com.bradavex.securesnaps.manager.ActionManager;
import com.bradavex.securesnaps.manager.model.UploadItem;
import com.bradavex.securesnaps.storage.FileManager;
import com.bradavex.securesnaps.storage.LogManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import unnamed.CameraOrientationListener;
import unnamed.ZoomInClickListener;
import unnamed.ZoomSeekBarListener;
import unnamed.CameraSwitchThread;
import unnamed.FocusResetRunnable;
import unnamed.FlashModeSelectedListener;
import unnamed.ZoomOutClickListener;
import unnamed.MediaSaveTask;

/**
 * This is the primary controller for the camera and photo/video functionality of the application.
 * It initializes the listeners used to control the camera via the GUI, handles getting the output
 * from those actions to the file storage and upload components of the application, and handles the
 * logic needed to alter the GUI as the user interacts with the camera controls.
 */
public class CameraActivity extends Activity implements View.OnClickListener, View.OnTouchListener
{
    // Tag and result code for handling the completion of this activity
    private static final String TAG = "SecureSnaps:" + CameraActivity.class.getSimpleName();
    /**
     * Result code returned when the activity is resumed a second time.
     */
    public static final int LOGOUT = 4;
    public static boolean firstVideoFrame = true;
    /**
     * Static and shared with the callback classes; it starts false, so the photo button does
     * nothing until another class sets it true, and each capture clears it so one press yields one
     * picture.
     */
    public static boolean safeToTakePicture = false;
    /**
     * Cleared before starting CameraSwitchThread so repeated taps cannot launch a second switch
     * while one is running.
     */
    public static boolean safeToSwitchCamera = true;
    // Rotation applied to the photos / videos taken, computed from the camera and device orientation
    public static int rotation;
    /**
     * Lets the camera start only on the first resume; every later resume ends the activity
     * instead.
     */
    private boolean firstResume = true;
    private boolean recording = false;
    private OrientationEventListener orientationListener;
    private int lastOrientation;
    private int deviceOrientation;
    private Camera camera;
    public CameraPreview cameraPreview;
    private float previousSpan;
    private MediaRecorder mediaRecorder;
    // GUI elements
    private ImageButton recordButton;
    private ImageButton photoButton;
    private ImageButton switchButton;
    private Spinner flashSpinner;
    private RelativeLayout zoomLayout;
    private FlashSpinnerAdapter flashAdapter;
    private int flashModeIndex;
    private int zoomLevel;
    private UploadItem uploadItem;

    // Accessors used by the listener classes.
    public static Camera getCamera(CameraActivity activity)
    {
        return activity.camera;
    }

    public static void setCamera(CameraActivity activity, Camera camera)
    {
        activity.camera = camera;
    }

    public static int getLastOrientation(CameraActivity activity)
    {
        return activity.lastOrientation;
    }

    public static void setLastOrientation(CameraActivity activity, int orientation)
    {
        activity.lastOrientation = orientation;
    }

    public static void setDeviceOrientation(CameraActivity activity, int orientation)
    {
        activity.deviceOrientation = orientation;
    }

    public static void callComputeRotation(CameraActivity activity)
    {
        activity.computeRotation();
    }

    public static void callUpdateFlashSpinner(CameraActivity activity)
    {
        activity.updateFlashSpinner();
    }

    public static void callRefreshFlashModes(CameraActivity activity)
    {
        activity.refreshFlashModes();
    }

    public static void callRefreshZoomControls(CameraActivity activity)
    {
        activity.refreshZoomControls();
    }

    public static int getZoomLevel(CameraActivity activity)
    {
        return activity.zoomLevel;
    }

    public static void setZoomLevel(CameraActivity activity, int zoomLevel)
    {
        activity.zoomLevel = zoomLevel;
    }

    public static void callSetZoom(CameraActivity activity, int zoomLevel)
    {
        activity.setZoom(zoomLevel);
    }

    public static boolean callPrepareRecorder(CameraActivity activity, String fileName)
    {
        return activity.prepareRecorder(fileName);
    }

    public static void callReleaseRecorder(CameraActivity activity)
    {
        activity.releaseRecorder();
    }

    public static MediaRecorder getMediaRecorder(CameraActivity activity)
    {
        return activity.mediaRecorder;
    }

    public static void setRecording(CameraActivity activity, boolean recording)
    {
        activity.recording = recording;
    }

    public static ImageButton getRecordButton(CameraActivity activity)
    {
        return activity.recordButton;
    }

    public static ImageButton getPhotoButton(CameraActivity activity)
    {
        return activity.photoButton;
    }

    public static ImageButton getSwitchButton(CameraActivity activity)
    {
        return activity.switchButton;
    }

    public static Spinner getFlashSpinner(CameraActivity activity)
    {
        return activity.flashSpinner;
    }

    /**
     * Hides the status bar and the action bar, and initializes the rotation / button listeners
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // SYSTEM_UI_FLAG_FULLSCREEN needs API 16, so older versions use the window flag below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            // Hide the status bar
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);

            // Hide the ActionBar
            ActionBar actionBar = getActionBar();
            if (actionBar != null)
            {
                actionBar.hide();
            }
        } else
        {
            // Hide the status bar on older versions
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_camera);

        // Store references to all of the relevant interactive GUI components
        recordButton = (ImageButton) findViewById(R.id.btnRecord);
        photoButton = (ImageButton) findViewById(R.id.btnPhoto);
        switchButton = (ImageButton) findViewById(R.id.btnSwitch);
        flashSpinner = (Spinner) findViewById(R.id.spinnerFlash);
        zoomLayout = (RelativeLayout) findViewById(R.id.zoomLayout);

        // The zoom controls stay invisible until the preview is touched
        zoomLayout.setVisibility(View.INVISIBLE);

        // Tracks the device orientation for the photos / videos taken
        orientationListener = new CameraOrientationListener(this, this);
    }

    /**
     * Compute the display rotation necessary to take the photo in the proper orientation (based on the device
     * orientation)
     */
    private void computeRotation()
    {
        android.hardware.Camera.CameraInfo info =
                new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(CameraHelper.getCameraIndex(), info);

        // The front camera is mirrored, so its rotation runs the other way
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
        {
            // Adding 360 keeps the result non-negative, since Java's % can return a negative
            // value; e.g. a front sensor at 270 with the device at 90 gives (270 - 90 + 360) % 360
            // = 180, and a sensor at 0 with the device at 90 gives 270 rather than -90.
            rotation = (info.orientation - deviceOrientation + 360) % 360;
        } else
        {
            // Example: a back sensor at 90 with the device at 90 gives 180.
            rotation = (info.orientation + deviceOrientation) % 360;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Camera and orientation tracking are enabled together; pausing disables the listener, and
        // the next resume then finishes the activity rather than restarting the camera.
        if (firstResume)
        {
            // First startup of the activity, so enable the camera and its listeners
            startCamera();
            firstResume = false;
            orientationListener.enable();
        } else
        {
            // Returning to the activity later ends it with the logout result
            setResult(LOGOUT, new Intent());
            finish();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Order: stop orientation updates, then give the recorder's hold back to the camera, then
        // clear the flag so the next record press starts a new recording.
        orientationListener.disable();
        releaseRecorder();
        cleanup();
        recording = false;
    }

    @Override
    protected void onDestroy()
    {
        cleanup();
        super.onDestroy();
    }

    /**
     * Releases the camera for other apps; the next resume ends the activity, so it is not opened again
     */
    private void cleanup()
    {
        if (camera != null)
        {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            // The preview must not stop or release the released camera when its surface goes
            cameraPreview.setCamera(null);
        }
    }

    /**
     * Turn on the camera (and bind the camera preview + touch events to an element which grabs the frames from
     * the camera)
     */
    private void startCamera()
    {
        // When no camera is returned, no preview is created and none of the buttons get listeners.
        camera = CameraHelper.getCameraInstance();

        if (camera != null)
        {
            // Reuses the existing preview view so repeated starts never add a second view to the
            // layout.
            if (cameraPreview != null)
            {
                cameraPreview.setCamera(camera);
            } else
            {
                // Create our CameraPreview view and set it as the content of our activity.
                cameraPreview = new CameraPreview(this, camera, true);
                FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
                preview.addView(cameraPreview);
                // Touches on the preview drive pinch zoom and the focus reset.
                cameraPreview.setOnTouchListener(this);
            }

            // Bind zoom and flash supporting mechanisms to this camera
            refreshZoomControls();
            refreshFlashModes();

            // Bind buttons once some camera components are enabled
            if ("free".equals("free"))
            {
                // The free build has no video recording
                recordButton.setVisibility(View.GONE);
            } else
            {
                recordButton.setOnClickListener(this);
            }

            photoButton.setOnClickListener(this);
            switchButton.setOnClickListener(this);
        }
    }

    void finishWithResult(int result)
    {
        setResult(result, new Intent());
        finish();
    }

    /**
     * Release the current buffers for the media recorder, and release the current lock on the main camera
     */
    private void releaseRecorder()
    {
        // Does nothing when no recorder exists; otherwise reset comes before release, and lock
        // takes the camera back after it was handed to the recorder.
        if (mediaRecorder != null)
        {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            camera.lock();
        }
    }

    /**
     * Provide the MediaRecorder with the output file, quality, sources, etc.
     *
     * @param fileName - the filename of the file created to store the video
     * @return state of the preparation
     */
    private boolean prepareRecorder(String fileName)
    {
        // Stop the camera preview, create the media recorder
        // Set the video to have the same size as the preview, set the audio source
        // to the microphone, and set the video source to the camera.
        try
        {
            // stopPreview can throw when no preview is running; the setup continues regardless.
            camera.stopPreview();
        } catch (Exception e)
        {
            // Continue even if stopping the preview fails
        }

        // Set up the camera parameters with the proper optimal size
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size optimalSize = CameraHelper.getOptimalPreviewSize(parameters.getSupportedPreviewSizes(),
                cameraPreview.getWidth(), cameraPreview.getHeight());

        // Use the high quality profile to capture videos
        CamcorderProfile profile = CamcorderProfile.get(CameraHelper.getCameraIndex(), CamcorderProfile.QUALITY_HIGH);
        // The profile's frame size is replaced with the preview size so the recorded video and the
        // preview match.
        profile.videoFrameWidth = optimalSize.width;
        profile.videoFrameHeight = optimalSize.height;
        parameters.setPreviewSize(profile.videoFrameWidth, profile.videoFrameHeight);
        camera.setParameters(parameters);

        // Link the camera with the surface view / SurfaceHolder (this surface is where the frames buffered from the
        // camera can be read / appended to the media recorder output file)
        try
        {
            camera.setPreviewDisplay(cameraPreview.getHolder());
        } catch (IOException e)
        {
            LogManager.add(TAG, "Surface texture is unavailable or unsuitable", e, false, null);
            return false;
        }

        // Set the proper display orientation for the current camera
        camera.setDisplayOrientation(CameraHelper.getCameraDisplayOrientation(this, CameraHelper.getCameraIndex()));

        // Start setting up the recorder
        mediaRecorder = new MediaRecorder();
        // Unlock the camera so the recorder can use it
        camera.unlock();
        mediaRecorder.setCamera(camera);

        // Record from the microphone and the camera with the chosen profile
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // setProfile must follow both source calls, because MediaRecorder rejects changes to the
        // sources once the profile has set the output format.
        mediaRecorder.setProfile(profile);

        // Set the output file for the video
        mediaRecorder.setOutputFile(fileName);

        try
        {
            mediaRecorder.prepare();
        } catch (IllegalStateException | IOException e)
        {
            // Resets the recorder and locks the camera again, so a failed prepare leaves the
            // camera usable for photos.
            releaseRecorder();
            return false;
        }

        return true;
    }

    private void updateFlashSpinner()
    {
        if (camera != null && flashSpinner != null)
        {
            Camera.Parameters parameters = camera.getParameters();
            List<String> flashModes = parameters.getSupportedFlashModes();
            String flashMode = parameters.getFlashMode();

            // refreshFlashModes builds a new adapter, so the current mode is read first and
            // applied again afterwards.
            refreshFlashModes();
            parameters.setFlashMode(flashMode);
            camera.setParameters(parameters);

            // Find the position of the current flash mode in the spinner
            int modeIndex = 0;

            for (String flashCurrent : flashModes)
            {
                if (flashCurrent.equals(flashMode))
                {
                    break;
                }

                modeIndex++;
            }

            flashSpinner.setSelection(modeIndex);
        }
    }

    /**
     * Reads all of the flash modes, storing them in an array and providing these modes in a spinner to the user
     */
    private void refreshFlashModes()
    {
        // Any camera failure leaves the spinner as it was.
        try
        {
            if (camera != null)
            {
                Camera.Parameters parameters = camera.getParameters();
                List<String> flashModes = parameters.getSupportedFlashModes();

                // Use an empty list if the device reports no flash modes
                if (flashModes == null)
                {
                    flashModes = new ArrayList<>();
                }

                // Render the flash modes appropriately in a spinner
                // The icons are turned against the device orientation so they stay upright
                flashAdapter = new FlashSpinnerAdapter(this, R.layout.flash_spinner_item, flashModes, (360 - deviceOrientation) % 360);
                flashSpinner.setAdapter(flashAdapter);
                flashSpinner.setOnItemSelectedListener(new FlashModeSelectedListener(this));

                if (flashModes.isEmpty())
                {
                    // Hide the flash spinner if no flash modes are supported
                    flashSpinner.setVisibility(View.INVISIBLE);
                } else
                {
                    flashSpinner.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e)
        {
            // Do nothing, as the current behavior failed anyways
        }
    }

    /**
     * Reads all of the zoom levels, and spawns events to zoom in / out
     */
    private void refreshZoomControls()
    {
        try
        {
            if (zoomLayout != null)
            {
                if (camera != null)
                {
                    Camera.Parameters parameters = camera.getParameters();

                    // Called again after every pinch step, so the seek bar follows the zoom level.
                    if (parameters.isZoomSupported())
                    {
                        // get the current and max zoom values
                        zoomLevel = parameters.getZoom();
                        int maxZoom = parameters.getMaxZoom();

                        // get the layout buttons
                        ImageButton zoomIn = (ImageButton) findViewById(R.id.zoomIn);
                        ImageButton zoomOut = (ImageButton) findViewById(R.id.zoomOut);

                        // get the seek bar
                        SeekBar zoomBar = (SeekBar) findViewById(R.id.zoomSeekBar);
                        // set the current progress to reflect if the current zoom is already set up or not
                        int setStart = (int) (100.0F * zoomLevel / maxZoom);
                        zoomBar.setProgress(setStart);

                        // when the zoom out button is pressed, decrement the zoom level
                        zoomOut.setOnClickListener(new ZoomOutClickListener(this, maxZoom, zoomBar));

                        // when the zoom in button is pressed, increment the zoom level
                        zoomIn.setOnClickListener(new ZoomInClickListener(this, zoomBar, maxZoom));

                        zoomBar.setOnSeekBarChangeListener(new ZoomSeekBarListener(this, maxZoom));
                    } else
                    {
                        // hide zoom layout
                        zoomLayout.setVisibility(View.GONE);
                    }
                } else
                {
                    // hide zoom layout
                    zoomLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e)
        {
            // Do nothing, as the current behavior failed anyways
        }
    }

    /**
     * Set the zoom level of the current camera configuration (assuming zoom is supported)
     */
    private void setZoom(int zoomLevel)
    {
        try
        {
            if (camera != null)
            {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setZoom(zoomLevel);
                camera.setParameters(parameters);
            }
        } catch (Exception e)
        {
            // Do nothing, as the current behavior failed anyways
        }
    }

    @Override
    public void onClick(View button)
    {
        switch (button.getId())
        {
            // Stop and upload the current recording, or start a new one
            case R.id.btnRecord:
                if (recording)
                {
                    // Stop recording, reset the recorder to standby mode
                    mediaRecorder.stop();
                    releaseRecorder();
                    camera.lock();
                    camera.setPreviewCallback(null);
                    recording = false;
                    firstVideoFrame = true;

                    // Let the sensor decide the orientation again
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

                    // Push the newly created description of the video object to the upload manager
                    ActionManager.getInstance(this).startUpload(uploadItem);

                    // Show the buttons again after recording
                    recordButton.setVisibility(View.VISIBLE);
                    photoButton.setVisibility(View.VISIBLE);
                    switchButton.setVisibility(View.VISIBLE);
                    flashSpinner.setVisibility(View.VISIBLE);
                } else
                {
                    // Get a file path to store the video, log an error if the location cannot be found
                    String filePath = FileManager.getMediaStoragePath(getApplicationContext());

                    // Returns before any controls are hidden, so the screen stays usable when no
                    // storage path is found.
                    if (filePath == null)
                    {
                        LogManager.add(TAG, "Error creating media file, check storage permissions: ", null, false, null);
                        return;
                    }

                    // Hide the controls while recording
                    recordButton.setVisibility(View.GONE);
                    photoButton.setVisibility(View.GONE);
                    switchButton.setVisibility(View.GONE);
                    flashSpinner.setVisibility(View.GONE);

                    // Timestamp for the video file name
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    // Full path of the video file
                    String fullFilepath = filePath + File.separator + ("VID_" + timeStamp + ".mp4");

                    uploadItem = new UploadItem(2, UploadItem.SOURCE_FILE, null, fullFilepath);
                    uploadItem.setNameOriginal("VID_" + timeStamp + ".mp4");

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                    {
                        // SCREEN_ORIENTATION_LOCKED needs API 18; it holds the current orientation
                        // for the whole recording.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                    }

                    // Start the recording task for the new file
                    MediaSaveTask mediaTask = new MediaSaveTask(this);
                    mediaTask.execute(fullFilepath);
                }
                break;

            // Takes a photo, or finishes the activity once the file limit is reached
            case R.id.btnPhoto:
                // The counter goes up when the shutter is pressed, not when the file is saved;
                // once it reaches the maximum, the next press finishes with RESULT_OK.
                if (UserMemoryCache.getInstance().getFileNumCurrent() < UserMemoryCache.getInstance().getFileNumMax())
                {
                    if (safeToTakePicture && camera != null)
                    {
                        camera.takePicture(new ShutterCallback(getApplicationContext()), null, new JpegPictureCallback(this));

                        UserMemoryCache.getInstance().setFileNumCurrent(UserMemoryCache.getInstance().getFileNumCurrent() + 1);
                        safeToTakePicture = false;
                    }
                } else
                {
                    finishWithResult(Activity.RESULT_OK);
                }
                break;

            // Switch the camera between front and rear facing
            case R.id.btnSwitch:
                // Switching is ignored on devices with a single camera.
                if (CameraHelper.getCameraNum() > 1)
                {
                    if (safeToSwitchCamera)
                    {
                        safeToSwitchCamera = false;

                        // Switch the cameras using a separate thread
                        new CameraSwitchThread(this).start();
                    }
                }
                break;
            default:
                break;
        }
    }

    // The following methods handle setting the touch controls for zooming / de-zooming
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        try
        {
            // Any failure below is swallowed, and the event is still reported as handled.
            if (camera != null && zoomLayout != null)
            {
                // Get the current parameters to possibly manipulate
                Camera.Parameters parameters = camera.getParameters();

                // If the current camera configuration doesn't support zooming, skip the procedure
                if (parameters.isZoomSupported())
                {
                    // Get the event user action's id
                    int action = motionEvent.getActionMasked();

                    // Show the zoom controls on touch
                    zoomLayout.setVisibility(View.VISIBLE);

                    // Pinch zoom needs at least two fingers
                    if (motionEvent.getPointerCount() > 1)
                    {
                        if (action == MotionEvent.ACTION_POINTER_DOWN)
                        {
                            // Start zoom for two or more fingers
                            previousSpan = getFingerSpacing(motionEvent);
                        } else if (action == MotionEvent.ACTION_MOVE && parameters.isZoomSupported())
                        {
                            // Handles setting the zoom level after the motion takes place
                            camera.cancelAutoFocus();
                            int maxZoom = parameters.getMaxZoom();
                            int zoom = parameters.getZoom();

                            // Check the range to make sure we don't spill out of the zoom bounds
                            float newDist = getFingerSpacing(motionEvent);

                            if (newDist > previousSpan)
                            {
                                // Zooming in
                                zoom += maxZoom / 30 > 1 ? maxZoom / 30 : 1;

                                // Clamps to the range 0 to maxZoom.
                                if (zoom > maxZoom)
                                {
                                    zoom = maxZoom;
                                }
                            } else if (newDist < previousSpan)
                            {
                                // Zooming out
                                zoom -= maxZoom / 30 > 1 ? maxZoom / 30 : 1;

                                if (zoom < 0)
                                {
                                    zoom = 0;
                                }
                            }

                            // The span is stored on every move, so each event is compared with the
                            // one before it, not with the first touch.
                            previousSpan = newDist;

                            // Parameters are written only when the value changed, so a clamped
                            // zoom at either end makes no camera call.
                            if (zoom != parameters.getZoom())
                            {
                                parameters.setZoom(zoom);
                                camera.setParameters(parameters);
                                refreshZoomControls();
                            }
                        }
                    } else
                    {
                        if (action == MotionEvent.ACTION_UP)
                        {
                            // Allow a delayed execution after the touch ends
                            Handler handler = new Handler();
                            // The focus reset runs 3000 ms after the last finger lifts.
                            handler.postDelayed(new FocusResetRunnable(this), 3000);
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            // Do nothing, as the current touch action event failed
        }

        // We handled this event
        return true;
    }

    // Determine the space between the first two fingers
    private float getFingerSpacing(MotionEvent event)
    {
        // Reads pointers 0 and 1 only, so it needs at least two pointers; onTouch calls it only
        // when getPointerCount is above 1.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

}
