/*
 * Uploads files one at a time from a queue of FileUpload tasks, the uploading flag marking that
 * the head is running. Starts made from uploadFile and onTaskFinished first clear the upload file
 * id in FileMemoryCache. Finished tasks are removed along with their stored upload record, and the
 * next head starts. Failures rotate the head to the back and try the next task until its failure
 * count reaches three, while error code 11 is reported at once.
 */
package com.bradavex.securesnaps.manager.action;

import android.content.Context;

import com.bradavex.securesnaps.cache.FileMemoryCache;
import com.bradavex.securesnaps.manager.model.UploadItem;
import com.bradavex.securesnaps.manager.task.FileUpload;
import com.bradavex.securesnaps.manager.task.FileTask.OnTaskResult;
import com.bradavex.securesnaps.service.BroadcastMessenger;
import com.bradavex.securesnaps.storage.DatabaseManager;
import com.bradavex.securesnaps.storage.LogManager;
import com.bradavex.securesnaps.storage.UserManager;

import java.util.ArrayList;
import java.util.List;

public class ActionUpload extends Action implements OnTaskResult {

    private static final String LOG_TAG = "SecureSnaps:" + ActionUpload.class.getSimpleName();

    private List<FileUpload> uploadTasks = new ArrayList<>();

    private boolean uploading = false;

    public ActionUpload(Context context, OnActionResult callback, int id) {
        super(context, callback, id);
    }

    public void uploadFile(UploadItem uploadItem, String currentParentFolderId) {

        FileUpload uploadTask = new FileUpload(context, uploadItem, currentParentFolderId, this);
        uploadTasks.add(uploadTask);

        // Only an upload added while idle starts here; later ones wait until onTaskFinished or
        // onTaskFailed starts the head.
        if (!uploading) {

            FileMemoryCache.getInstance().setUploadFileId(null);

            uploading = true;
            uploadTask.startTask();
            LogManager.add(LOG_TAG, "uploadFile: New Task: " + uploadTask.getFileItem().getId(), null, false, null);
        }

    }

    /**
     * Removes every queued task for the item except one in status 2, deleting the item's stored
     * upload row once per removed task.
     */
    public void cancelFileTask(UploadItem uploadItem) {

        for (int i = uploadTasks.size() - 1; i >= 0; i--) {

            FileUpload uploadTask = uploadTasks.get(i);

            if (uploadTask.getFileItem().getId() != uploadItem.getId()) {
                continue;
            }

            if (uploadTask.getStatus() == 2) {
                continue;
            }

            uploadTasks.remove(i);

            DatabaseManager.getInstance(context).deleteUploadItem(uploadItem.getId());
        }

    }

    @Override
    public void cancelTasks() {
        // Each task saves its state before it is cleared and removed.
        for (int i = uploadTasks.size() - 1; i >= 0; i--) {

            FileUpload uploadTask = uploadTasks.get(i);
            uploadTask.saveFileState();
            uploadTask.clearTask();
            uploadTasks.remove(i);
        }
    }

    public boolean isTaskListEmpty() {

        return uploadTasks.isEmpty();
    }

    @Override
    public void onTaskFinished(int fileId) {

        if (uploadTasks != null && !uploadTasks.isEmpty()) {
            for (FileUpload upload : uploadTasks) {
                LogManager.add(LOG_TAG, "fileTaskList: " + upload.getFileItem().getId(), null, false, null);
            }
        }

        // The current user's stored upload record for fileId is deleted before the in-memory tasks
        // are removed.
        UserManager.getInstance(context).deleteCurrentUserDbUpload(fileId);

        uploading = false;

        LogManager.add(LOG_TAG, "onTaskFinished: " + fileId, null, false, null);

        for (int i = uploadTasks.size() - 1; i >= 0; i--) {

            FileUpload uploadTask = uploadTasks.get(i);
            if (uploadTask.getFileItem().getId() == fileId) {
                uploadTask.clearTask();
                uploadTasks.remove(i);
                LogManager.add(LOG_TAG, "task removed: "+ fileId, null, false, null);
            }
        }

        if (uploadTasks == null || uploadTasks.isEmpty()) {

            callback.onActionFinished(id);
        }
        else {

            FileMemoryCache.getInstance().setUploadFileId(null);

            uploading = true;
            uploadTasks.get(0).startTask();
            LogManager.add(LOG_TAG, "onTaskFinished: New Task: " + uploadTasks.get(0).getFileItem().getId(), null, false,
                    null);
        }

        if (uploadTasks != null && !uploadTasks.isEmpty()) {
            for (FileUpload upload : uploadTasks) {
                LogManager.add(LOG_TAG, "fileTaskList: " + upload.getFileItem().getId(), null, false, null);
            }
        }

        BroadcastMessenger.broadcastAction(context, "updateUI", 1);
    }

    @Override
    public void onTaskFailed(int fileId, int errorCode) {

        uploading = false;
    
        // Code 11 is reported at once, with no rotation and no task stopped.
        if (errorCode == 11) {

            callback.onActionError(id, errorCode);
        }
        else if (uploadTasks != null && uploadTasks.size() > 1) {

            // The head is taken as the failed task and moved to the back. The failure count
            // checked is the new head's: with [A, B] and A failing, B starts unless its failure
            // number is 3 or more, in which case B is stopped and the error reported.
            uploadTasks.add(uploadTasks.remove(0));

            if (uploadTasks.get(0).getFailureNumber() < 3) {
                uploading = true;
                uploadTasks.get(0).startTask();
                LogManager.add(LOG_TAG, "onTaskFailed: New Task" + uploadTasks.get(0).getFileItem().getId(), null, false, null);
            }
            else {

                uploadTasks.get(0).stopTask();
                callback.onActionError(id, errorCode);
            }
        }
        else {

            // A lone task is stopped but kept in the list before the error is reported.
            if (uploadTasks != null && uploadTasks.size() > 0) {
                uploadTasks.get(0).stopTask();
            }

            callback.onActionError(id, errorCode);
        }

        BroadcastMessenger.broadcastAction(context, "updateUI", 1);
    }

    @Override
    public void onTokenExpired(int id) {
        callback.onCloudTokenExpired(id);
    }

    @Override
    public void onCloudThrottle(int id) {
        callback.onCloudThrottle(id);
    }

    @Override
    public void pauseTasks() {

        for (FileUpload task : uploadTasks) {
            task.pauseTask();
        }
    }

    @Override
    public void resumeTasks() {

        // Only the head is resumed, keeping the one-at-a-time order.
        if (uploadTasks == null || uploadTasks.isEmpty()) {
            return;
        }

        uploadTasks.get(0).resumeTask();
    }
}
