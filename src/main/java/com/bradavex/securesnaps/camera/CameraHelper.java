/*
 * Static helpers for the android.hardware.Camera API. They open the camera whose index is kept in
 * a shared static field, work out how far the preview must turn for the current screen rotation
 * and lens facing, and pick preview sizes by aspect ratio. setCameraDisplayOrientation applies
 * both size and turn to an open camera. It also leaves a rotation value in CameraActivity.rotation
 * for that activity.
 */
package com.bradavex.securesnaps.camera;

import android.app.Activity;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.view.Surface;

import com.bradavex.securesnaps.activity.CameraActivity;

import java.util.List;

public class CameraHelper {
    /**
     * Index of the camera to open, shared by all callers; CameraPreview.switchCamera changes it.
     */
    private static int cameraIndex = 0;

    /**
     * Returns null when the device reports no cameras or when opening throws, for example because
     * another app holds the camera.
     */
    public static Camera getCameraInstance() {
        Camera c = null;

        try {
            int cameraCount = Camera.getNumberOfCameras();
            if (cameraCount > 0) { // at least one camera

                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraIndex, cameraInfo);

                c = Camera.open(cameraIndex);
            }

        } catch (Exception e) {
            // Camera is not available (in use or does not exist)

        }
        return c;
    }

    public static int getCameraNum() {
        return Camera.getNumberOfCameras();
    }

    public static int getCameraIndex() {
        return cameraIndex;
    }

    public static void setCameraIndex(int camIndex) {
        cameraIndex = camIndex;
    }

    /**
     * Front cameras add the screen turn and then negate, to offset the mirrored image; back
     * cameras subtract it. A front lens at 270 with the screen at 90 gives (270+90)%360 = 0, then
     * (360-0)%360 = 0. A back lens at 90 with the screen at 0 gives 90.
     */
    public static int getCameraDisplayOrientation(Activity activity, int cameraId) {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        // check if need to 'include/mirror' screen rotation and camera rotation
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result;
        // front facing camera
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        }
        // back facing camera
        else {
            result = (info.orientation - degrees + 360) % 360;
        }

        return result;
    }

    private static boolean isLandscape(Activity activity) {
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else {
            return false;
        }
    }

    private static int getScreenWidthDp(Activity activity) {
        return activity.getResources().getConfiguration().screenWidthDp;
    }

    private static int getScreenHeightDp(Activity activity) {
        return activity.getResources().getConfiguration().screenHeightDp;
    }


    public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {

        // get display aspect ratio
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int camOrientation = info.orientation;

        Camera.Parameters parameters = camera.getParameters();

        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();

        // Iterate through all available sizes and pick a size matching 'views' aspect ratio
        Camera.Size optimalCameraSize = null;

        float optimalRatio = Float.MAX_VALUE;
        // Ratio of the long to the short screen side in dp, matching the camera's landscape sizes.
        // Portrait 360x640 dp gives 640/360 ≈ 1.78, so 1920x1080 (1.78) beats 640x480 (1.33). Ties
        // keep the earlier size, because the comparison below is strict.
        float screenRatio = (float) (isLandscape(activity) ? getScreenWidthDp(activity) : getScreenHeightDp(activity)) / (isLandscape(activity) ? getScreenHeightDp(activity) : getScreenWidthDp(activity));

        for (Camera.Size size : sizes) {
            float sizeRatio = (float) size.width / size.height;

            if (optimalCameraSize == null || Math.abs(screenRatio - sizeRatio) < Math.abs(screenRatio - optimalRatio)) {
                optimalCameraSize = size;
                optimalRatio = sizeRatio;
            }
        }

        // An empty size list leaves the parameters untouched.
        if (optimalCameraSize != null) {
            parameters.setPreviewSize(optimalCameraSize.width, optimalCameraSize.height);
            camera.setParameters(parameters);
        }

        // check if need to 'include/mirror' screen rotation and camera rotation
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;

        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int displayOrientation;
        // front facing camera
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {

            displayOrientation = (camOrientation + degrees) % 360;

            displayOrientation = (360 - displayOrientation) % 360; // compensate the mirror

        } else { // back-facing
            displayOrientation = (camOrientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(displayOrientation); // actually set it

        // and save the rotation here, in static variable, for CameraActivity to use

        // front facing camera
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {

            // Unlike the display value above, the front camera's saved rotation is not mirrored. A
            // front lens at 270 with the screen at 0 displays at 90 but saves 270.
            rotation = (camOrientation + degrees + 360) % 360;
        } else { // back-facing

            rotation = (camOrientation + 360 - degrees) % 360;
        }
        CameraActivity.rotation = rotation;

    }

    /**
     * First pass: sizes within 0.1 of w/h, closest in height to h. For 1280x720 the ratio is 1.78,
     * so 640x480 (1.33) is skipped and 1280x720 (height diff 0) beats 1920x1080 (diff 360). If
     * nothing fits the ratio, a second pass picks the closest height alone. A null or empty list
     * gives null.
     */
    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) w / h;
        if (sizes == null) return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        // Try to find an size match aspect ratio and size
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            if (Math.abs(size.height - h) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - h);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - h) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - h);
                }
            }
        }
        return optimalSize;
    }


}
