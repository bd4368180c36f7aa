/*
 * Wraps a list of folder changelist entries; getList returns null when no list was set.
 */
package com.bradavex.securesnaps.api.model.changelist;

import java.util.List;

public class GetChangelistFolders {
    private List<FolderChangelistModel> list;

    public List<FolderChangelistModel> getList() {
        return list;
    }

    public void setList(List<FolderChangelistModel> list) {
        this.list = list;
    }
}
