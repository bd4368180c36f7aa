/*
 * Deletes one item from the server and from its primary and backup clouds, as a step machine
 * driven by callbacks. performNextOperation reads statusUploadOverall as the step number, starts
 * that step's request and returns. Results come back through processCloudOperationSuccess and
 * processCloudOperationFailed for cloud deletes, and through update for server lock, delete and
 * heartbeat replies. Each result sets statusUploadCurrent to 4 and calls performNextOperation
 * again, which advances the step. After the lock succeeds, a heartbeat runnable is posted on the
 * handler; it is removed when the server confirms a delete, when a heartbeat fails, and in clear.
 */
package com.bradavex.securesnaps.manager.task;

import android.content.Context;
import android.os.Handler;

import com.bradavex.securesnaps.alerts.AlertManager;
import com.bradavex.securesnaps.api.ServerApiMethod;
import com.bradavex.securesnaps.api.ServerApiRequest;
import com.bradavex.securesnaps.api.ServerApiRequestManager;
import com.bradavex.securesnaps.api.ServerApiSyncMessage;
import com.bradavex.securesnaps.api.response.FileUpdateResponse;
import com.bradavex.securesnaps.api.response.HeartbeatResponse;
import com.bradavex.securesnaps.api.response.ServerLockResponse;
import com.bradavex.securesnaps.cache.ServerDataCache;
import com.bradavex.securesnaps.manager.ErrorManager;
import com.bradavex.securesnaps.manager.model.CloudItem;
import com.bradavex.securesnaps.service.SyncUpdateMessage;
import com.bradavex.securesnaps.storage.FileManager;

import java.util.Observable;

import unnamed.DeleteHeartbeatRunnable;

public class FileDelete extends FileTask {

    private static final String LOG_TAG = "SecureSnaps:" + FileDelete.class.getSimpleName();
    /**
     * This item is the state shared between performNextOperation and every callback, which read
     * and write its progress fields.
     */
    private CloudItem fileItem;
    private Handler handler;
    private Runnable heartbeatTask;

    public FileDelete(Context context, CloudItem fileItem, OnTaskResult callback) {
        super(context, callback);
        // new Handler() binds to the Looper of the constructing thread, so the task must be
        // created on a thread that has one, and the heartbeat runs on that thread.
        handler = new Handler();
        heartbeatTask = new DeleteHeartbeatRunnable(this);
        this.fileItem = fileItem;
    }

    public CloudItem getFileItem() {
        return fileItem;
    }

    public static CloudItem getItem(FileDelete task) {
        return task.fileItem;
    }

    public static Handler getHandler(FileDelete task) {
        return task.handler;
    }

    /**
     * Removes any heartbeat still queued on the handler, so it cannot run after the task has been
     * cleared.
     */
    @Override
    protected void clear() {
        super.clear();
        if(handler != null && heartbeatTask != null) {
            handler.removeCallbacks(heartbeatTask);
        }
    }

    /**
     * Reports success with the item id through the inherited overload.
     */
    protected void taskSuccessful() {
        taskSuccessful(fileItem.getId());
    }

    /**
     * Does anything only when the item is set and the inherited status is 2; with any other status
     * the call does nothing.
     */
    @Override
    protected void performNextOperation() {
        if (fileItem != null) {
            if(status == 2) {
                // A value of 4 means the current step has finished, so the step number goes up by
                // one and the in-step state goes back to 1 before dispatch. For example, after the
                // lock reply sets 4 while overall is 2, overall becomes 3 and flag 3 is set.
                if (fileItem.getStatusUploadCurrent() == 4) {
                    fileItem.setStatusUploadOverall(fileItem.getStatusUploadOverall() + 1);
                    fileItem.setStatusUploadCurrent(1);
                    //Videos have no preview, skip that step
                    if(fileItem.getType() == FileManager.MEDIA_TYPE_VIDEO && fileItem.getStatusUploadOverall() == 4) {
                        fileItem.setStatusUploadOverall(fileItem.getStatusUploadOverall()+1);
                    }
                    fileItem.updateStatusArray(fileItem.getStatusUploadOverall());
                }
                // The cases fall through on purpose: a step whose id is missing drops into the
                // next case in the same call. For example, an image with no primary cloud ids and
                // serverIdPrimary 5 runs from case 3 through 4 and 5 into 6, which sends the
                // server delete.
                switch (fileItem.getStatusUploadOverall()) {
                    case 0:     //IDLE
                        taskSuccessful();
                        break;
                    case 1:     //IDLE
                        taskSuccessful();
                        break;
                    case 2:     //LOCK FILE
                        //Lock this file on the Server
                        ServerApiRequestManager.getInstance(context).lockFile(fileItem.getServerIdPrimary() + "", "0", "d", "", fileItem.getId() + "", null);
                        break;
                    case 3:     //PRIMARY ORIGINAL
                        if (fileItem.getCloudIdPrimary() != null) {
                            deleteCloudFile(primaryCloudId, fileItem.getCloudIdPrimary(), 3);
                            break;
                        }
                    case 4:     //PRIMARY PREVIEW
                        if (fileItem.getType() == FileManager.MEDIA_TYPE_IMAGE && fileItem.getCloudIdPrimaryPreview() != null) {
                            // Skips the preview delete when the preview id equals the original's
                            // id, so the same cloud object is not deleted twice.
                            if (fileItem.getCloudIdPrimary() == null || !fileItem.getCloudIdPrimary().equals(fileItem.getCloudIdPrimaryPreview())) {
                                deleteCloudFile(primaryCloudId, fileItem.getCloudIdPrimaryPreview(), 4);
                                break;
                            }
                        }
                    case 5:     //PRIMARY THUMBNAIL
                        if (fileItem.getCloudIdPrimaryThumbnail() != null) {
                            deleteCloudFile(primaryCloudId, fileItem.getCloudIdPrimaryThumbnail(), 5);
                            break;
                        }
                    case 6:     //DELETE FILE ON SERVER
                        if (fileItem.getServerIdPrimary() != 0) {
                            // Records 6 explicitly because fall-through may have started from a
                            // lower step, and this makes the reply's increment land on 7.
                            fileItem.setStatusUploadOverall(6);
                            ServerApiRequestManager.getInstance(context).deleteFile(fileItem.getServerIdPrimary() + "", "", "0", fileItem.getId() + "", null);
                            return;
                        }
                    case 7:     //BACKUP CHECK
                        // A negative backupCloudId means there is no backup cloud, so the task
                        // ends here.
                        if (backupCloudId < 0) {
                            taskSuccessful();
                            break;
                        }
                    case 8:     //BACKUP ORIGINAL
                        if (fileItem.getCloudIdBackup() != null) {
                            deleteCloudFile(backupCloudId, fileItem.getCloudIdBackup(), 8);
                            break;
                        }
                    case 9:     //BACKUP PREVIEW
                        if (fileItem.getCloudIdBackupPreview() != null && fileItem.getType() == FileManager.MEDIA_TYPE_IMAGE) {
                            deleteCloudFile(backupCloudId, fileItem.getCloudIdBackupPreview(), 9);
                            break;
                        }
                    case 10:     //BACKUP THUMB
                        if (fileItem.getCloudIdBackupThumbnail() != null) {
                            deleteCloudFile(backupCloudId, fileItem.getCloudIdBackupThumbnail(), 10);
                            break;
                        }
                    case 11:    //DELETE BACKUP FILE ON SERVER
                        if (fileItem.getServerIdBackup() != 0) {
                            // Set here as in step 6, so the server response ends the task.
                            fileItem.setStatusUploadOverall(11);
                            ServerApiRequestManager.getInstance(context).deleteFile(fileItem.getServerIdBackup() + "", "", "0", fileItem.getId() + "", null);
                            break;
                        }
                    // Reached directly, or by falling through from case 11 when serverIdBackup is
                    // 0.
                    case 12: //END TASK
                        taskSuccessful();
                        break;
                }
            }
        }
    }

    @Override
    public void processCloudOperationSuccess(long size, String message) {
        fileItem.setStatusUploadCurrent(4);
        performNextOperation();
    }

    @Override
    public void processCloudOperationFailed(int error) {
        //A file missing in the cloud counts as deleted
        if(error == 404) {
            fileItem.setStatusUploadCurrent(4);
            performNextOperation();
        }else {
            resolveConflict(10);
        }
    }

    /**
     * Sets the step number first, so the next increment follows the step actually started even
     * when it was reached by fall-through. A delete that starts leaves statusUploadCurrent at 2
     * until a cloud callback arrives. A refused delete goes to resolveConflict(10), and a provider
     * that cannot be set goes to resolveConflict(7).
     */
    private void deleteCloudFile(int cloudId, String itemCloudId, int step){
        fileItem.setStatusUploadOverall(step);
        if(cloudManager.setProvider(context, ServerDataCache.getInstance().getUserCloudById(cloudId))) {
            if(cloudManager.deleteFile(itemCloudId)){
                fileItem.setStatusUploadCurrent(2);
            }else {
                resolveConflict(10);
            }
        }else {
            resolveConflict(7);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if(data instanceof ServerApiSyncMessage) {
            ServerApiSyncMessage serverApiSyncMessage = (ServerApiSyncMessage) data;
            if(serverApiSyncMessage.getApiMethod() == ServerApiMethod.DELETE_FILE) {
                if(serverApiSyncMessage.getMessageCode() == SyncUpdateMessage.SYNC_SUCCESSFUL) {
                    if(serverApiSyncMessage.getSyncId().equals(fileItem.getId() + "")) {
                        try {
                            FileUpdateResponse fileUpdateResponse = (FileUpdateResponse) serverApiSyncMessage.getWhat();
                            // ErrorManager maps the reply's error to a code. NONE with the message
                            // "File Deleted" stops the heartbeat and advances, while codes 701110
                            // and 701123 advance without stopping the heartbeat.
                            switch (ErrorManager.getInstance(context).parseResponse(fileUpdateResponse.getErr(), new ServerApiRequest(serverApiSyncMessage.getSyncId(), serverApiSyncMessage.getApiMethod(), null), new AlertManager(context))) {
                                case ErrorManager.NONE:
                                    if(fileUpdateResponse.getData().getMsg().equals("File Deleted")) {
                                        handler.removeCallbacks(heartbeatTask);
                                        fileItem.setStatusUploadCurrent(4);
                                        performNextOperation();
                                    }else {
                                        resolveConflict(9);
                                    }
                                    break;
                                case 701110:
                                case 701123:
                                    fileItem.setStatusUploadCurrent(4);
                                    performNextOperation();
                                    break;
                                default:
                                    resolveConflict(9);
                                    break;
                            }
                        }catch (Exception e) {
                            resolveConflict(9);
                        }
                    }
                }
            }else if(serverApiSyncMessage.getApiMethod() == ServerApiMethod.LOCK) {
                if(serverApiSyncMessage.getMessageCode() == SyncUpdateMessage.SYNC_SUCCESSFUL) {
                    if(serverApiSyncMessage.getSyncId().equals(fileItem.getId() + "")) {
                        try {
                            ServerLockResponse serverLockResponse = (ServerLockResponse) serverApiSyncMessage.getWhat();
                            switch (ErrorManager.getInstance(context).parseResponse(serverLockResponse.getErr(), new ServerApiRequest(serverApiSyncMessage.getSyncId(), serverApiSyncMessage.getApiMethod(), null), new AlertManager(context))) {
                                case ErrorManager.NONE:
                                    serverLockResponse.getData();
                                    fileItem.setStatusUploadCurrent(4);
                                    //Schedules the heartbeat runnable after 15 seconds
                                    handler.postDelayed(heartbeatTask, 15000);
                                    // The heartbeat is scheduled before the next step starts, so a
                                    // step that ends the task at once also removes it.
                                    performNextOperation();
                                    break;
                                default:
                                    resolveConflict(9);
                                    break;
                            }
                        }catch (Exception e) {
                            resolveConflict(9);
                        }
                    }
                }
            }else if(serverApiSyncMessage.getApiMethod() == ServerApiMethod.HEARTBEAT) {
                if(serverApiSyncMessage.getMessageCode() == SyncUpdateMessage.SYNC_SUCCESSFUL) {
                    if(serverApiSyncMessage.getSyncId().equals(fileItem.getId() + "")) {
                        try {
                            HeartbeatResponse heartbeatResponse = (HeartbeatResponse) serverApiSyncMessage.getWhat();
                            switch (ErrorManager.getInstance(context).parseResponse(heartbeatResponse.getErr(), new ServerApiRequest(serverApiSyncMessage.getSyncId(), serverApiSyncMessage.getApiMethod(), null), new AlertManager(context))) {
                                case ErrorManager.NONE:
                                    // A reply of "ok" leaves the heartbeat running. Any other
                                    // reply, error code or exception cancels the heartbeat and
                                    // raises conflict 12.
                                    if(!heartbeatResponse.getData().equals("ok")) {
                                        handler.removeCallbacks(heartbeatTask);
                                        resolveConflict(12);
                                    }
                                    break;
                                default:
                                    handler.removeCallbacks(heartbeatTask);
                                    resolveConflict(12);
                                    break;
                            }
                        }catch (Exception e) {
                            handler.removeCallbacks(heartbeatTask);
                            resolveConflict(12);
                        }
                    }
                }
            }
        }
    }
}
