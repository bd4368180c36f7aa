/*
 * Manages FileDownload tasks of two kinds: type 1, created by downloadFile and started at once,
 * and type 3, created by the thumbnail paths. Thumbnail starts are limited by counting tasks with
 * status 2, which canStartDownload treats as running, against a limit of four. Whenever a task
 * finishes or fails it is removed, the list sorted and at most one waiting task started. Apart
 * from downloadThumbs with nothing cached, the callback hears back only when the list empties.
 */
package com.bradavex.securesnaps.manager.action;

import android.app.Activity;
import android.content.Context;

import com.bradavex.securesnaps.api.model.file.AllFilesModel;
import com.bradavex.securesnaps.cache.FileMemoryCache;
import com.bradavex.securesnaps.manager.task.FileDownload;
import com.bradavex.securesnaps.manager.task.FileTask.OnTaskResult;
import com.bradavex.securesnaps.service.BroadcastMessenger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActionDownload extends Action implements OnTaskResult {

    private static final String LOG_TAG = "SecureSnaps:" + ActionDownload.class.getSimpleName();

    private List<FileDownload> downloadTasks = new ArrayList<>();
    private Activity activity;

    public ActionDownload(Context context, Activity activity, OnActionResult callback, int id) {
        super(context, callback, id);
        this.activity = activity;
    }

    /**
     * Starts immediately, without the four-task check used for thumbnails.
     */
    public void downloadFile(AllFilesModel allFilesModel) {

        FileDownload downloadTask = new FileDownload(context, activity, 1, allFilesModel, this);
        downloadTasks.add(downloadTask);

        downloadTask.startTask();
    }

    /**
     * Cancels and removes every type 1 task; type 3 tasks stay queued.
     */
    public void cancelFileTask() {

        for (int i = downloadTasks.size() - 1; i >= 0; i--) {

            FileDownload downloadTask = downloadTasks.get(i);

            if (downloadTask.getDownloadType() == 1) {
                downloadTask.cancelDownload();
                downloadTasks.remove(i);
            }
        }

    }

    public boolean isTaskListEmpty() {
    
        return downloadTasks.isEmpty();
    }

    /**
     * Starts up to four thumbnail downloads, fewer when the cache holds fewer items: 10 cached
     * items give four queueThumbnailDownload calls, 2 items give two.
     */
    public void downloadThumbs() {

        List<AllFilesModel> allFilesList = FileMemoryCache.getInstance().getAllFilesList();

        if (allFilesList == null || allFilesList.isEmpty()) {
            callback.onActionFinished(id);
            return;
        }

        int numberOfItems = 4;

        if (allFilesList.size() < 4) {
            numberOfItems = allFilesList.size();
        }

        for (int i = 0; i < numberOfItems; i++) {
            queueThumbnailDownload();
        }
    }

    public void downloadThumb(AllFilesModel model) {

        // No second task is created for an item already listed; only its requested time is set to
        // now.
        if (isQueued(model)) {
            updateTimeRequired(model, System.currentTimeMillis());
            return;
        }

        FileDownload fileDownloadTask = new FileDownload(context, activity, 3, model, this);

        // Invalid tasks are dropped before being added, so they never occupy the list.
        if (!fileDownloadTask.isTaskValid()) {
            return;
        }

        fileDownloadTask.setTimeRequired(System.currentTimeMillis());
        downloadTasks.add(fileDownloadTask);

        // With four tasks already in status 2 the new task stays queued for a later finish or
        // failure to pick up.
        if (!canStartDownload()) {
            return;
        }

        fileDownloadTask.startTask();
    }

    @Override
    public void onTaskFinished(int fileId) {

        int downloadType = 0;

        // Removes each task whose task id equals fileId and remembers the last removed type; with
        // no match the type stays 0 and no updateUI broadcast is sent.
        for (int i = downloadTasks.size() - 1; i >= 0; i--) {

            FileDownload downloadTask = downloadTasks.get(i);

            if (downloadTask.getTaskId() != fileId) {
                continue;
            }

            downloadType = downloadTask.getDownloadType();
            downloadTask.clearTask();
            downloadTasks.remove(i);
        }

        if (downloadTasks == null || downloadTasks.isEmpty()) {

            callback.onActionFinished(id);
        }
        else {

            // After sorting, only the first task not in status 2 starts; if every remaining task
            // is in status 2, none starts.
            Collections.sort(downloadTasks);
            for (FileDownload fileDownload : downloadTasks) {
                if (fileDownload.getStatus() != 2) {
                    fileDownload.startTask();
                    break;
                }
            }
        }

        // Type 1 completions broadcast updateUI with 3, type 3 completions with 2.
        if (downloadType == 1) {
            BroadcastMessenger.broadcastAction(context, "updateUI", 3);
        }
        else if (downloadType == 3) {
            BroadcastMessenger.broadcastAction(context, "updateUI", 2);
        }

    }

    @Override
    public void onTaskFailed(int fileId, int errorCode) {

        if (downloadTasks != null && downloadTasks.size() > 0) {
            for (int i = downloadTasks.size() - 1; i >= 0; i--) {
                FileDownload downloadTask = downloadTasks.get(i);

                // Failures are matched on getId, while onTaskFinished matches on getTaskId; a type
                // 1 failure also announces downloadAborted with the error code and file id.
                if (downloadTask.getId() != fileId) {
                    continue;
                }

                if (downloadTask.getDownloadType() == 1) {
                    BroadcastMessenger.broadcastError(context, "downloadAborted", errorCode, fileId);
                }

                downloadTask.cancelDownload();
                downloadTasks.remove(i);

            }
        }

        // The action error is reported only once no tasks remain; otherwise the failure is
        // absorbed and the next waiting task started.
        if (downloadTasks == null || downloadTasks.isEmpty()) {
            callback.onActionError(id, errorCode);
        }
        else {
            //let's try the next item
            Collections.sort(downloadTasks);
            for (FileDownload fileDownload : downloadTasks) {
                if (fileDownload.getStatus() != 2) {
                    fileDownload.startTask();
                    break;
                }
            }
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

    @Override
    public void pauseTasks() {

        for (FileDownload task : downloadTasks) {
            task.pauseTask();
        }
    }

    @Override
    public void resumeTasks() {

        for (FileDownload task : downloadTasks) {
            task.resumeTask();
        }
    }

    @Override
    public void cancelTasks() {
        // Cancels and removes every task; only type 1 tasks announce downloadAborted, with code 10
        // and the task id.
        for (int i = downloadTasks.size() - 1; i >= 0; i--) {

            FileDownload task = downloadTasks.get(i);
            task.cancelDownload();
            downloadTasks.remove(i);

            if (task.getDownloadType() == 1) {
                BroadcastMessenger.broadcastError(context, "downloadAborted", 10, task.getTaskId());
            }
        }
    }

    private boolean isQueued(AllFilesModel model) {
        for (FileDownload task : downloadTasks) {
            if (task.getId() == model.getItem_id()) {
                return true;
            }
        }

        return false;
    }

    private void updateTimeRequired(AllFilesModel model, long timeRequired) {
        for (FileDownload task : downloadTasks) {
            if (task.getId() == model.getItem_id()) {
                task.setTimeRequired(timeRequired);
            }
        }
    }

    /**
     * True while fewer than four tasks have status 2: three gives true, four gives false.
     */
    private boolean canStartDownload() {

        int runningCount = 0;

        for (FileDownload downloadTask : downloadTasks) {

            if (downloadTask.getStatus() != 2) {
                continue;
            }

            runningCount++;
        }

        if (runningCount < 4) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Starts at most one task, for the first cached item with no thumbnail that is not already
     * queued, without consulting canStartDownload.
     */
    private void queueThumbnailDownload() {

        List<AllFilesModel> allMediaItemsList = FileMemoryCache.getInstance().getAllFilesList();

        for (AllFilesModel allFilesModel : allMediaItemsList) {

            if (allFilesModel.getLocalData().getThumbnail() != null || isQueued(allFilesModel)) {
                continue;
            }

            FileDownload thumbDownloadTask = new FileDownload(context, activity, 3, allFilesModel, this);
            downloadTasks.add(thumbDownloadTask);
            thumbDownloadTask.startTask();

            break;
        }
    }

}
