/*
 * Runs the camera from a signed-in container, with two cameras registered and a camera shadow that
 * delivers pictures asynchronously, then checks what ends up in the cloud and on disk. setUp
 * clears the Dropbox files and the user limits, registers both cameras, sets the static
 * CameraActivity flags and signs in through Screens. openCamera reaches the camera from the
 * container's menu and gives it its surface. The static flags safeToTakePicture and
 * safeToSwitchCamera are what the tests wait on to know a photo or a switch has finished.
 */
package com.bradavex.securesnaps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.GridView;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.api.model.file.AllFilesModel;
import com.bradavex.securesnaps.cache.UserMemoryCache;
import com.bradavex.securesnaps.camera.CameraHelper;
import com.bradavex.securesnaps.fragments.ViewThumbnailsAllFragment;
import com.bradavex.securesnaps.storage.SharedPreferencesManager;
import com.bradavex.securesnaps.storage.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import stubserver.CloudStandIn;

/**
 * The camera from the container: photos encrypted, uploaded and listed, the session on return, the file limit;
 * against the backend and the cloud stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTest.ShadowDeviceCamera.class)
public class CameraTest {

    /** Takes pictures as a device does: the preview stops and the JPEG comes later on the main thread. */
    @Implements(Camera.class)
    public static class ShadowDeviceCamera extends ShadowCamera {
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The preview stops at once, before either callback runs.
            stopPreview();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                // ImageIO encodes a black 640x480 image, so the picture bytes begin with a JPEG
                // header that isImage recognizes.
                ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", out);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            // Posting to the main looper holds both callbacks until the test idles it, so code
            // that runs right after takePicture runs before the picture arrives; the raw callback
            // is never called.
            new Handler(Looper.getMainLooper()).post(() -> {
                shutter.onShutter();
                jpeg.onPictureTaken(out.toByteArray(), camera);
            });
        }
    }

    private Screens screens;
    private ContainerPhoneActivity phone;

    @Before
    public void setUp() throws Exception {
        // Dropbox's stored files are shared across tests, so they are cleared to make the
        // non-empty check count only this test's uploads.
        CloudStandIn.DROPBOX.files.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the SD card
        CameraActivityTest.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        // A front camera at index 1 gives the switch button a second camera to move to.
        CameraActivityTest.addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        CameraHelper.setCameraIndex(0);
        // This static flag survives between tests; a value left false by another test would block
        // switching.
        CameraActivity.safeToSwitchCamera = true;
        // The limits come from the backend when the camera is first asked for
        UserMemoryCache.getInstance().clear();
        screens = new Screens();
        screens.signIn();
        // After signIn the top screen is the phone container.
        phone = (ContainerPhoneActivity) screens.top();
    }

    /** The container's camera item opens the camera once the backend's file limit is known to allow it. */
    private CameraActivity openCamera() throws Exception {
        // The camera is reached through the container's menu item rather than built directly, so
        // the container's own checks run first.
        shadowOf(phone).clickMenuItem(R.id.action_encrypt);
        CameraActivity camera = screens.open(CameraActivity.class);
        // As in CameraActivityTest, the test creates the surface itself.
        camera.cameraPreview.surfaceCreated(camera.cameraPreview.getHolder());
        // surfaceChanged marks the camera ready once the surface has a size; the fake surface has none
        CameraActivity.safeToTakePicture = true;
        return camera;
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Idling runs what the click posted, including the shadow's picture callbacks.
        Screens.idle();
    }

    @Test
    public void photosFromBothCamerasAreEncryptedUploadedAndListed() throws Exception {
        CameraActivity camera = openCamera();
        assertTrue(shadowOf(CameraActivity.getCamera(camera)).isPreviewing());
        click(camera, R.id.btnPhoto);
        // Waiting on safeToTakePicture lets the posted picture callback run before the next step.
        Screens.waitFor(() -> CameraActivity.safeToTakePicture);

        click(camera, R.id.btnSwitch);
        Screens.waitFor(() -> CameraActivity.safeToSwitchCamera);
        // After the switch the selected index is 1, and the activity holds an open, unreleased
        // camera for it.
        assertEquals(1, CameraHelper.getCameraIndex());
        assertFalse(shadowOf(CameraActivity.getCamera(camera)).isReleased());
        click(camera, R.id.btnPhoto);
        Screens.waitFor(() -> CameraActivity.safeToTakePicture);

        // Each upload leaves the task list once its files are stored and registered
        Screens.waitFor(() -> UserManager.getInstance(phone).getCurrentUserActivityList().isEmpty());
        // Back on the camera and one Screens.back return to the container, whose grid is then
        // looked up by tag.
        camera.onBackPressed();
        screens.back();
        ViewThumbnailsAllFragment grid = (ViewThumbnailsAllFragment) phone.getSupportFragmentManager()
                .findFragmentByTag(ViewThumbnailsAllFragment.TAG);
        // Once the root lists Camera, clicking that folder lists both photos, one from each
        // camera, under IMG_ names.
        Screens.waitFor(() -> photos(grid).contains("Camera"));
        ((GridView) grid.getView().findViewById(R.id.folder_content)).performItemClick(null, photos(grid).indexOf("Camera"), 0);
        Screens.waitFor(() -> photos(grid).stream().filter(name -> name.startsWith("IMG_")).count() == 2);

        // Neither the cloud nor the device holds a photo in the clear
        assertFalse(CloudStandIn.DROPBOX.files.isEmpty());
        // Every file Dropbox received must lack both image headers.
        for (byte[] stored : CloudStandIn.DROPBOX.files.values()) assertFalse(isImage(stored));
        // Every regular file under the app's data directory, and then under its external files
        // directory, is read whole and must not start with a JPEG or PNG header.
        try (Stream<java.nio.file.Path> files = Files.walk(new File(phone.getApplicationInfo().dataDir).toPath())) {
            files.filter(Files::isRegularFile).forEach(file -> assertFalse(file.toString(), isImage(read(file))));
        }
        File external = phone.getExternalFilesDir(null);
        try (Stream<java.nio.file.Path> files = Files.walk(external.toPath())) {
            files.filter(Files::isRegularFile).forEach(file -> assertFalse(file.toString(), isImage(read(file))));
        }
    }

    @Test
    public void leavingTheCameraAndComingBackEndsTheSession() throws Exception {
        openCamera();
        screens.leaveAndReturn();
        screens.back();
        screens.open(LoginActivity.class);
        assertFalse(SharedPreferencesManager.getInstance(phone).isUserSuccessfullyLogged());
    }

    @Test
    public void theFileLimitShowsItsDialogInsteadOfTheCamera() throws Exception {
        CameraActivity camera = openCamera();
        // Reached while the camera is open: the next press hands over to the container's dialog
        UserMemoryCache.getInstance().setFileNumCurrent(UserMemoryCache.getInstance().getFileNumMax());
        // With the current count equal to the maximum, the next shutter press finishes the camera
        // instead of taking a picture.
        click(camera, R.id.btnPhoto);
        assertTrue(camera.isFinishing());
        screens.back();
        // The limit message shows on the container once the camera is gone.
        assertEquals(phone.getString(R.string.file_limit_message), Screens.lastMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Asking again from the menu shows the same dialog, and peekNextStartedActivity confirms
        // no camera was started.
        shadowOf(phone).clickMenuItem(R.id.action_encrypt);
        Screens.idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(phone.getString(R.string.file_limit_message), Screens.lastMessage());
        assertNull(shadowOf(phone).peekNextStartedActivity());
    }

    private static List<String> photos(ViewThumbnailsAllFragment grid) {
        List<String> names = new ArrayList<>();
        // Items are read straight from the fragment's adapter, so the names come in adapter order.
        for (int i = 0; i < grid.adapter.getCount(); i++) names.add(((AllFilesModel) grid.adapter.getItem(i)).getItem_name());
        return names;
    }

    /** JPEG or PNG, as the camera and the upload's preview and thumbnail write them. */
    private static boolean isImage(byte[] bytes) {
        // A JPEG starts with 0xFF 0xD8 and a PNG with 0x89 followed by "PNG"; files of three bytes
        // or fewer never count as images.
        return bytes.length > 3 && ((bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8)
                || (bytes[0] == (byte) 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G'));
    }

    /**
     * An unreadable file fails the test, with the IOException as its cause, instead of being
     * skipped.
     */
    private static byte[] read(java.nio.file.Path file) {
        try {
            return Files.readAllBytes(file);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
