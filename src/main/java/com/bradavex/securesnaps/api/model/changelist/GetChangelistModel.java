/*
 * Groups the folder and file halves of a changelist; both fields are package-private and null
 * until set, and each wraps its own list.
 */
package com.bradavex.securesnaps.api.model.changelist;

public class GetChangelistModel {
    GetChangelistFolders folders;
    GetChangelistFiles files;

    public GetChangelistFolders getFolders() {
        return folders;
    }

    public void setFolders(GetChangelistFolders folders) {
        this.folders = folders;
    }

    public GetChangelistFiles getFiles() {
        return files;
    }

    public void setFiles(GetChangelistFiles files) {
        this.files = files;
    }
}
