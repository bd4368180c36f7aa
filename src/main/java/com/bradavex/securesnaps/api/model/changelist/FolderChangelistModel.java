/*
 * Holds one folder entry of a changelist: an int folder_id that reads 0 until set, and the local
 * folder name, status and modification date as strings that are null until set. The accessors copy
 * values in and out with no validation.
 */
package com.bradavex.securesnaps.api.model.changelist;

public class FolderChangelistModel {

    private int folder_id;
    private String local_folder_name;
    private String folder_status;
    private String date_modified;

    public int getFolder_id() {
        return folder_id;
    }

    public void setFolder_id(int folder_id) {
        this.folder_id = folder_id;
    }

    public String getLocal_folder_name() {
        return local_folder_name;
    }

    public void setLocal_folder_name(String local_folder_name) {
        this.local_folder_name = local_folder_name;
    }

    public String getFolder_status() {
        return folder_status;
    }

    public void setFolder_status(String folder_status) {
        this.folder_status = folder_status;
    }

    public String getDate_modified() {
        return date_modified;
    }

    public void setDate_modified(String date_modified) {
        this.date_modified = date_modified;
    }
}
