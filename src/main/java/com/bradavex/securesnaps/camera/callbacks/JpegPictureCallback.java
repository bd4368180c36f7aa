/*
 * Hands each captured JPEG byte array to ActionManager as an in-memory upload item with the
 * current rotation. It then restarts the preview and allows the next shot.
 */
package com.bradavex.securesnaps.camera.callbacks;

import android.hardware.Camera;

import com.bradavex.securesnaps.activity.CameraActivity;
import com.bradavex.securesnaps.manager.ActionManager;
import com.bradavex.securesnaps.manager.model.UploadItem;

/**
 * Receives the JPEG of a photo and queues it for upload straight from memory; the upload task
 * encrypts it, so the photo is never written to storage in the clear. The preview is started
 * again, since taking a picture stops it, and the next photo is allowed.
 */
public class JpegPictureCallback implements Camera.PictureCallback {

    private CameraActivity activity;

    public JpegPictureCallback(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        UploadItem uploadItem = new UploadItem(1, UploadItem.SOURCE_MEMORY, data, null);
        // The rotation is read at capture time from the static CameraActivity field.
        uploadItem.setRotation(CameraActivity.rotation);
        // The manager outlives this screen, so it gets the application context
        ActionManager.getInstance(activity.getApplicationContext()).startUpload(uploadItem);

        try {
            // If startPreview throws, safeToTakePicture is not set here, so no new photo is
            // allowed until the preview runs again.
            camera.startPreview();
            // Set only once the preview runs again, as in CameraPreview
            CameraActivity.safeToTakePicture = true;
        } catch (Exception e) {
            // The preview could not restart; the next surface change starts it again
        }
    }
}
