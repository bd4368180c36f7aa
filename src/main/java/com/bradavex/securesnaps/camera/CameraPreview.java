/*
 * A SurfaceView that shows a Camera's live picture. When its surface is created it sets the
 * preview size and rotation and starts the preview. It restarts the preview on each surface change
 * and releases the camera when the surface goes away. switchCamera closes the current camera and
 * opens the other one into the same surface. It reads and writes CameraHelper's shared camera
 * index, and it marks CameraActivity.safeToTakePicture once a preview is running.
 */
package com.bradavex.securesnaps.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bradavex.securesnaps.activity.CameraActivity;
import com.bradavex.securesnaps.storage.LogManager;

import java.io.IOException;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String tag = "SecureSnaps:" + CameraPreview.class.getSimpleName();
    private SurfaceHolder holder;
    private Camera camera;
    private Activity activity;
    /**
     * When false, the camera is attached to the surface but startPreview is never called, and
     * safeToTakePicture is not set.
     */
    private boolean previewEnabled;


    public CameraPreview(Activity activity, Camera camera, boolean previewEnabled) {
        super(activity.getApplicationContext());

        this.activity = activity;
        this.camera = camera;
        this.previewEnabled = previewEnabled;

        holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); // deprecated

        LogManager.add(tag, "CameraPreview", null, false, null);
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null) {
            try {
                CameraHelper.setCameraDisplayOrientation(activity, CameraHelper.getCameraIndex(), camera);
                camera.setPreviewDisplay(holder);
                if (previewEnabled) {
                    camera.startPreview();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * The preview owns the camera it was given: once the surface is destroyed that Camera is
     * released, and the field is nulled so later callbacks skip it.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;

            } catch (Exception e) {
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder sHolder, int format, int width, int height) {

        if (holder.getSurface() == null) {
            // preview surface does not exist
            return;
        }

        // stop preview before making changes
        try {

            camera.stopPreview();

        } catch (Exception e) {
            // ignore if tried to stop a non-existent preview
        }

        // start preview with new settings
        try {
            camera.setPreviewDisplay(holder);
            if (previewEnabled) {
                camera.startPreview();

                CameraActivity.safeToTakePicture = true;
            }

        } catch (Exception e) {
        }

    }

    /**
     * Returns the camera now in use, which is null if opening the new one throws or attaching it
     * to the surface fails. With one camera nothing changes.
     */
    public Camera switchCamera() {
        try {
            if (Camera.getNumberOfCameras() > 1) {

                if (camera != null) {

                    try {
                        camera.stopPreview();
                    } catch (Exception e) {
                        // ignore if tried to stop a non-existent preview
                    }

                    camera.setPreviewCallback(null);
                    camera.release();
                    camera = null;
                }

                // toggle between camera 0 and camera 1
                int newCameraId = CameraHelper.getCameraIndex() != 0 ? 0 : 1;

                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(newCameraId, cameraInfo);

                camera = Camera.open(newCameraId);
                // The shared index is updated only after open succeeds, so a failed open leaves it
                // pointing at the old camera.
                CameraHelper.setCameraIndex(newCameraId);

                try {
                    camera.setPreviewDisplay(holder);
                    camera.setDisplayOrientation(CameraHelper.getCameraDisplayOrientation(activity, CameraHelper.getCameraIndex()));
                    camera.startPreview();

                } catch (IOException e) {
                    camera.release();
                    camera = null;
                }

            }
        } catch (Exception e) {
        }

        return camera;
    }
}
