/*
 * Holds the state of one media item while cloud tasks work on it: its names, its local paths, the
 * ids that its original, preview and thumbnail have on a primary cloud and a backup cloud, the
 * server record ids, and progress counters. The class has no logic beyond one array write. Callers
 * such as FileDelete read the ids. They use statusUploadOverall as the step number and
 * statusUploadCurrent as the state inside that step.
 */
package com.bradavex.securesnaps.manager.model;

public class CloudItem {

    //TYPE ATTRIBUTES
    private int id;
    /**
     * The tasks compare this against FileManager.MEDIA_TYPE_IMAGE and MEDIA_TYPE_VIDEO, and in
     * FileDelete a video skips the preview steps.
     */
    private int type;
    /**
     * UploadItem sets this task code to 4 in its constructor.
     */
    private int task;

    //PATH ATTRIBUTES
    private String nameOriginal;
    private String encNameOriginal;
    private String encNamePreview;
    private String encNameThumbnail;
    private String contentPath;
    private String imgPathPreview;
    private String imgPathThumbnail;

    //CLOUD ATTRIBUTES
    private int serverIdPrimary;
    private int serverIdBackup;
    /**
     * A null cloud id means there is nothing to delete in that slot, so FileDelete falls through
     * to its next step.
     */
    private String cloudIdPrimary;
    private String cloudIdPrimaryPreview;
    private String cloudIdPrimaryThumbnail;
    private String cloudIdBackup;
    private String cloudIdBackupPreview;
    private String cloudIdBackupThumbnail;

    //STATUS FLAGS
    private int statusUploadCurrent = 1;
    /**
     * FileDelete uses this as its step number, with values from 0 to 12; 2 is the server lock and
     * 12 ends the task.
     */
    private int statusUploadOverall = 0;
    private int status = 0;
    /**
     * Holds one flag for each step reached, indexed by statusUploadOverall, and the valid indexes
     * are 0 to 10.
     */
    private boolean statusArray[] = new boolean[11];

    /* Getters and Setters Below */
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public int getStatusUploadCurrent() {
        return statusUploadCurrent;
    }
    public void setStatusUploadCurrent(int statusUploadCurrent) {
        this.statusUploadCurrent = statusUploadCurrent;
    }
    public int getStatusUploadOverall() {
        return statusUploadOverall;
    }
    public void setStatusUploadOverall(int statusUploadOverall) {
        this.statusUploadOverall = statusUploadOverall;
    }
    /**
     * Returns the array the item itself holds, so any writes by the caller change this item's
     * flags.
     */
    public boolean[] getStatusArray() {
        return statusArray;
    }
    /**
     * Stores the given array itself, and its length decides which positions updateStatusArray
     * accepts.
     */
    public void setStatusArray(boolean[] statusArray) {
        this.statusArray = statusArray;
    }
    /**
     * Marks a step as reached. It only ever sets flags to true and never clears them, and a
     * position outside the array throws ArrayIndexOutOfBoundsException.
     */
    public void updateStatusArray(int position) {
        this.statusArray[position] = true;
    }
    public String getContentPath() {
        return contentPath;
    }
    public void setContentPath(String contentPath) {
        this.contentPath = contentPath;
    }
    public String getImgPathPreview() {
        return imgPathPreview;
    }
    public void setImgPathPreview(String imgPathPreview) {
        this.imgPathPreview = imgPathPreview;
    }
    public String getImgPathThumbnail() {
        return imgPathThumbnail;
    }
    public void setImgPathThumbnail(String imgPathThumbnail) {
        this.imgPathThumbnail = imgPathThumbnail;
    }
    public String getCloudIdPrimary() {
        return cloudIdPrimary;
    }
    public void setCloudIdPrimary(String cloudIdPrimary) {
        this.cloudIdPrimary = cloudIdPrimary;
    }
    public String getCloudIdBackup() {
        return cloudIdBackup;
    }
    public void setCloudIdBackup(String cloudIdBackup) {
        this.cloudIdBackup = cloudIdBackup;
    }
    public String getNameOriginal() {
        return nameOriginal;
    }
    public void setNameOriginal(String nameOriginal) {
        this.nameOriginal = nameOriginal;
    }
    public String getEncNameOriginal() {
        return encNameOriginal;
    }
    public void setEncNameOriginal(String encNameOriginal) {
        this.encNameOriginal = encNameOriginal;
    }
    public String getEncNamePreview() {
        return encNamePreview;
    }
    public void setEncNamePreview(String encNamePreview) {
        this.encNamePreview = encNamePreview;
    }
    public String getEncNameThumbnail() {
        return encNameThumbnail;
    }
    public void setEncNameThumbnail(String encNameThumbnail) {
        this.encNameThumbnail = encNameThumbnail;
    }
    public int getServerIdPrimary() {
        return serverIdPrimary;
    }
    public void setServerIdPrimary(int serverIdPrimary) {
        this.serverIdPrimary = serverIdPrimary;
    }
    public String getCloudIdPrimaryPreview() {
        return cloudIdPrimaryPreview;
    }
    public void setCloudIdPrimaryPreview(String cloudIdPrimaryPreview) {
        this.cloudIdPrimaryPreview = cloudIdPrimaryPreview;
    }
    public String getCloudIdPrimaryThumbnail() {
        return cloudIdPrimaryThumbnail;
    }
    public void setCloudIdPrimaryThumbnail(String cloudIdPrimaryThumbnail) {
        this.cloudIdPrimaryThumbnail = cloudIdPrimaryThumbnail;
    }
    public String getCloudIdBackupPreview() {
        return cloudIdBackupPreview;
    }
    public void setCloudIdBackupPreview(String cloudIdBackupPreview) {
        this.cloudIdBackupPreview = cloudIdBackupPreview;
    }
    public String getCloudIdBackupThumbnail() {
        return cloudIdBackupThumbnail;
    }
    public void setCloudIdBackupThumbnail(String cloudIdBackupThumbnail) {
        this.cloudIdBackupThumbnail = cloudIdBackupThumbnail;
    }
    public int getServerIdBackup() {
        return serverIdBackup;
    }
    public void setServerIdBackup(int serverIdBackup) {
        this.serverIdBackup = serverIdBackup;
    }
    public int getTask() {
        return task;
    }
    public void setTask(int task) {
        this.task = task;
    }
    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
}
