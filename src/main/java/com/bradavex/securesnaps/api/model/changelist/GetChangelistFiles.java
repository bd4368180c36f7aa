/*
 * Wraps a list of file changelist entries; the list is null until setList is called, so check it
 * before iterating.
 */
package com.bradavex.securesnaps.api.model.changelist;

import java.util.List;

public class GetChangelistFiles {

    private List<FileChangelistModel> list;

    public List<FileChangelistModel> getList() {
        return list;
    }

    public void setList(List<FileChangelistModel> list) {
        this.list = list;
    }
}
