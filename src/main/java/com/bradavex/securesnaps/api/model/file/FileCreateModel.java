/*
 * Holds the fields of one created file: the ints file_id and lock_id, plus file_name,
 * enc_file_name, bss_id, bss_file_id, folder_id, timestamp, date_modified, file_status, file_hash
 * and metadata as strings. Every accessor reads or writes its field directly with no validation.
 */
package com.bradavex.securesnaps.api.model.file;

public class FileCreateModel {
    private int file_id;
    private String timestamp;
    /**
     * lock_id is an int here and in ServerLockModel but a String in FileUpdateModel, so passing it
     * between them needs a conversion.
     */
    private int lock_id;
    private String file_name;
    private String enc_file_name;
    /**
     * bss_id and folder_id are strings here, while ExistItemModel and the changelist models store
     * them as ints. Converting with Integer.parseInt throws a NumberFormatException on null or
     * non-numeric text.
     */
    private String bss_id;
    private String bss_file_id;
    private String folder_id;
    private String date_modified;
    private String file_status;
    private String file_hash;
    /**
     * Held as raw text; this field does not refer to the structured Metadata class.
     */
    private String metadata;

    public int getFile_id() {
        return file_id;
    }

    public void setFile_id(int file_id) {
        this.file_id = file_id;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getLock_id() {
        return lock_id;
    }

    public void setLock_id(int lock_id) {
        this.lock_id = lock_id;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getEnc_file_name() {
        return enc_file_name;
    }

    public void setEnc_file_name(String enc_file_name) {
        this.enc_file_name = enc_file_name;
    }

    public String getBss_id() {
        return bss_id;
    }

    public void setBss_id(String bss_id) {
        this.bss_id = bss_id;
    }

    public String getBss_file_id() {
        return bss_file_id;
    }

    public void setBss_file_id(String bss_file_id) {
        this.bss_file_id = bss_file_id;
    }

    public String getFolder_id() {
        return folder_id;
    }

    public void setFolder_id(String folder_id) {
        this.folder_id = folder_id;
    }

    public String getDate_modified() {
        return date_modified;
    }

    public void setDate_modified(String date_modified) {
        this.date_modified = date_modified;
    }

    public String getFile_status() {
        return file_status;
    }

    public void setFile_status(String file_status) {
        this.file_status = file_status;
    }

    public String getFile_hash() {
        return file_hash;
    }

    public void setFile_hash(String file_hash) {
        this.file_hash = file_hash;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }
}
