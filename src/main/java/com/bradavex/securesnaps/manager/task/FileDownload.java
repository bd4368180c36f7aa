/*
 * Runs one file download as a step machine: operationStep picks a stage, and subStep 4 marks that
 * stage done so the next performNextOperation call moves on. The stages are 5 checking the
 * encrypted cache, 6 asking the cloud for the file size, 7 choosing how the file will be opened, 8
 * downloading or reusing the cached copy, 9 decrypting, and 10 recording the file and reporting
 * success. A stage that waits on the cloud, a dialog or a background task returns without
 * recursing; the chain goes on only when a callback sets subStep or operationStep and calls
 * performNextOperation again, which setSubStep also allows. The constructor registers a completion
 * receiver and derives the encrypted file name that both the cache check and the download use.
 * Progress reaches listeners through "updateProgressBar" broadcasts.
 */
package com.bradavex.securesnaps.manager.task;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.api.model.clouds.UserCloudsModel;
import com.bradavex.securesnaps.api.model.file.AllFilesModel;
import com.bradavex.securesnaps.cache.ExtensionOpenMap;
import com.bradavex.securesnaps.cache.FileMemoryCache;
import com.bradavex.securesnaps.cache.ServerDataCache;
import com.bradavex.securesnaps.cache.UserMemoryCache;
import com.bradavex.securesnaps.storage.CacheManager;
import com.bradavex.securesnaps.storage.LogManager;
import com.bradavex.securesnaps.util.NetworkUtil;
import com.bradavex.securesnaps.util.SystemProperties;

import java.io.File;
import java.util.Map;
import java.util.Observable;

import org.json.JSONObject;

import unnamed.ConfirmDialogRunnable;
import unnamed.DecryptTask;
import unnamed.DeleteMissingFileThread;
import unnamed.DownloadCompleteReceiver;
import unnamed.DownloadCompleteTask;

public class FileDownload extends FileTask implements Comparable<FileDownload> {

    private final static String TAG = "SecureSnaps:" + FileDownload.class.getSimpleName();

    private Activity activity;
    private AllFilesModel file;
    private int downloadType;
    /**
     * Set by openFile from the opener id chosen for the file's extension.
     */
    private boolean openExternally=false;

    /**
     * Stages run from 5 to 10; starting at 5 with subStep 1 makes the first startTask run the
     * cache check.
     */
    private int operationStep=5;
    /**
     * Values 1 and 2 keep performNextOperation on the current stage; 4 advances it by one and
     * resets to 2.
     */
    private int subStep=1;

    /**
     * Read only by compareTo for ordering; it is set through setTimeRequired.
     */
    private long timeRequired;

    /**
     * Result of checkCache at stage 5, read again at stage 8 to skip or replace the download.
     */
    int cacheStatus;

    private byte[] buffer;

    private DownloadManager downloadManager;
    /**
     * DownloadManager id of the enqueued request; it stays 0 until enqueue succeeds, which
     * cancelDownloadRequest relies on.
     */
    private long downloadId;
    private DownloadCompleteReceiver downloadReceiver=new DownloadCompleteReceiver(this);

    public FileDownload(Context context, Activity activity, int type, AllFilesModel file, OnTaskResult callback) {
        super(context, callback);
        this.activity=activity;
        downloadType=type;
        this.file=file;
        id=file.getItem_id();
        // Listens for the platform completion broadcast and for the custom
        // "customDownloadCompleted" action; clear unregisters it.
        IntentFilter completeFilter = new IntentFilter();
        completeFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        completeFilter.addAction("customDownloadCompleted");
        context.registerReceiver(downloadReceiver, completeFilter);
        // Type 3 downloads the thumbnail id; every other type downloads the preview id, or the
        // remote item id when no preview exists.
        if (downloadType == 3) {
            String cloudFileId= file.getLocalData().getMetadata().getThumbnailId();
            file.getLocalData().setDownloadId(cloudFileId);
            String name;
            // An id containing the app name in any letter case is cut at index 13, counted from
            // its start, e.g. "SecureSnaps__abc" becomes "abc"; other ids are used whole.
            if (cloudFileId!=null&&cloudFileId.toLowerCase().contains("SecureSnaps".toLowerCase()))
                name=cloudFileId.substring("SecureSnaps".length()+2);
            else
                name=cloudFileId;
            file.getLocalData().setEncName(name);
        }
        else {
            String cloudFileId= file.getLocalData().getMetadata().getPreviewId();
            if (cloudFileId==null)
                cloudFileId=file.getRemote_item_id();
            file.getLocalData().setDownloadId(cloudFileId);
            String name;
            if (cloudFileId.toLowerCase().contains("SecureSnaps".toLowerCase()))
                name=cloudFileId.substring("SecureSnaps".length()+2);
            else
                name=cloudFileId;
            file.getLocalData().setEncName(name);
        }
    }

    public void cancelDownload(){
        // The queued request is removed before clear unregisters the receiver.
        cancelDownloadRequest();
        clear();
    }

    public int getDownloadType() {
        return downloadType;
    }

    public int getTaskId() {
        return id;
    }

    /**
     * False, for instance, when type 3 found no thumbnail id in the constructor.
     */
    public boolean isTaskValid(){
        return file.getLocalData().getDownloadId() != null;
    }

    @Override
    protected void clear() {
        super.clear();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so a
        // second clear is absorbed here.
        try {
            context.unregisterReceiver(downloadReceiver);
        }catch (IllegalArgumentException e){
        }
    }

    protected void taskSuccessful() {
        super.taskSuccessful(file.getItem_id());
    }

    @Override
    public void performNextOperation() {
        // Tasks that are paused, cleared or not started ignore the call, so a late callback cannot
        // push them forward.
        if (status==2){

            // a finished sub-step moves the task on to the next operation step
            if (subStep==4){
                // E.g. operationStep 5 with subStep 4 becomes 6 with subStep 2, and the switch
                // then runs stage 6.
                operationStep++;
                subStep=2;
            }

            switch (operationStep){
                case 5:
                    if (file == null || !file.getType().equals("f")) {
                        abortTask(1);
                    } else {
                        // Resets the shared cancel flag so a previous cancellation does not affect
                        // this download.
                        UserMemoryCache.getInstance().setOperationCancelled(false);
                        cacheStatus = checkCache();
                        // A current cached copy skips the size lookup; subStep 1 keeps the jump to
                        // 7 from being advanced again to 8.
                        if (cacheStatus == 1){

                            operationStep = 7;
                            subStep=1;
                            performNextOperation();
                        }
                        else {
                            // Online, even an outdated copy goes through stage 6 so it can be
                            // replaced; offline, only an outdated copy lets the task go on.
                            if (NetworkUtil.isNetworkOperationPermitted(context, null)) {
                                subStep = 4;
                                performNextOperation();
                            }
                            else if (cacheStatus == 2){

                                operationStep = 7;
                                subStep=1;
                                performNextOperation();
                            }
                            else
                                abortTask(1);
                        }
                    }
                    break;
                case 6:
                    // fetchFileInfo returns true while it waits for the size reply; only an
                    // immediate failure aborts.
                    if (!fetchFileInfo())
                        abortTask(1);
                    break;
                case 7:
                    // Thumbnails skip the choice of opener and go straight to stage 8.
                    if (downloadType == 3) {
                        subStep = 4;
                        performNextOperation();
                    }
                    else if (!openFile())
                        resolveConflict(1);
                    break;
                case 8:
                    // A current cached copy skips the download and goes to decryption.
                    if (cacheStatus == 1) {
                        operationStep = 9;
                        subStep = 1;
                        performNextOperation();
                    }
                    else{
                        if (NetworkUtil.isNetworkOperationPermitted(context, null)) {
                            sendProgress(context.getString(R.string.download_downloading));
                            // startDownload only starts the transfer; reaching stage 9 afterwards
                            // depends on the completion side calling back into the task.
                            if (!startDownload())
                                abortTask(1);
                        }
                        else if (cacheStatus == 2) {
                            // Offline, the outdated copy is decrypted as it is.
                            file.getLocalData().setEncFilePath(downloadType, CacheManager.getCacheFile(file.getLocalData().getEncName(), context).getAbsolutePath());
                            operationStep = 9;
                            subStep = 1;
                            performNextOperation();
                        }
                        else
                            abortTask(1);
                    }
                    break;
                case 9:
                    // Decryption runs in the background on the encrypted path recorded for this
                    // download type, and the chain waits there.
                    new DecryptTask(this).execute(file.getLocalData().getEncFilePath(downloadType));
                    sendProgress(context.getString(R.string.download_decrypting));
                    break;
                case 10:
                    // The decrypted file is stored in the shared file list before success is
                    // reported.
                    FileMemoryCache.getInstance().updateFileList(file);
                    taskSuccessful();
                    break;
            }
        }
    }

    @Override
    public void processCloudOperationSuccess(long size, String message){
        // A size of zero or less is treated as wrong info and aborts; a positive size is stored
        // and moves stage 6 to 7.
        if (size > 0){
            file.getLocalData().setFileSize(size);
            subStep = 4;
            performNextOperation();
        }
        else{
            LogManager.add(TAG,"Cloud file info wrong! Cancelling download.", null, false, null);
            abortTask(1);
        }
    }

    @Override
    public void processCloudOperationFailed(int error){
        // On 404 the cloud copy is gone: a separate thread handles the missing file and the task
        // aborts without retry, while other errors get one retry through resolveConflict.
        if (error==404) {
            new DeleteMissingFileThread(this).start();
            LogManager.add(TAG,"Cloud file not found! Cancelling download.", null, false, null);
            abortTask(error);
        } else {
            resolveConflict(error);
        }
    }

    private void sendProgress(String message){
        // Sent as a broadcast, so any registered receiver may show the message.
        Intent intent = new Intent();
        intent.setAction("updateProgressBar");
        intent.putExtra("message", message);
        context.sendBroadcast(intent);
    }

    // 0: not cached, 1: cached and current, 2: cached but outdated
    private int checkCache(){

        int status = 0;
        String fileName=file.getLocalData().getEncName();
        // Status stays 0 without a name or a cache file; an existing file is current when a path
        // is already recorded for this type or when the item date equals the file's modification
        // time, in which case the path is recorded; otherwise it is 2.
        if (fileName!=null) {
            File encFile = CacheManager.getCacheFile(fileName, context);
            if (encFile!=null) {
                if (file.getLocalData().getEncFilePath(downloadType) != null) {
                    status = 1;
                } else if (file.getItem_date().equals(CacheManager.getCacheFileTimeModified(fileName,context))){
                    file.getLocalData().setEncFilePath(downloadType, encFile.getAbsolutePath());
                    status = 1;
                }else{
                    status=2;
                }
            }
        }
        return status;
    }

    private boolean openFile(){
        try {
            FileMemoryCache.getInstance().setExternalOpener(false);
            // Text after the last dot; a name without a dot yields the whole name, since
            // lastIndexOf gives -1 and -1 + 1 is 0.
            String extension = file.getItem_name().substring(file.getItem_name().lastIndexOf(".") + 1, file.getItem_name().length());
            int action = ExtensionOpenMap.getInstance().getExtensionOpenerId(extension);
            // For openers 1 and 2, and for low memory in the default case, a present activity gets
            // a confirm dialog and the chain stops here without being advanced by this method.
            switch (action) {
                case 1:
                    if (activity != null) {
                        showMessage(context.getString(R.string.file_download_low_battery),true, activity);
                        break;
                    }
                    // With no activity, opener 1 is flagged for external opening both here and in
                    // the shared file cache.
                    openExternally = true;
                    FileMemoryCache.getInstance().setExternalOpener(true);
                    subStep = 4;
                    performNextOperation();
                    break;
                case 2:
                    if (activity != null) {
                        showMessage(context.getString(R.string.file_download_high_battery),false, activity);
                        break;
                    }
                    // Opener 2 opens externally for every download type except 3.
                    openExternally = downloadType!=3;
                    subStep = 4;
                    performNextOperation();
                    break;
                default:
                    // Free memory is checked only when an activity exists, against the stored file
                    // size.
                    if (activity != null && !SystemProperties.isMemoryAvailable(context, file.getLocalData().getFileSize())) {
                        showMessage(context.getString(R.string.file_download_low_battery),true,activity);
                        break;
                    }
                    openExternally = false;
                    subStep = 4;
                    performNextOperation();
            }
            // True even after a dialog was shown; only an exception, such as a null item name,
            // returns false.
            return true;
        } catch (Exception e){
            return false;
        }
    }

    private void showMessage(String message, boolean needsExitAtPositive, Activity activity){
        // Dialogs must be shown on the UI thread, so the runnable is posted through the activity.
        activity.runOnUiThread(new ConfirmDialogRunnable(this, activity,message, needsExitAtPositive));
    }

    private boolean fetchFileInfo(){
        try{
            UserCloudsModel cloud = ServerDataCache.getInstance().getUserCloudById(file.getRemote_cloud_id());
            // An unknown cloud id, or a provider that cannot be set, fails at once.
            if (cloud == null || !cloudManager.setProvider(context, cloud))
                return false;
            // Providers that skip file info move straight to stage 7 and leave the stored size
            // unchanged.
            if (cloudManager.isSkipFileInfo()) {

                subStep = 4;
                performNextOperation();
            }
            else if (cloudManager.getSizeForFileId(file.getLocalData().getDownloadId(), cloud.getId())) {
                sendProgress(context.getString(R.string.download_retrieve_file_info));
            }
            else {
                return false;
            }
        } catch (Exception e){
            return false;
        }
        return true;
    }

    private boolean startDownload(){
        try{

            String fileName = file.getLocalData().getEncName();
            // The target lies in the app's external files dir, and an old file of the same name is
            // deleted so the transfer starts with no file at that path.
            String path = context.getExternalFilesDir(null)+"/"+ fileName;
            File encFile = new File(path);
            if (encFile.exists())
                encFile.delete();

            // Method 2 downloads through the provider and records the path at once, 1 fetches a
            // URL with GET, 3 sends a POST with a body, and any other value returns false so the
            // task aborts.
            switch (cloudManager.getDownloadMethod()) {
                case 2:
                    if (cloudManager.downloadFile(fileName, path)){
                        file.getLocalData().setEncFilePath(downloadType,path);
                        return true;
                    }
                    break;
                case 1:
                    String url=cloudManager.getDownloadUrl(file.getLocalData().getDownloadId());
                    if (url!=null){
                        // From API 14 the system DownloadManager takes the request; earlier
                        // versions use DownloadCompleteTask with the headers serialized as JSON.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                            if (enqueueDownload(url, fileName)){
                                // Only type 1 broadcasts the DownloadManager id, under the
                                // "enqueue" extra.
                                if (downloadType==1) {
                                    Intent intent = new Intent();
                                    intent.setAction("updateProgressBar");
                                    intent.putExtra("enqueue", downloadId);
                                    context.sendBroadcast(intent);
                                }
                                return true;
                            }
                        }
                        else {
                            url=url.replace(" ","%20");
                            new DownloadCompleteTask(this).execute(url, path, "GET", new JSONObject(cloudManager.getDownloadRequestHeader()).toString());
                            return true;
                        }
                    }
                    break;
                case 3:
                    // url is the variable declared in case 1, since all cases of a switch share
                    // one scope.
                    url=cloudManager.getDownloadUrl(file.getLocalData().getDownloadId());
                    if (url!=null) {
                        String body = cloudManager.getDownloadRequestBody();
                        // Without a body no request is made and the method returns false.
                        if (body != null) {
                            new DownloadCompleteTask(this).execute(url, path, "POST", new JSONObject(cloudManager.getDownloadRequestHeader()).toString(), body);
                            return true;
                        }
                    }
                    break;
            }
        } catch (Exception e){
            return false;
        }
        return false;
    }

    private void cancelDownloadRequest() {
        if (downloadManager != null && downloadId != 0) {
            downloadManager.remove(downloadId);
        }
    }

    private boolean enqueueDownload(String url, String path) {
        boolean res = false;
        try {
            // Only spaces are escaped; path is the file name, which DownloadManager places under
            // the app's external files dir, the same place startDownload cleared.
            url = url.replace(" ", "%20");
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDestinationInExternalFilesDir(context, null, path);
            Map<String, String> headers = cloudManager.getDownloadRequestHeader();
            // Null or empty headers add nothing to the request.
            if (headers != null && !headers.isEmpty()){
                for (Map.Entry<String, String> header: headers.entrySet()){
                    request.addRequestHeader(header.getKey(), header.getValue());
                }
            }
            // Any exception leaves res false, and startDownload then reports failure.
            downloadId = downloadManager.enqueue(request);
            res = true;
        } catch (Exception e){

        }
        return res;
    }

    @Override
    public void update(Observable observable, Object data) {
        // A download waits on no server reply; its results come through the cloud callbacks.
    }

    public long getTimeRequired() {
        return timeRequired;
    }

    public void setTimeRequired(long timeRequired) {
        this.timeRequired = timeRequired;
    }

    public static String getTag() {
        return TAG;
    }

    public static Activity getActivity(FileDownload download) {
        return download.activity;
    }

    public static AllFilesModel getFile(FileDownload download) {
        return download.file;
    }

    public static int getDownloadType(FileDownload download) {
        return download.downloadType;
    }

    /**
     * Lets code holding the task set subStep, e.g. 4 so the next performNextOperation moves to the
     * following stage.
     */
    public static void setSubStep(FileDownload download, int subStep) {
        download.subStep = subStep;
    }

    public static boolean isOpenExternally(FileDownload download) {
        return download.openExternally;
    }

    public static void setOpenExternally(FileDownload download, boolean openExternally) {
        download.openExternally = openExternally;
    }

    public static byte[] getBuffer(FileDownload download) {
        return download.buffer;
    }

    public static void setBuffer(FileDownload download, byte[] buffer) {
        download.buffer = buffer;
    }

    public static DownloadManager getDownloadManager(FileDownload download) {
        return download.downloadManager;
    }

    public static long getDownloadId(FileDownload download) {
        return download.downloadId;
    }

    /**
     * Sorts larger timeRequired first, e.g. this 5 and another 9 gives a positive result, which
     * places this task after the other.
     */
    @Override
    public int compareTo(FileDownload another) {
        int result=0;
        // A null argument compares as equal.
        if (another!=null)
            result=Long.compare(another.getTimeRequired(), getTimeRequired());
        return result;
    }
}
