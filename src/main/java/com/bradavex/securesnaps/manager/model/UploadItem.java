/*
 * Extends CloudItem with what an upload needs: where the data comes from, the raw bytes or a file
 * path, a hash, a rotation and a header flag. The constructor fixes the task code and the status.
 * It then stores the media path in the image field or the video field depending on the item type.
 */
package com.bradavex.securesnaps.manager.model;

import com.bradavex.securesnaps.storage.FileManager;

public class UploadItem extends CloudItem {

    /**
     * These are the values meant for uploadSource, but the constructor accepts any int without
     * checking it against them.
     */
    public static final int SOURCE_FILE = 2;
    public static final int SOURCE_MEMORY = 1;

    private int uploadSource;
    private String hash;
    private int rotation;
    /**
     * The array is kept by reference rather than copied, so later changes to the caller's array
     * show up here.
     */
    private byte[] imgData;
    private String imageFilePath;
    private String videoPathRaw;
    private boolean headerItem = false;

    /**
     * An itemType that is neither image nor video leaves both imageFilePath and videoPathRaw null,
     * and mediaPath is then dropped.
     */
    public UploadItem(int itemType, int uploadSource, byte[] imgData, String mediaPath) {
        this.setTask(4);
        this.setType(itemType);
        this.setStatus(0);
        this.uploadSource = uploadSource;
        this.imgData = imgData;
        if (itemType == FileManager.MEDIA_TYPE_IMAGE) {
            this.imageFilePath = mediaPath;
        } else if (itemType == FileManager.MEDIA_TYPE_VIDEO) {
            this.videoPathRaw = mediaPath;
        }
    }

    public byte[] getImgData() {
        return imgData;
    }

    public void setImgData(byte[] imgData) {
        this.imgData = imgData;
    }

    public String getVideoPathRaw() {
        return videoPathRaw;
    }

    public void setVideoPathRaw(String videoPathRaw) {
        this.videoPathRaw = videoPathRaw;
    }
    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public int getUploadSource() {
        return uploadSource;
    }

    public void setUploadSource(int uploadSource) {
        this.uploadSource = uploadSource;
    }

    public String getImageFilePath() {
        return imageFilePath;
    }

    public void setImageFilePath(String imageFilePath) {
        this.imageFilePath = imageFilePath;
    }

    public boolean isHeaderItem() {
        return headerItem;
    }

    public void setHeaderItem(boolean headerItem) {
        this.headerItem = headerItem;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
