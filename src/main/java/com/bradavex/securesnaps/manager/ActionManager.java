/*
 * Keeps one list of running download, upload and delete actions. Each new request goes to every
 * action of the matching kind already in the list, and a new action is created and added only when
 * none exists. Actions report back through the OnActionResult callbacks, which drop them from the
 * list by id. When an action reports an expired cloud token or a throttle, all actions are paused
 * and the matching singleton helper is started with this manager as its listener. The helper's
 * success resumes every action, and its failure cancels and clears the list.
 */
package com.bradavex.securesnaps.manager;

import android.app.Activity;
import android.content.Context;

import com.bradavex.securesnaps.api.model.file.AllFilesModel;
import com.bradavex.securesnaps.api.model.file.Thumbnail;
import com.bradavex.securesnaps.cache.ServerDataCache;
import com.bradavex.securesnaps.manager.CloudThrottleManager.OnCloudThrottleResolve;
import com.bradavex.securesnaps.manager.RefreshCloudTokenManager.OnTokenRefresh;
import com.bradavex.securesnaps.manager.action.Action;
import com.bradavex.securesnaps.manager.action.Action.OnActionResult;
import com.bradavex.securesnaps.manager.action.ActionDelete;
import com.bradavex.securesnaps.manager.action.ActionDownload;
import com.bradavex.securesnaps.manager.action.ActionUpload;
import com.bradavex.securesnaps.manager.model.CloudItem;
import com.bradavex.securesnaps.manager.model.UploadItem;
import com.bradavex.securesnaps.storage.FileManager;
import com.bradavex.securesnaps.storage.LogManager;
import com.bradavex.securesnaps.storage.UserManager;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

public class ActionManager implements OnCloudThrottleResolve, OnTokenRefresh, OnActionResult {

    private static final String logTag = "SecureSnaps:" + ActionManager.class.getSimpleName();
    /**
     * Singleton that holds the context given on the first getInstance call; contexts passed on
     * later calls are ignored.
     */
    private static ActionManager instance = null;
    private Context context;

    private List<Action> actions = new ArrayList<>();
    /**
     * Source of action ids, incremented for each action created. onActionFinished and
     * onActionError match on these ids, so every action in the list gets a distinct id.
     */
    private int actionCounter = 0;


    private ActionManager(Context context) {
        this.context = context;
    }

    public static ActionManager getInstance(Context context) {
        if (instance == null) {
            instance = new ActionManager(context);
        }
        return instance;
    }

/*----------------------------------------------  DOWNLOAD   -------------------------------------*/
    public void startDownload(int aType, AllFilesModel aFile, Activity activity){
        // aType 2 fetches all thumbnails, 3 fetches the thumbnail of aFile and 1 fetches the full
        // file; any other value does nothing. If several download actions are listed, each one
        // receives the request.
        if (aType == 2) {
            boolean found = false;
            for (int i = actions.size() - 1; i >= 0; i--) {
                Action action = actions.get(i);
                if (action instanceof ActionDownload) {
                    ((ActionDownload) action).downloadThumbs();
                    found = true;
                }
            }
            if (!found) {
                ActionDownload actionDownload = new ActionDownload(context, activity, this, actionCounter++);
                actions.add(actionDownload);
                actionDownload.downloadThumbs();
            }
        }else if(aType == 3) {
            boolean found = false;
            for(int i = actions.size() - 1; i >= 0; i--){
                Action action = actions.get(i);
                if(action instanceof ActionDownload){
                    ((ActionDownload) action).downloadThumb(aFile);
                    found = true;
                }
            }
            if(!found){
                ActionDownload downloadAction = new ActionDownload(context, activity, this, actionCounter++);
                actions.add(downloadAction);
                downloadAction.downloadThumb(aFile);
            }
        }
        else if(aType == 1) {
            boolean isDownloading = false;
            for(int i = actions.size() - 1; i >= 0; i--){
                Action action = actions.get(i);
                if(action instanceof ActionDownload){
                    // For a full-file request, cancelTasks is called on the existing download
                    // action before it is handed the new file.
                    action.cancelTasks();
                    isDownloading = true;
                    ((ActionDownload) action).downloadFile(aFile);
                }
            }
            if(!isDownloading){
                ActionDownload downloadAction = new ActionDownload(context, activity, this, actionCounter++);
                actions.add(downloadAction);
                downloadAction.downloadFile(aFile);
            }
        }
    }

    public void stopDownload(int aType){
        // Only aType 1 is handled; other values leave the list untouched.
        if(aType == 1){
            // The loop runs backwards so that removing index i does not shift entries that are
            // still to be visited.
            for(int i = actions.size() - 1; i >= 0; i--){
                Action action = actions.get(i);
                if(action instanceof ActionDownload){
                    ((ActionDownload) action).cancelFileTask();
                    // The action stays in the list while it still has other tasks, such as
                    // thumbnails, and is dropped only once its task list is empty.
                    if(((ActionDownload) action).isTaskListEmpty()){
                        actions.remove(i);
                    }
                }
            }
        }
    }

/*----------------------------------------------  UPLOAD  ----------------------------------------*/
    public void startUpload(UploadItem aFile){
        // Every upload targets the camera system folder; its id is turned into a string by
        // concatenating it with "".
        String folderId = ServerDataCache.getInstance().getSystemFolders().getCamera_id() + "";
        boolean startedUpload = false;
        for (Action action : actions) {
            if(action instanceof ActionUpload) {
                startedUpload = true;
                ((ActionUpload) action).uploadFile(aFile, folderId);
            }
        }
        if(!startedUpload){
            ActionUpload actionUpload = new ActionUpload(context, this, actionCounter++);
            actions.add(actionUpload);
            actionUpload.uploadFile(aFile, folderId);
        }
    }

    public void stopUpload(UploadItem aFile){
        // Cancels aFile in each upload action, then drops any action left without tasks; the
        // backwards loop keeps removal by index from skipping entries.
        for(int i = actions.size() - 1; i >= 0; i--){
            Action action = actions.get(i);
            if(action instanceof ActionUpload){
                ((ActionUpload) action).cancelFileTask(aFile);
                if(((ActionUpload) action).isTaskListEmpty()){
                    actions.remove(i);
                }
            }
        }
        // A failed upload whose task has already ended lives on only as its database row.
        UserManager.getInstance(context).deleteCurrentUserDbUpload(aFile.getId());
    }

    /*--------------------------------------------  DELETE  -----------------------------------------*/
    public void startDelete(AllFilesModel afRemote) {
        // The item id is used both as the local id and as the primary server id, and the remote
        // item id is used as the primary cloud id.
        CloudItem cloudItem = new CloudItem();
        cloudItem.setId(afRemote.getItem_id());
        cloudItem.setServerIdPrimary(afRemote.getItem_id());
        cloudItem.setCloudIdPrimary(afRemote.getRemote_item_id());
        if (afRemote.getLocalData().getMetadata() != null) {
            List<Thumbnail> thumbnails = afRemote.getLocalData().getMetadata().getMediaItems();
            if (thumbnails != null && !thumbnails.isEmpty()) {
                // A MEDIUM entry supplies the preview id and a THUMB entry supplies the thumbnail
                // id. With no MEDIUM entry the item is typed as video, otherwise as image. For
                // example, a list holding only a THUMB entry leaves the preview null and gives
                // MEDIA_TYPE_VIDEO. Null metadata or an empty list leaves the type unset.
                for (Thumbnail thumbnail : thumbnails) {
                    if (thumbnail.getSize().equals("MEDIUM")) {
                        cloudItem.setCloudIdPrimaryPreview(thumbnail.getCloudFileId());
                    } else if (thumbnail.getSize().equals("THUMB")) {
                        cloudItem.setCloudIdPrimaryThumbnail(thumbnail.getCloudFileId());
                    }
                }
                if (cloudItem.getCloudIdPrimaryPreview() == null) {
                    cloudItem.setType(FileManager.MEDIA_TYPE_VIDEO);
                } else {
                    cloudItem.setType(FileManager.MEDIA_TYPE_IMAGE);
                }
            }
        }
        cloudItem.setStatusUploadOverall(2);
        startDelete(cloudItem);
    }

    /**
     * Shared delete path: the item goes to any existing delete action, or to a new one that is
     * added to the list.
     */
    public void startDelete(CloudItem aToDelete) {
        boolean startedDelete = false;
        for (Action action : actions) {
            if (action instanceof ActionDelete) {
                startedDelete = true;
                ((ActionDelete) action).deleteFile(aToDelete);
            }
        }
        if (!startedDelete) {
            ActionDelete actionDelete = new ActionDelete(context, this, actionCounter++);
            actions.add(actionDelete);
            actionDelete.deleteFile(aToDelete);
        }
    }

/*----------------------------------------------  Observer results   -----------------------------*/

    @Override
    public void onActionFinished(int actionid) {
        // Every action carrying the finished id is removed. The throttle pause is then reset to 0,
        // so the next throttle starts its backoff at 1000 ms again.
        for (int i = actions.size() - 1; i >= 0; i--) {
            Action action = actions.get(i);
            if (action.getId() == actionid) {
                actions.remove(i);
            }
        }
        CloudThrottleManager.getInstance(context).setMiliSecPause(0L);
    }

    @Override
    public void onActionError(int actionid, int tasksLeft) {
        // Removes and logs each action with the failed id; unlike onActionFinished, this leaves
        // the throttle pause as it is.
        for (int i = actions.size() - 1; i >= 0; i--) {
            Action action = actions.get(i);
            if (action.getId() == actionid) {
                actions.remove(i);
                LogManager.add(logTag, "Action Error", null, false, null);
            }
        }
    }


/*----------------------------------------------  Cloud Throttle    ------------------------------*/
    @Override
    public void onCloudTokenExpired(int cloudId) {
        RefreshCloudTokenManager manager = RefreshCloudTokenManager.getInstance(context);
        // Only the first report starts a refresh. running is set before start, so reports that
        // arrive while a refresh is underway are dropped instead of starting it a second time.
        if (!manager.isRunning()) {
            pauseActions();
            manager.setRunning(true);
            manager.start(cloudId, this);
        }
    }

    @Override
    public void onCloudThrottle(int cloudId) {
        CloudThrottleManager manager = CloudThrottleManager.getInstance(context);
        // Same guard as the token refresh: a throttle reported while the throttle helper is
        // running does not restart it.
        if (!manager.isRunning()) {
            pauseActions();
            manager.setRunning(true);
            manager.start(cloudId, this);
        }
    }

    @Override
    public void onTokenRefreshSuccess() {
        // The running flag is cleared before resuming, so a later expiry can start a new refresh.
        RefreshCloudTokenManager.getInstance(context).setRunning(false);
        resumeActions();
    }

    @Override
    public void onTokenRefreshError() {
        RefreshCloudTokenManager.getInstance(context).setRunning(false);
        cancelActions();
    }

    @Override
    public void onCloudThrottleResolveSuccess() {
        CloudThrottleManager.getInstance(context).setRunning(false);
        resumeActions();
    }

    @Override
    public void onCloudThrottleResolveError(int taskToRemove) {
        // On a failed resolve, every action is cancelled and the list emptied; the argument is not
        // used to pick out a single task.
        CloudThrottleManager.getInstance(context).setRunning(false);
        cancelActions();
    }

    public void pauseActions() {
        // Each action's paused flag is set before pauseTasks is called.
        for (Action action : actions) {
            action.setStatusPaused(true);
            action.pauseTasks();
        }
    }

    public void resumeActions() {
        for (Action action : actions) {
            action.setStatusPaused(false);
            // A ConcurrentModificationException from one action's resumeTasks is swallowed so that
            // the remaining actions are still resumed.
            try {
                action.resumeTasks();
            } catch (ConcurrentModificationException e) {
            }
        }
    }

    public void cancelActions() {
        // Cancels and removes from the end toward index 0, which leaves the list empty.
        for (int i = actions.size() - 1; i >= 0; i--) {
            actions.get(i).cancelTasks();
            actions.remove(i);
        }
    }

}
