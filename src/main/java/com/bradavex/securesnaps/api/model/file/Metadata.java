/*
 * Holds a type string and a list of Thumbnail entries, and looks up a cloud file id by its size
 * label.
 */
package com.bradavex.securesnaps.api.model.file;

import java.util.List;

public class Metadata {
    private String type;
    private List<Thumbnail> mediaItems;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Thumbnail> getMediaItems() {
        return mediaItems;
    }

    public void setMediaItems(List<Thumbnail> mediaItems) {
        this.mediaItems = mediaItems;
    }

    /**
     * Returns the cloudFileId of the first MEDIUM entry, or null if there is none. mediaItems must
     * be non-null, and an entry with a null size throws because equals is called on getSize().
     */
    public String getPreviewId() {
        for (Thumbnail item : mediaItems) {
            if (item.getSize().equals(Thumbnail.MEDIUM)) return item.getCloudFileId();
        }
        return null;
    }

    /**
     * The same scan, but for the THUMB label.
     */
    public String getThumbnailId() {
        for (Thumbnail item : mediaItems) {
            if (item.getSize().equals(Thumbnail.THUMB)) return item.getCloudFileId();
        }
        return null;
    }
}
