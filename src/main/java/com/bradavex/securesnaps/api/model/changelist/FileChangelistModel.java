/*
 * Holds one file entry of a changelist as mutable fields, each read and written through a matching
 * getter and setter with no checks or conversion. The ints rfid, fid and bss_id default to 0 when
 * never set, while bss_fid, the names, the hash, file_status and date_modified are strings that
 * stay null until set.
 */
package com.bradavex.securesnaps.api.model.changelist;

public class FileChangelistModel {

    private int rfid;
    private String bss_fid;
    private String file_name;
    private String enc_file_name;
    private String file_hash;
    private int fid;
    private int bss_id;
    /**
     * Stored as given, with no set of allowed values enforced here, so comparisons must match the
     * exact text received.
     */
    private String file_status;
    /**
     * Kept as a string rather than a date type, so ordering entries by it needs parsing outside
     * this class.
     */
    private String date_modified;


    public int getRfid() {
        return rfid;
    }

    public void setRfid(int rfid) {
        this.rfid = rfid;
    }

    public String getBss_fid() {
        return bss_fid;
    }

    public void setBss_fid(String bss_fid) {
        this.bss_fid = bss_fid;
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

    public String getFile_hash() {
        return file_hash;
    }

    public void setFile_hash(String file_hash) {
        this.file_hash = file_hash;
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public int getBss_id() {
        return bss_id;
    }

    public void setBss_id(int bss_id) {
        this.bss_id = bss_id;
    }

    public String getFile_status() {
        return file_status;
    }

    public void setFile_status(String file_status) {
        this.file_status = file_status;
    }

    public String getDate_modified() {
        return date_modified;
    }

    public void setDate_modified(String date_modified) {
        this.date_modified = date_modified;
    }
}
