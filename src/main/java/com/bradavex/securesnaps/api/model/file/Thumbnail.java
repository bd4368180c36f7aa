/*
 * Pairs a cloudFileId with a size label. Metadata looks up the MEDIUM and THUMB labels with
 * case-sensitive equals, so sizes must use these exact strings; IMAGE and VIDEO are declared
 * alongside them.
 */
package com.bradavex.securesnaps.api.model.file;

public class Thumbnail {
    public static final String ORIGINAL = "ORIGINAL";
    public static final String MEDIUM = "MEDIUM";
    public static final String THUMB = "THUMB";
    public static final String IMAGE = "IMAGE";
    public static final String VIDEO = "VIDEO";

    private String cloudFileId;
    private String size;

    public String getCloudFileId() {
        return cloudFileId;
    }

    public void setCloudFileId(String cloudFileId) {
        this.cloudFileId = cloudFileId;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
