/*
 * Base for tasks driven by performNextOperation: status is 1 before start, 2 while running, 3 once
 * cleared and 4 while paused. The constructor builds a CloudManager whose listener carries cloud
 * results back, reads the primary and backup cloud ids, and registers the task as a SyncManager
 * observer, which clear removes. Failures either go through resolveConflict, which allows one
 * retry, or through abortTask, which reports at once; both end in the OnTaskResult callback.
 */
package com.bradavex.securesnaps.manager.task;

import android.content.Context;

import com.bradavex.securesnaps.cache.ServerDataCache;
import com.bradavex.securesnaps.clouds.CloudManager;
import com.bradavex.securesnaps.service.SyncManager;

import java.util.Observer;

import unnamed.FileTaskCloudListener;

public abstract class FileTask implements Observer {

    protected int status=1;

    public Context context;
    protected CloudManager cloudManager;
    protected int primaryCloudId;
    protected int backupCloudId;

    public OnTaskResult callback;

    protected int id;
    protected int failureNumber;
    /**
     * Counts consecutive errors for resolveConflict.
     */
    protected int operationRepeatNum = 0;

    public FileTask(Context context, OnTaskResult callback){
        this.context=context;
        this.callback = callback;
        cloudManager = new CloudManager(this.context, new FileTaskCloudListener(this));
        primaryCloudId = ServerDataCache.getInstance().getPrimaryCloudId();
        backupCloudId = ServerDataCache.getInstance().getBackupCloudId();
        SyncManager.getInstance().addObserver(this);
    }

    /**
     * After clear cloudManager is null, so performNextOperation must stay out, which the status 3
     * check does.
     */
    protected void clear() {
        status=3;
        cloudManager = null;
        SyncManager.getInstance().deleteObserver(this);
    }

    public void startTask() {
        // No status check here, so calling it again starts a new step chain.
        status=2;
        performNextOperation();
    }

    public void pauseTask() {
        // A cleared task stays cleared.
        if (status != 3) {
            status=4;
        }
    }

    public void resumeTask() {
        // Skipping a task that is already running avoids starting a second step chain, and a
        // cleared task has no cloudManager and no observer left to run one.
        if (status != 2 && status != 3) {
            status = 2;
            performNextOperation();
        }
    }

    public void stopTask() {
        clear();
    }

    public void clearTask() {
        clear();
    }

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getFailureNumber() {
        return failureNumber;
    }

    public void resolveConflict(int error){
        if (error==12){
            // nothing is done for this error code
        }
        else {
            // The first error raises 0 to 1 and reruns the current step; the next raises it to 2,
            // reports failure and resets to 0. The counter is reset only here, so errors in
            // different steps of one task share it.
            if (++operationRepeatNum > 1) {
                actionTaskFailed(error);
                operationRepeatNum = 0;
                failureNumber++;

                callback.onTaskFailed(id, error);
            } else {

                performNextOperation();
            }
        }
    }

    public void abortTask(int error) {

        // No retry and no clear; the callback decides what happens to the task.
        callback.onTaskFailed(id, error);
    }

    protected void taskSuccessful(int taskId){

        callback.onTaskFinished(taskId);
    }

    /**
     * Hook run before a failure is reported; empty by default.
     */
    protected void actionTaskFailed(int error) {

    }


    protected abstract void performNextOperation();
    public abstract void processCloudOperationSuccess(long size, String message);
    public abstract void processCloudOperationFailed(int error);

    public interface OnTaskResult {
        void onTaskFinished(int id);
        void onTaskFailed(int id, int error);
        void onCloudThrottle(int cloudId);
        void onTokenExpired(int cloudId);
    }
}
