/*
 * Keeps local state for a file: a download id, enc name, Metadata, an in-memory Bitmap thumbnail,
 * a downloaded flag, two enc file paths, a size and a status. The path accessors choose the
 * thumbnail or preview slot from an int size code, and status starts at VIEW.
 */
package com.bradavex.securesnaps.api.model.file;

import android.graphics.Bitmap;

public class FileLocalData {
    /**
     * VIEW and DELETE are the status values declared here, but setStatus accepts any int.
     */
    public static final int VIEW = 1;
    public static final int DELETE = 2;

    private String downloadId; // remote id
    private String encName;
    private Metadata metadata;
    private Bitmap thumbnail;
    private boolean downloaded;
    private String encFilePathPreview;
    private String encFilePathThumb;
    private long fileSize;
    private int status = VIEW;

    public String getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public String getEncName() {
        return encName;
    }

    public void setEncName(String encName) {
        this.encName = encName;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    public Bitmap getThumbnail() {
        return this.thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    // size 3 is the thumbnail, size 1 the preview
    public String getEncFilePath(int size) {
        // Any other size, for example 2, returns null rather than failing, so null can mean an
        // unknown size as well as an unset path.
        if (size == 3) {
            return encFilePathThumb;
        } else if (size == 1) {
            return encFilePathPreview;
        }
        return null;
    }

    /**
     * Writes only for sizes 3 and 1 and ignores others, so setEncFilePath(2, p) followed by
     * getEncFilePath(2) still yields null.
     */
    public void setEncFilePath(int size, String path) {
        if (size == 3) {
            this.encFilePathThumb = path;
        }
        if (size == 1) {
            this.encFilePathPreview = path;
        }
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
