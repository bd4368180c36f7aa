/*
 * Deletes cloud items one at a time. Each request first removes the local cache file and then
 * queues a FileDelete task; only the queue head runs while the deleting flag is set. Task
 * callbacks drop finished entries, rotate failed ones to the back and advance the queue. The
 * action callback hears back once the queue empties or a lone task fails.
 */
package com.bradavex.securesnaps.manager.action;

import android.content.Context;

import com.bradavex.securesnaps.cache.UserMemoryCache;
import com.bradavex.securesnaps.manager.model.CloudItem;
import com.bradavex.securesnaps.manager.task.FileDelete;
import com.bradavex.securesnaps.manager.task.FileTask.OnTaskResult;
import com.bradavex.securesnaps.service.BroadcastMessenger;
import com.bradavex.securesnaps.storage.CacheManager;
import com.bradavex.securesnaps.storage.UserManager;

import java.util.ArrayList;
import java.util.List;

public class ActionDelete extends Action implements OnTaskResult {

    private static final String LOG_TAG = "SecureSnaps:" + ActionDelete.class.getSimpleName();

    private List<FileDelete> deleteTasks = new ArrayList<>();

    private boolean deleting = false;

    public ActionDelete(Context context, OnActionResult callback, int id) {
        super(context, callback, id);
    }

    public void deleteFile(CloudItem fileItem) {

        CacheManager.deleteCacheFile(fileItem, context);

        // Overall upload status above 1 is capped at 2, e.g. 3 becomes 2 while 0 and 1 are kept.
        if (fileItem.getStatusUploadOverall() > 1)  {
            fileItem.setStatusUploadOverall(2);
        }
        FileDelete deleteTask = new FileDelete(context, fileItem, this);

        deleteTasks.add(deleteTask);

        // Starts only when nothing is running; otherwise the task waits for onTaskFinished or
        // onTaskFailed to start the queue head.
        if (!deleting) {
            deleting = true;
            deleteTask.startTask();
        }

    }

    @Override
    public void onTaskFinished(int fileId) {

        UserManager.getInstance(context).deleteCurrentUserDbUpload(fileId);
        deleting = false;

        // Removes every queued task for the finished file id, scanning backwards so removals do
        // not skip entries.
        for (int i = deleteTasks.size() - 1; i >= 0; i--) {

            FileDelete deleteTask = deleteTasks.get(i);
            if (deleteTask.getFileItem().getId() == fileId) {
                deleteTask.clearTask();
                deleteTasks.remove(i);
            }
        }

        if (deleteTasks == null || deleteTasks.isEmpty()) {

            callback.onActionFinished(id);
        }
        else {
            deleting = true;
            deleteTasks.get(0).startTask();
        }

        BroadcastMessenger.broadcastAction(context, "updateUI", 1);
        UserMemoryCache.getInstance().setFileNumMax(0);
    }

    @Override
    public void onTaskFailed(int fileId, int errorCode) {

        deleting = false;

        // fileId is not consulted: the head is taken as the failed task and moved to the back, so
        // [A, B, C] becomes [B, C, A] and B starts.
        if (deleteTasks != null && deleteTasks.size() > 1) {

            deleteTasks.add(deleteTasks.remove(0));
            deleting = true;
            deleteTasks.get(0).startTask();
        }
        else {
            // With one task or none there is nothing to skip to, so the task is stopped, left in
            // the list and the error reported.
            if (deleteTasks != null && deleteTasks.size() > 0) {
                deleteTasks.get(0).stopTask();
            }
            callback.onActionError(id, errorCode);
        }
    }

    @Override
    public void onTokenExpired(int id) {
        callback.onCloudTokenExpired(id);
    }

    @Override
    public void onCloudThrottle(int id) {
        callback.onCloudThrottle(id);
    }

    public void pauseTasks() {

        for (FileDelete task : deleteTasks) {
            task.pauseTask();
        }
    }

    public void resumeTasks() {

        if (deleteTasks == null || deleteTasks.isEmpty()) {
            return;
        }

        deleteTasks.get(0).resumeTask();
    }


}
