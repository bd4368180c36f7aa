/*
 * Describes one listed item, folder or file, pairing its item fields with a FileLocalData for
 * local state. The Context constructor builds an entry with item_id 0 and a name from the
 * not_uploaded_files string resource, leaving type and the remote fields null. The copy
 * constructor copies every field but shares the same FileLocalData object, so a change made to
 * local data through either copy shows in both.
 */
package com.bradavex.securesnaps.api.model.file;

import android.content.Context;

import com.bradavex.securesnaps.R;

public class AllFilesModel {
    private String type; // folder and file
    private int item_id;
    private String item_name;
    private int remote_cloud_id;
    private String remote_item_id;
    private String item_metadata;
    private String item_date;

    /**
     * Created at construction, so getLocalData returns a non-null value unless setLocalData(null)
     * is called or the source of a copy held null.
     */
    private FileLocalData localData = new FileLocalData();

    /**
     * Context must be non-null, since getString is called on it; item_id is set to 0 explicitly.
     */
    public AllFilesModel(Context context) {
        this.item_id = 0;
        this.item_name = context.getString(R.string.not_uploaded_files);
    }

    public AllFilesModel(AllFilesModel remoteData) {
        this.type = remoteData.type;
        this.item_id = remoteData.item_id;
        this.item_name = remoteData.item_name;
        this.remote_item_id = remoteData.remote_item_id;
        this.remote_cloud_id = remoteData.remote_cloud_id;
        this.item_metadata = remoteData.item_metadata;
        this.item_date = remoteData.item_date;
        // Copies the reference, not the object, so both models read and write one FileLocalData.
        this.localData = remoteData.localData;
    }

    public int getItem_id() {
        return item_id;
    }

    public void setItem_id(int item_id) {
        this.item_id = item_id;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getRemote_cloud_id() {
        return remote_cloud_id;
    }

    public void setRemote_cloud_id(int remote_cloud_id) {
        this.remote_cloud_id = remote_cloud_id;
    }

    public String getRemote_item_id() {
        return remote_item_id;
    }

    public void setRemote_item_id(String remote_item_id) {
        this.remote_item_id = remote_item_id;
    }

    public String getItem_metadata() {
        return item_metadata;
    }

    public void setItem_metadata(String item_metadata) {
        this.item_metadata = item_metadata;
    }

    public String getItem_date() {
        return item_date;
    }

    public void setItem_date(String item_date) {
        this.item_date = item_date;
    }

    public FileLocalData getLocalData() {
        return localData;
    }

    public void setLocalData(FileLocalData localData) {
        this.localData = localData;
    }
}
