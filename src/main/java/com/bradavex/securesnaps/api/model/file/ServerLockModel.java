package com.bradavex.securesnaps.api.model.file;

public class ServerLockModel {
    private int lock_id;

    /**
     * The accessors are named for file_id, but they read and write lock_id.
     */
    public int getFile_id() {
        return lock_id;
    }

    public void setFile_id(int lock_id) {
        this.lock_id = lock_id;
    }
}
