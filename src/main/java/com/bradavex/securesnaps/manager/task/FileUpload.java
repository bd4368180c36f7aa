/*
 * Runs one media upload as a numbered step machine stored in the UploadItem. Step 0 encrypts the
 * video or image, with its preview and thumbnail, into the app's media storage. Step 1 asks the
 * server for a file record, steps 3 to 5 send the encrypted original, preview and thumbnail to the
 * primary cloud provider, and step 6 posts JSON metadata holding their cloud ids back to the
 * server. performNextOperation runs the step named by the item's overall status and moves to the
 * next step only when the current status is 4; cloud results come back through
 * processCloudOperationSuccess and server replies through update, and both mark the step done and
 * call performNextOperation again. The item is written to the user database when it is created,
 * when a step changes and when a failure occurs; a heartbeat runnable is scheduled once the server
 * record exists and is cancelled when the update reply arrives, when a heartbeat fails or when the
 * task is cleared.
 */
package com.bradavex.securesnaps.manager.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Handler;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.alerts.AlertManager;
import com.bradavex.securesnaps.api.ServerApiMethod;
import com.bradavex.securesnaps.api.ServerApiRequest;
import com.bradavex.securesnaps.api.ServerApiRequestManager;
import com.bradavex.securesnaps.api.ServerApiSyncMessage;
import com.bradavex.securesnaps.api.model.file.FileCreateModel;
import com.bradavex.securesnaps.api.model.file.Metadata;
import com.bradavex.securesnaps.api.model.file.Thumbnail;
import com.bradavex.securesnaps.api.response.FileCreateResponse;
import com.bradavex.securesnaps.api.response.FileUpdateResponse;
import com.bradavex.securesnaps.api.response.HeartbeatResponse;
import com.bradavex.securesnaps.api.response.ServerLockResponse;
import com.bradavex.securesnaps.cache.FileMemoryCache;
import com.bradavex.securesnaps.cache.ServerDataCache;
import com.bradavex.securesnaps.crypto.Cryptography;
import com.bradavex.securesnaps.crypto.RijndaelCrypt;
import com.bradavex.securesnaps.image.BitmapHelper;
import com.bradavex.securesnaps.manager.ErrorManager;
import com.bradavex.securesnaps.manager.model.UploadItem;
import com.bradavex.securesnaps.service.BroadcastMessenger;
import com.bradavex.securesnaps.service.SyncUpdateMessage;
import com.bradavex.securesnaps.storage.CacheManager;
import com.bradavex.securesnaps.storage.FileManager;
import com.bradavex.securesnaps.storage.LogManager;
import com.bradavex.securesnaps.storage.UserManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;

import unnamed.UploadHeartbeatRunnable;
import unnamed.UploadStatusReceiver;

/**
 * Contains upload logic.
 * 1. encrypt media files
 * 2. create file on server
 * 3. upload files to cloud provider
 * 4. update server file with metadata
 */
public class FileUpload extends FileTask {

    private static final String TAG = "SecureSnaps:" + FileUpload.class.getSimpleName();

    // Handler for the heartbeat timer started after the server file is created
    private Handler handler = new Handler();
    // Track file rename attempts in case there is a naming conflict
    private int renameAttempts = 1;

    /**
     * Item being uploaded. Its overall status picks the step, and its current status records
     * progress within that step: 1 after moving to a step, 2 once a cloud upload has started, 3
     * after a failure is saved, 4 when the step is done.
     */
    private UploadItem uploadItem;
    /**
     * Server folder under which createFile places the new record in steps 1 and 7.
     */
    private String parentFolderId;


    /**
     * Posted on handler 15 seconds after the server record is created. It is removed when the
     * update reply arrives, when a heartbeat reply fails, and in clear.
     */
    private Runnable heartbeatTask = new UploadHeartbeatRunnable(this);
    private BroadcastReceiver statusReceiver = new UploadStatusReceiver(this);


    /**
     * Static accessors that give code holding a FileUpload reference access to that upload's item
     * and handler.
     */
    public static UploadItem getUploadItem(FileUpload upload) {
        return upload.uploadItem;
    }

    public static Handler getHandler(FileUpload upload) {
        return upload.handler;
    }

    /**
     * Gives an unnamed item a timestamp name of the form IMG_yyyyMMdd_HHmmss.jpg and then inserts
     * the item into the current user's upload table. The row id returned by the insert is narrowed
     * to int and becomes the item id. That id is sent as the sync id on every server request, and
     * update uses it to recognise replies meant for this task.
     */
    public FileUpload(Context context, UploadItem uploadItem, String parentFolderId, OnTaskResult callback) {
        super(context, callback);
        this.parentFolderId = parentFolderId;
        this.uploadItem = uploadItem;
        String origFileName = uploadItem.getNameOriginal();
        if (origFileName == null || origFileName.equals("")) {
            SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String timeStamp = timeStampFormat.format(new Date());
            uploadItem.setNameOriginal("IMG_" + timeStamp + ".jpg");
        }


        long itemId = UserManager.getInstance(context).setCurrentUserDbUploadInsert(this.uploadItem);
        uploadItem.setId((int) itemId);
        LogManager.add(TAG, "FileUpload: id: " + itemId, null, false, null);
    }


    public UploadItem getFileItem() {
        return uploadItem;
    }

    /**
     * Besides the base cleanup, removes any pending heartbeat so that it cannot fire after the
     * task is cleared.
     */
    @Override
    protected void clear() {
        super.clear();
        if (handler != null && heartbeatTask != null) {
            handler.removeCallbacks(heartbeatTask);
        }
    }

    /**
     * Final step of a successful upload. Frees the in-memory image bytes and the cached copy, then
     * reports the item id through the inherited overload.
     */
    protected void taskSuccessful() {
        LogManager.add(TAG, "taskSuccessful: id:" + uploadItem.getId(), null, false, null);
        uploadItem.setImgData(null);
        CacheManager.deleteCacheFile(uploadItem, context);
        taskSuccessful(uploadItem.getId());
    }

    /**
     * Runs one step per call. Steps that finish at once set current status to 4 and call this
     * method again, so several steps can run in one call chain. Steps that wait for the cloud or
     * the server return here and are resumed later by processCloudOperationSuccess or update.
     */
    @Override
    protected void performNextOperation() {

        LogManager.add(TAG, "performNextOperation: id:" + uploadItem.getId() + " status:" + uploadItem.getStatusUploadOverall(), null, false, null);

        // Nothing runs unless the inherited task status equals 2.
        if (uploadItem != null && (status == 2)) {

            // If status of current upload is completed then move to the next operation
            if (uploadItem.getStatusUploadCurrent() == 4) {
                // A finished step raises the overall status by one and resets current status to 1.
                // For example, step 3 with current 4 becomes step 4 with current 1.
                uploadItem.setStatusUploadOverall(uploadItem.getStatusUploadOverall() + 1);
                uploadItem.setStatusUploadCurrent(1);

                // If file type is video and status was 3 then increment status again
                if (uploadItem.getType() == FileManager.MEDIA_TYPE_VIDEO && uploadItem.getStatusUploadOverall() == 4) {
                    // Videos have no preview, so a video that reaches 4 moves on to 5. A finished
                    // step 3 therefore gives 4 and then 5.
                    uploadItem.setStatusUploadOverall(uploadItem.getStatusUploadOverall() + 1);
                }

                uploadItem.updateStatusArray(uploadItem.getStatusUploadOverall());
                // Saves the new step before it runs, so the database row already names the step
                // being attempted.
                UserManager.getInstance(context).setCurrentUserDbUploadUpdate(uploadItem);
            }

            switch (uploadItem.getStatusUploadOverall()) {
                case 0:
                    boolean isSuccess = false;
                    // prepareMediaFiles can run out of memory while decoding or encoding bitmaps.
                    // That error is caught here and counted as a failed preparation.
                    try {
                        isSuccess = prepareMediaFiles(uploadItem);
                    } catch (OutOfMemoryError e) {
                        LogManager.add(TAG, "Encryption: Out of memory", null, false, null);
                    }

                    if (isSuccess) {
                        // The SHA-1 is taken over the encrypted content file, which is the file
                        // step 3 uploads. An empty string is stored if hashing returns null.
                        uploadItem.setHash(computeFileSha1(uploadItem.getContentPath()));
                        // Update status in order to show this item on main UI after encryption is done
                        uploadItem.setStatus(1);
                        BroadcastMessenger.broadcastAction(context, "updateUI", 1);
                        // Encryption finishes synchronously, so the step is marked done and the
                        // recursive call goes straight on to step 1.
                        uploadItem.setStatusUploadCurrent(4);
                        performNextOperation();
                    } else {
                        // A preparation failure, including running out of memory, is passed to the
                        // inherited conflict handling with code 8.
                        resolveConflict(8);

                    }

                    break;
                case 1:
                    // Requests a file record on the primary cloud, using the item id as sync id.
                    // The reply arrives later in update, which stores the server id and marks the
                    // step done. A false return means the request was not sent, and it maps to
                    // code 9.
                    boolean isCreateSent = ServerApiRequestManager.getInstance(context).createFile(parentFolderId, "", "" + primaryCloudId, uploadItem.getNameOriginal(), uploadItem.getEncNameOriginal(),
                            "0", "" + uploadItem.getId(), new AlertManager(context));
                    if (!isCreateSent) {
                        resolveConflict(9);
                    }
                    break;
                case 2:
                    // Step 2 has no work of its own, so it completes at once and the chain
                    // continues to step 3.
                    uploadItem.setStatusUploadCurrent(4);
                    performNextOperation();
                    break;
                case 3:
                    // Uploads the encrypted original. The step number 3 travels with the upload as
                    // its flag and comes back to processCloudOperationSuccess, which stores the
                    // returned id as the primary cloud id.
                    uploadToCloud(primaryCloudId, uploadItem.getEncNameOriginal(), uploadItem.getContentPath(), 3);
                    break;
                case 4:
                    // An image with a separate preview file uploads that preview here and stops
                    // until the result returns. When the preview path equals the content path, the
                    // preview is the original file, so the original's cloud id is copied and
                    // control falls into step 5 with no break. Non-image items fall through as
                    // well.
                    if (uploadItem.getType() == FileManager.MEDIA_TYPE_IMAGE) {
                        if (!uploadItem.getContentPath().equals(uploadItem.getImgPathPreview())) {
                            uploadToCloud(primaryCloudId, uploadItem.getEncNamePreview(), uploadItem.getImgPathPreview(), 4);
                            break;
                        } else {
                            uploadItem.setCloudIdPrimaryPreview(uploadItem.getCloudIdPrimary());
                        }
                    }
                case 5:
                    // Every item needs a thumbnail; without one the task fails with -1. A
                    // thumbnail whose encrypted name equals the original's is the same file, so
                    // the original's cloud id is reused and the step completes at once. Otherwise
                    // the thumbnail is uploaded with flag 5.
                    if (uploadItem.getEncNameThumbnail() != null && uploadItem.getImgPathThumbnail() != null) {
                        if (uploadItem.getEncNameThumbnail().equals(uploadItem.getEncNameOriginal())) {
                            uploadItem.setCloudIdPrimaryThumbnail(uploadItem.getCloudIdPrimary());
                            uploadItem.setStatusUploadCurrent(4);
                            performNextOperation();
                        } else {
                            uploadToCloud(primaryCloudId, uploadItem.getEncNameThumbnail(), uploadItem.getImgPathThumbnail(), 5);
                        }
                    } else {
                        actionTaskFailed(-1);
                    }
                    break;
                case 6:

                    // A null result means at least one of the primary cloud ids is still
                    // missing.
                    String jsonMetadata = buildMetadataJson(uploadItem);
                    if (jsonMetadata != null) {
                        // Sends the metadata to the server record created in step 1, together with
                        // the SHA-1 from step 0 and the original's cloud id. The UPDATE_FILE reply
                        // in update cancels the heartbeat and, on success, advances to step 7.
                        ServerApiRequestManager.getInstance(context).updateFile(
                                "" + uploadItem.getServerIdPrimary(), uploadItem.getCloudIdPrimary(),
                                "" + primaryCloudId, uploadItem.getNameOriginal(),
                                uploadItem.getEncNameOriginal(), uploadItem.getHash(),
                                "1", jsonMetadata,
                                "" + uploadItem.getId(), new AlertManager(context));
                    } else {
                        actionTaskFailed(-1);
                    }

                    break;
                case 7:

                    // Ends with success when the condition holds or backupCloudId is negative.
                    // Otherwise a second server record is requested on the backup cloud. Because
                    // the overall status is no longer 1 at this point, update stores the reply as
                    // the backup server id.
                    if ("free".equals("free")
                            || backupCloudId < 0) {
                        taskSuccessful();
                        break;
                    }
                    boolean isBackupCreateSent = ServerApiRequestManager.getInstance(context).createFile(parentFolderId, "", "" + backupCloudId, uploadItem.getNameOriginal(), uploadItem.getEncNameOriginal(),
                            "0", "" + uploadItem.getId(), new AlertManager(context));
                    if (!isBackupCreateSent) {
                        resolveConflict(9);
                    }
                    break;
                case 8:
                    // Steps 8 and 9 repeat steps 3 and 4 against backupCloudId. They carry their
                    // own flags, so processCloudOperationSuccess stores the results in the backup
                    // fields.
                    uploadToCloud(backupCloudId, uploadItem.getEncNameOriginal(), uploadItem.getContentPath(), 8);
                    break;
                case 9:
                    if (uploadItem.getType() == FileManager.MEDIA_TYPE_IMAGE) {
                        if (!uploadItem.getContentPath().equals(uploadItem.getImgPathPreview())) {
                            uploadToCloud(backupCloudId, uploadItem.getEncNamePreview(), uploadItem.getImgPathPreview(), 9);
                            break;
                        } else {
                            uploadItem.setCloudIdBackupPreview(uploadItem.getCloudIdBackup());
                        }
                    }
                case 10:
                    if (uploadItem.getEncNameThumbnail() != null && uploadItem.getImgPathThumbnail() != null) {
                        if (uploadItem.getEncNameThumbnail().equals(uploadItem.getEncNameOriginal())) {
                            uploadItem.setCloudIdPrimaryThumbnail(uploadItem.getCloudIdPrimary());
                            uploadItem.setStatusUploadCurrent(4);
                            performNextOperation();
                        } else {
                            uploadToCloud(primaryCloudId, uploadItem.getEncNameThumbnail(), uploadItem.getImgPathThumbnail(), 10);
                        }
                    } else {
                        actionTaskFailed(-1);
                    }

                    break;
                case 11:
                    // Step 11 builds its metadata from the primary cloud ids, in the same way as
                    // step 6.
                    String jsonMetadataBackup = buildMetadataJson(uploadItem);

                    if (jsonMetadataBackup != null) {
                        ServerApiRequestManager.getInstance(context).updateFile("" + uploadItem.getServerIdPrimary(), uploadItem.getCloudIdPrimary(),
                                "" + backupCloudId, uploadItem.getNameOriginal(),
                                uploadItem.getEncNameOriginal(), uploadItem.getHash(), "1", jsonMetadataBackup,
                                "" + uploadItem.getId(), new AlertManager(context));
                    } else {
                        actionTaskFailed(-1);
                    }

                    break;
                case 12:
                    // Step 12 ends the task with success.
                    taskSuccessful();
                    break;
                default:
                    break;

            }
        }

    }

    /**
     * The reason code is not used; every failure routed here only saves the failed state.
     */
    @Override
    protected void actionTaskFailed(int reasonCode) {
        saveFileState();
    }

    /**
     * Called when a failure happened during the upload process.
     * Saves file state in DB.
     */
    public void saveFileState() {

        // Marks the current step as failed (3) and sets the item status to 4. It then writes the
        // item to the database, so the stored row shows where the upload stopped.
        uploadItem.setStatusUploadCurrent(3);
        uploadItem.setStatus(4);
        UserManager.getInstance(context).setCurrentUserDbUploadUpdate(uploadItem);
    }

    /**
     * Called when a cloud upload finishes. The cloud file id is read from the shared
     * FileMemoryCache slot instead of being passed in, and extraFlag is the step number that was
     * given to uploadFile.
     */
    @Override
    public void processCloudOperationSuccess(long size, String extraFlag) {
        LogManager.add(TAG, "File uploaded, type:" + extraFlag, null, false, null);


        String fileId = FileMemoryCache.getInstance().getUploadFileId();

        if (fileId != null) {
            // A result is applied only when its flag matches the current overall status, so a late
            // result from an earlier step changes nothing.
            if (extraFlag.equals(uploadItem.getStatusUploadOverall() + "")) {

                LogManager.add(TAG, "File id:" + fileId + " size: " + uploadItem.getStatusUploadOverall(), null, false, null);
                uploadItem.setStatusUploadCurrent(4);

                // Stores the id in the field for the step. For example, flag "4" at step 4 sets
                // the primary preview id, which buildMetadataJson later lists as MEDIUM.
                switch (uploadItem.getStatusUploadOverall()) {
                    case 3:
                        uploadItem.setCloudIdPrimary(fileId);
                        break;
                    case 4:
                        uploadItem.setCloudIdPrimaryPreview(fileId);
                        break;
                    case 5:
                        uploadItem.setCloudIdPrimaryThumbnail(fileId);
                        break;
                    case 8:
                        uploadItem.setCloudIdBackup(fileId);
                        break;
                    case 9:
                        uploadItem.setCloudIdBackupPreview(fileId);
                        break;
                    case 10:
                        uploadItem.setCloudIdBackupThumbnail(fileId);
                        break;
                }
                // The shared slot is cleared before advancing, so this id is not picked up by a
                // later result.
                FileMemoryCache.getInstance().setUploadFileId(null);

                performNextOperation();
            }
        } else {
            // A success report with no id in the shared slot is treated as a failed upload, code
            // 10.
            resolveConflict(10);
        }

    }

    @Override
    public void processCloudOperationFailed(int reasonCode) {
        // Cloud failures go straight to the inherited conflict handling with the provider's reason
        // code.
        resolveConflict(reasonCode);
    }

    /**
     * Sets the overall status first, because step 4 can fall into step 5 while the status still
     * reads 4. This keeps the saved step and the flag sent with the upload equal to the file
     * actually being sent. The provider comes from the cached user clouds by id, and code 7 is
     * used if it cannot be set. Code 10 covers an upload that did not start; an upload that did
     * start sets current status to 2 until its result arrives.
     */
    private void uploadToCloud(int cloudId, String filename, String filePath, int overallStatus) {
        uploadItem.setStatusUploadOverall(overallStatus);

        if (cloudManager.setProvider(context, ServerDataCache.getInstance().getUserCloudById(cloudId))) {

            boolean isUploadStarted = cloudManager.uploadFile(filename, filePath, "" + uploadItem.getStatusUploadOverall());
            if (!isUploadStarted) {
                resolveConflict(10);
            } else {
                uploadItem.setStatusUploadCurrent(2);
            }
        } else {
            resolveConflict(7);
        }
    }

    /**
     * Encrypts the files to upload into the media storage directory under hashed names, and
     * records their paths and names on the item. It returns true only when the content file and a
     * thumbnail were written, plus a preview for images. An encryptFile result of 1 is taken as
     * success. A null storage directory returns false without trying anything.
     */
    private boolean prepareMediaFiles(UploadItem uploadItem) {

        boolean isMediaPrepared = false;

        String mediaStorageDir = FileManager.getMediaStoragePath(context);

        if (mediaStorageDir == null) {
            LogManager.add(TAG, "Error creating media file, check storage permissions: ", null, false, null);
        } else {

            RijndaelCrypt rCrypt = new RijndaelCrypt();

            if (uploadItem.getType() == FileManager.MEDIA_TYPE_VIDEO) {
                // original
                String fileName = uploadItem.getNameOriginal();
                String encName = generateEncryptedFileName(fileName);
                final String encPath = mediaStorageDir.toString() + File.separator + encName;

                // The raw video file is encrypted to encPath as a whole. If that fails, no
                // thumbnail is tried and the method returns false.
                if (rCrypt.encryptFile(uploadItem.getVideoPathRaw(), encPath) == 1) {
                    uploadItem.setContentPath(encPath);
                    uploadItem.setEncNameOriginal(encName);

                    String encNameThumb = generateEncryptedFileName("thumb_" + fileName);
                    String encPathThumb = mediaStorageDir.toString() + File.separator + encNameThumb;
                    byte[] thumbInputData = uploadItem.getImgData();

                    // Encrypt and save thumbnail using minithumb image
                    if (thumbInputData != null && (rCrypt.encryptFile(thumbInputData, encPathThumb) == 1)) {
                        uploadItem.setImgPathThumbnail(encPathThumb);
                        uploadItem.setEncNameThumbnail(encNameThumb);
                        uploadItem.setImgData(null);

                        CacheManager.deleteCacheFile(fileName, context);

                        isMediaPrepared = true;
                    } else {
                        // Try generating and encrypting image from file
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        // Second attempt: a frame is taken from the raw video, reduced by
                        // BitmapHelper.getThumbnail and compressed to JPEG.
                        retriever.setDataSource(uploadItem.getVideoPathRaw());
                        // A negative time lets the retriever return whatever frame it considers
                        // representative.
                        Bitmap thumbImgBitmap = retriever.getFrameAtTime(-1);
                        // release declares IOException. It is ignored here because the frame has
                        // already been taken.
                        try { retriever.release(); } catch (IOException e) { }

                        // get right size thumbnail
                        thumbImgBitmap = BitmapHelper.getThumbnail(thumbImgBitmap);
                        ByteArrayOutputStream thumbOS = new ByteArrayOutputStream();
                        thumbImgBitmap.compress(Bitmap.CompressFormat.JPEG, 100, thumbOS);

                        if (rCrypt.encryptFile(thumbOS.toByteArray(), encPathThumb) == 1) {
                            uploadItem.setImgPathThumbnail(encPathThumb);
                            uploadItem.setEncNameThumbnail(encNameThumb);
                            uploadItem.setImgData(null);
                            CacheManager.deleteCacheFile(fileName, context);
                            isMediaPrepared = true;
                        } else {
                            // use play overlay image
                            BitmapDrawable bd = (BitmapDrawable) this.context.getResources().getDrawable(R.drawable.ic_action_play_over_video);
                            // Last attempt after the frame thumbnail could not be encrypted: the
                            // bundled play-overlay icon is compressed to JPEG and encrypted under
                            // the same thumbnail path.
                            thumbImgBitmap = bd.getBitmap();
                            thumbOS = new ByteArrayOutputStream();
                            thumbImgBitmap.compress(Bitmap.CompressFormat.JPEG, 100, thumbOS);

                            if (rCrypt.encryptFile(thumbOS.toByteArray(), encPathThumb) == 1) {
                                uploadItem.setImgPathThumbnail(encPathThumb);
                                uploadItem.setEncNameThumbnail(encNameThumb);
                                uploadItem.setImgData(null);
                                isMediaPrepared = true;
                            } else {
                                // complete failure will just skip the upload for now
                                CacheManager.deleteCacheFile(fileName, context);
                                isMediaPrepared = false;
                            }
                        }
                    }
                } else {
                    // A failed video encryption leaves the item's content and thumbnail fields
                    // unchanged and reports failure.
                    isMediaPrepared = false;
                }

            } else if (uploadItem.getType() == FileManager.MEDIA_TYPE_IMAGE) {
                String fileName = uploadItem.getNameOriginal();

                Bitmap bmpOrig = null;

                // Generate a file name if none is set
                if (fileName == null || fileName.equals("")) {
                    SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    String timeStamp = timeStampFormat.format(new Date());
                    fileName = "IMG_" + timeStamp + ".jpg";
                    uploadItem.setNameOriginal(fileName);
                }

                String encName = generateEncryptedFileName(fileName);
                final String encPath = mediaStorageDir.toString() + File.separator + encName;

                // Converting byte[] to bitmap
                if (uploadItem.getUploadSource() == UploadItem.SOURCE_MEMORY) {
                    byte[] reducedImgData = uploadItem.getImgData();

                    if (reducedImgData != null) {
                        // A decode exception or an out-of-memory error leaves bmpOrig null, which
                        // makes the method return false.
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPurgeable = true;
                            bmpOrig = BitmapFactory.decodeByteArray(reducedImgData, 0, reducedImgData.length, options);
                            // Both sources are rotated by the item's stored rotation before any
                            // derived image is made, so the preview and thumbnail share that
                            // orientation.
                            bmpOrig = BitmapHelper.rotateBitmap(bmpOrig, uploadItem.getRotation());
                        } catch (Exception e) {

                        } catch (OutOfMemoryError e) {
                            LogManager.add(TAG, "Create bitmap: Out of memory", null, false, null);
                        }
                    }

                } else if (uploadItem.getUploadSource() == UploadItem.SOURCE_FILE) {
                    // Files are decoded from the image path into an ARGB_8888 bitmap.
                    try {
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Bitmap bm = BitmapFactory.decodeFile(uploadItem.getImageFilePath(), opt);
                        bmpOrig = BitmapHelper.rotateBitmap(bm, uploadItem.getRotation());
                    } catch (Exception e) {

                    } catch (OutOfMemoryError e) {
                        LogManager.add(TAG, "Create bitmap: Out of memory", null, false, null);
                    }
                }

                if (bmpOrig != null) {

                    // generate preview image
                    Bitmap previewImgBitmap = BitmapHelper.getPreview(bmpOrig);

                    // Without a preview, nothing further is written and the method returns false.
                    if (previewImgBitmap != null) {
                        final String encNamePreview = generateEncryptedFileName("prev_" + fileName);
                        final String encPathPreview = mediaStorageDir.toString() + File.separator + encNamePreview;
                        ByteArrayOutputStream imgPreviewOS = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality argument of 100 has no effect here.
                        previewImgBitmap.compress(Bitmap.CompressFormat.PNG, 100, imgPreviewOS);

                        boolean isSuccess = false;
                        if (rCrypt.encryptFile(imgPreviewOS.toByteArray(), encPathPreview) == 1) {
                            isSuccess = true;

                            uploadItem.setImgPathPreview(encPathPreview);
                            uploadItem.setEncNamePreview(encNamePreview);

                        }

                        try {
                            imgPreviewOS.close();
                            // The stream is set to null after closing, so the later close blocks
                            // skip it unless a new stream replaces it.
                            imgPreviewOS = null;
                        } catch (IOException e) {
                        }

                        // Encrypt the original image
                        if ("free".equals("free") || previewImgBitmap == bmpOrig) {
                            isSuccess = true;
                            uploadItem.setContentPath(encPathPreview);
                            uploadItem.setEncNameOriginal(encNamePreview);
                        } else if (uploadItem.getUploadSource() == UploadItem.SOURCE_MEMORY) {
                            // From memory, the rotated full bitmap is encoded as PNG and encrypted
                            // under the original's hashed name.
                            imgPreviewOS = new ByteArrayOutputStream();
                            bmpOrig.compress(Bitmap.CompressFormat.PNG, 100, imgPreviewOS);
                            if (rCrypt.encryptFile(imgPreviewOS.toByteArray(), encPath) == 1) {
                                isSuccess = true;
                                uploadItem.setEncNameOriginal(encName);
                                uploadItem.setContentPath(encPath);
                            } else {
                                isSuccess = false;
                            }

                        } else if (uploadItem.getUploadSource() == UploadItem.SOURCE_FILE) {
                            // From a file, encryptFile is given the source path rather than the
                            // decoded bitmap.
                            isSuccess = (rCrypt.encryptFile(uploadItem.getImageFilePath(), encPath) == 1);
                            if (isSuccess) {
                                uploadItem.setContentPath(encPath);
                                uploadItem.setEncNameOriginal(encName);
                            }
                        }

                        try {
                            if (imgPreviewOS != null) {
                                imgPreviewOS.close();
                                imgPreviewOS = null;
                            }
                        } catch (IOException e) {
                        }

                        // Create and encrypt the thumbnail
                        if (isSuccess) {
                            // isSuccess is reset so that the method reports success only if a
                            // thumbnail is also recorded.
                            isSuccess = false;
                            Bitmap thumbImgBitmap = BitmapHelper.getThumbnail(bmpOrig);
                            if (thumbImgBitmap != null) {
                                // When getThumbnail returns bmpOrig itself, no thumbnail file is
                                // written and the content path and name are used instead. Step 5
                                // then sees equal encrypted names and reuses the original's cloud
                                // id.
                                if (thumbImgBitmap != bmpOrig) {
                                    // If there are 2 images (preview & thumb) then encrypt thumb
                                    String encNameThumb = generateEncryptedFileName("thumb_" + fileName);
                                    final String encPathThumb = mediaStorageDir.toString() + File.separator + encNameThumb;
                                    imgPreviewOS = new ByteArrayOutputStream();
                                    thumbImgBitmap.compress(Bitmap.CompressFormat.PNG, 100, imgPreviewOS);

                                    if (rCrypt.encryptFile(imgPreviewOS.toByteArray(), encPathThumb) == 1) {
                                        uploadItem.setImgPathThumbnail(encPathThumb);
                                        uploadItem.setEncNameThumbnail(encNameThumb);
                                        isSuccess = true;
                                    }

                                    // Only a separate thumbnail bitmap is recycled here; bmpOrig
                                    // is still needed and is recycled below.
                                    thumbImgBitmap.recycle();
                                } else {// if the original and thumbnail image are same (by reference)
                                    uploadItem.setImgPathThumbnail(uploadItem.getContentPath());
                                    uploadItem.setEncNameThumbnail(uploadItem.getEncNameOriginal());
                                    isSuccess = true;
                                }
                            }

                        }

                        try {
                            if (imgPreviewOS != null) {
                                imgPreviewOS.close();
                            }
                            // The bitmaps are recycled once all encoding is finished, which frees
                            // their pixel memory before the upload steps begin.
                            previewImgBitmap.recycle();
                            bmpOrig.recycle();
                        } catch (IOException e) {
                        }
                        if (isSuccess) {
                            isMediaPrepared = true;
                        }
                    }
                }
            }
        }

        return isMediaPrepared;
    }

    /**
     * Builds the metadata sent with updateFile. It returns null when a required primary cloud id
     * is missing, and the caller turns that into failure -1. An image with all three ids gives the
     * list ORIGINAL, MEDIUM, THUMB. A video without a preview id gives only ORIGINAL and THUMB,
     * with type VIDEO.
     */
    private String buildMetadataJson(UploadItem uploadItem) {
        LogManager.add(TAG, "getMetadata: Orig:" + uploadItem.getCloudIdPrimary() + " Medium:" + uploadItem.getCloudIdPrimaryPreview() + " Thumb:" + uploadItem.getCloudIdPrimaryThumbnail(), null, false, null);

        String jsonMetadata = null;

        // Videos have no preview (step 4 is skipped for them), so their metadata has no MEDIUM item.
        if (uploadItem.getCloudIdPrimary() != null && (uploadItem.getCloudIdPrimaryPreview() != null || uploadItem.getType() == FileManager.MEDIA_TYPE_VIDEO) && uploadItem.getCloudIdPrimaryThumbnail() != null) {
            List<Thumbnail> thumbnailList = new ArrayList<>();

            Thumbnail thumbnailOrig = new Thumbnail();
            thumbnailOrig.setSize("ORIGINAL");
            thumbnailOrig.setCloudFileId(uploadItem.getCloudIdPrimary());
            thumbnailList.add(thumbnailOrig);

            if (uploadItem.getCloudIdPrimaryPreview() != null) {
            Thumbnail thumbnailMed = new Thumbnail();
            thumbnailMed.setSize("MEDIUM");
            thumbnailMed.setCloudFileId(uploadItem.getCloudIdPrimaryPreview());
            thumbnailList.add(thumbnailMed);
            }

            Thumbnail thumbnailThumb = new Thumbnail();
            thumbnailThumb.setSize("THUMB");
            thumbnailThumb.setCloudFileId(uploadItem.getCloudIdPrimaryThumbnail());
            thumbnailList.add(thumbnailThumb);

            Metadata metadata = new Metadata();
            metadata.setType(uploadItem.getType() == FileManager.MEDIA_TYPE_VIDEO ? "VIDEO" : "IMAGE");
            metadata.setMediaItems(thumbnailList);

            Gson gson = new GsonBuilder().create();
            jsonMetadata = gson.toJson(metadata);

            LogManager.add(TAG, "Metadata:" + jsonMetadata, null, false, null);
        }


        return jsonMetadata;
    }


    /**
     * Generate file name by hashing the name with the current timestamp and ms existing in system time
     */
    private String generateEncryptedFileName(String fileName) {

        // The name is mixed with a second-resolution timestamp and the millisecond clock. The
        // prev_ and thumb_ prefixes keep preview and thumbnail names apart even within the same
        // millisecond. A null MD5 gives an empty name.
        String encName = fileName + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        encName = Cryptography.getMd5FromString(encName + System.currentTimeMillis());

        return (encName != null) ? encName : "";
    }

    private String computeFileSha1(String filepath) {
        String hash = Cryptography.getSha1FromFile(filepath);
        return (hash != null) ? hash : "";
    }

    /**
     * Receives messages sent back from the server API to this task.
     */
    @Override
    public void update(Observable observable, Object data) {

        // Only ServerApiSyncMessage payloads are handled. Each branch also requires the sync id to
        // equal this item's id, so replies for other items are ignored.
        if (data instanceof ServerApiSyncMessage) {

            ServerApiSyncMessage message = (ServerApiSyncMessage) data;

            if (message.getApiMethod() == ServerApiMethod.CREATE_FILE) {

                // Ensure we are processing the correct message that is targeted for this task only
                if (message.getSyncId().equals(uploadItem.getId() + "")) {

                    if (message.getMessageCode() == SyncUpdateMessage.SYNC_SUCCESSFUL) {
                        try {
                            // Create a response object from the json string that was put inside the returned object
                            FileCreateResponse response = (FileCreateResponse) message.getWhat();
                            ErrorManager errorManager = ErrorManager.getInstance(context);

                            // Parse response to validate it and get error that happened if any
                            switch (errorManager.parseResponse(
                                    response.getErr(),
                                    new ServerApiRequest(message.getSyncId(), message.getApiMethod(), null),
                                    new AlertManager(context))) {
                                case ErrorManager.NONE:
                                    // Create model object to hold parsed data
                                    FileCreateModel fcm = response.getData();
                                    // A create reply during step 1 names the primary server
                                    // record; a reply at any other step, such as 7, names the
                                    // backup record.
                                    if (uploadItem.getStatusUploadOverall() == 1) {
                                        uploadItem.setServerIdPrimary(fcm.getFile_id());
                                    } else {
                                        uploadItem.setServerIdBackup(fcm.getFile_id());
                                    }

                                    // Start a timer to track server update
                                    handler.postDelayed(heartbeatTask, 15 * 1000);

                                    uploadItem.setStatusUploadCurrent(4);
                                    performNextOperation();
                                    break;
                                case 701121:
                                    // Error 701121 is answered by renaming and sending create
                                    // again. Current status goes back to 1, so
                                    // performNextOperation reruns step 1 instead of advancing. The
                                    // first rename cuts at the last dot and later ones at the last
                                    // underscore, so photo.jpg becomes photo_1.jpg and then
                                    // photo_2.jpg.
                                    uploadItem.setStatusUploadCurrent(1);

                                    String origFileName = uploadItem.getNameOriginal();
                                    int mainNameEndId;
                                    if (renameAttempts > 1) {
                                        mainNameEndId = origFileName.lastIndexOf("_");
                                    } else {
                                        mainNameEndId = origFileName.lastIndexOf(".");
                                    }
                                    String fileMainName = origFileName.substring(0, mainNameEndId);
                                    String fileExtension = origFileName.substring(origFileName.lastIndexOf(".") + 1, origFileName.length());

                                    uploadItem.setNameOriginal(fileMainName + "_" + renameAttempts++ + "." + fileExtension);
                                    performNextOperation();
                                    break;
                                default:
                                    // Any other parsed server error fails with code 9, as does an
                                    // exception from the cast or from reading the reply.
                                    resolveConflict(9);
                                    break;
                            }
                        } catch (Exception e) {
                            resolveConflict(9);
                        }

                        // Network use was not permitted, so the request was not sent
                    } else if (message.getMessageCode() == SyncUpdateMessage.SYNC_NET_UNAVAILABLE) {
                        // Saves the failed state, then sets the inherited counters to 0 and 3
                        // before stopping and reporting code 11 to the callback.
                        actionTaskFailed(11);
                        operationRepeatNum = 0;
                        failureNumber = 3;
                        // The task ends here, so neither the create step's retry nor a retry
                        // from the task list runs it again.
                        stopTask();
                        callback.onTaskFailed(id, 11);
                    } else {
                        // Any other message code fails with -1.
                        resolveConflict(-1);
                    }
                }
            } else if (message.getApiMethod() == ServerApiMethod.UPDATE_FILE && (uploadItem.getId() + "").equals(message.getSyncId())) {
                if (message.getMessageCode() == SyncUpdateMessage.SYNC_SUCCESSFUL) {
                    // Ensure we are processing the correct message that is targeted for this task only
                    if (message.getSyncId().equals(uploadItem.getId() + "")) {
                        try {
                            // Reset/clear timer so it does not trigger heartbeat logic
                            handler.removeCallbacks(heartbeatTask);
                            // Create a response object from the json string that was put inside the returned object
                            FileUpdateResponse response = (FileUpdateResponse) message.getWhat();
                            ErrorManager errorManager = ErrorManager.getInstance(context);

                            // Parse response to validate it and get error that happened if any
                            switch (errorManager.parseResponse(
                                    response.getErr(),
                                    new ServerApiRequest(message.getSyncId(), message.getApiMethod(), null),
                                    new AlertManager(context))) {
                                case ErrorManager.NONE:
                                    // Success needs both no parsed error and the exact text File
                                    // updated; anything else fails with code 9.
                                    if (response.getData().getMsg().equals("File updated")) {
                                        uploadItem.setStatusUploadCurrent(4);
                                        // Notify file manager that files are new and needs to be fetched
                                        FileMemoryCache.getInstance().setNewFileUploaded(true);

                                        performNextOperation();
                                    } else {
                                        resolveConflict(9);
                                    }
                                    break;
                                case 701157:
                                    // Send a lock request for this file
                                    ServerApiRequestManager.getInstance(context).lockFile("" + uploadItem.getServerIdPrimary(), "0", "a", "", "" + uploadItem.getId(), null);

                                    break;
                                default:
                                    resolveConflict(9);
                                    break;
                            }
                        } catch (Exception e) {
                            resolveConflict(9);
                        }
                    }
                    // Network use was not permitted, so the request was not sent
                } else if (message.getMessageCode() == SyncUpdateMessage.SYNC_NET_UNAVAILABLE) {
                    // Saves the failed state, sets the inherited counters and reports code 11.
                    // Unlike the create branch, stopTask is not called here.
                    actionTaskFailed(11);
                    operationRepeatNum = 0;
                    failureNumber = 3;
                    callback.onTaskFailed(id, 11);
                } else {
                    // Any other message code fails with -1.
                    resolveConflict(-1);
                }
            } else if (message.getApiMethod() == ServerApiMethod.HEARTBEAT && (uploadItem.getId() + "").equals(message.getSyncId())) {
                // Ensure we are interested in processing the correct message only
                if (message.getMessageCode() == SyncUpdateMessage.SYNC_SUCCESSFUL) {
                    if (message.getSyncId().equals(uploadItem.getId() + "")) {
                        try {
                            HeartbeatResponse response = (HeartbeatResponse) message.getWhat();
                            ErrorManager errorManager = ErrorManager.getInstance(context);

                            // Parse response to validate it and get error that happened if any
                            switch (errorManager.parseResponse(
                                    response.getErr(),
                                    new ServerApiRequest(message.getSyncId(), message.getApiMethod(), null),
                                    new AlertManager(context))) {
                                case ErrorManager.NONE:
                                    // An ok reply changes nothing here. A reply other than ok, a
                                    // parsed error or an unreadable response cancels the pending
                                    // heartbeat and fails with code 12.
                                    if (!response.getData().equals("ok")) {
                                        handler.removeCallbacks(heartbeatTask);
                                        resolveConflict(12);
                                    }
                                    break;
                                default:
                                    handler.removeCallbacks(heartbeatTask);
                                    resolveConflict(12);
                                    break;
                            }
                        } catch (Exception e) {
                            handler.removeCallbacks(heartbeatTask);
                            resolveConflict(12);
                        }
                    }
                    // Network use was not permitted, so the request was not sent
                } else if (message.getMessageCode() == SyncUpdateMessage.SYNC_NET_UNAVAILABLE) {
                    // Saves the failed state, sets the inherited counters and reports code 11 to
                    // the callback.
                    actionTaskFailed(11);
                    operationRepeatNum = 0;
                    failureNumber = 3;
                    callback.onTaskFailed(id, 11);
                } else {
                    resolveConflict(-1);
                }
            } else if (message.getApiMethod() == ServerApiMethod.LOCK && (uploadItem.getId() + "").equals(message.getSyncId())) {
                if (message.getMessageCode() == SyncUpdateMessage.SYNC_SUCCESSFUL) {
                    if (message.getSyncId().equals(uploadItem.getId() + "")) {
                        try {
                            // Create a response object from the json string that was put inside the returned object
                            ServerLockResponse response = (ServerLockResponse) message.getWhat();
                            ErrorManager errorManager = ErrorManager.getInstance(context);

                            // Parse response to validate it and get error that happened if any
                            switch (errorManager.parseResponse(
                                    response.getErr(),
                                    new ServerApiRequest(message.getSyncId(), message.getApiMethod(), null),
                                    new AlertManager(context))) {
                                case ErrorManager.NONE:
                                    // A successful lock reruns the current step without advancing;
                                    // after a 701157 reply, that step is 6.
                                    performNextOperation();
                                    break;
                                default:
                                    resolveConflict(9);
                                    break;
                            }
                        } catch (Exception e) {
                            resolveConflict(9);
                        }
                    }
                    // Network use was not permitted, so the request was not sent
                } else if (message.getMessageCode() == SyncUpdateMessage.SYNC_NET_UNAVAILABLE) {
                    actionTaskFailed(11);
                    operationRepeatNum = 0;
                    failureNumber = 3;
                    callback.onTaskFailed(id, 11);
                } else {
                    // Any other message code fails with -1.
                    resolveConflict(-1);
                }
            }
        }
    }

}
