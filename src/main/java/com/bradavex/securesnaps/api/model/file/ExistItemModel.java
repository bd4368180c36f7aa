/*
 * Holds an int folder_id, an int cdate_modified, an int bss_id and a string bss_file_id through
 * plain accessors. The ints read 0 when unset and the string reads null.
 */
package com.bradavex.securesnaps.api.model.file;

public class ExistItemModel {

    private int folder_id;
    /**
     * Unlike the string date_modified fields in other models here, cdate_modified is an int.
     */
    private int cdate_modified;
    private int bss_id;
    private String bss_file_id;

    public int getFolder_id() {
        return folder_id;
    }

    public void setFolder_id(int folder_id) {
        this.folder_id = folder_id;
    }

    public int getCdate_modified() {
        return cdate_modified;
    }

    public void setCdate_modified(int cdate_modified) {
        this.cdate_modified = cdate_modified;
    }

    public int getBss_id() {
        return bss_id;
    }

    public void setBss_id(int bss_id) {
        this.bss_id = bss_id;
    }

    public String getBss_file_id() {
        return bss_file_id;
    }

    public void setBss_file_id(String bss_file_id) {
        this.bss_file_id = bss_file_id;
    }
}
