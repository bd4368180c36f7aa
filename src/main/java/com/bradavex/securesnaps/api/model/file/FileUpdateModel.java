/*
 * Holds lock_id and msg as strings, both null until set; this lock_id is a string, unlike the int
 * in ServerLockModel.
 */
package com.bradavex.securesnaps.api.model.file;

public class FileUpdateModel {

    private String lock_id;
    private String msg;

    public String getLock_id() {
        return lock_id;
    }

    public void setLock_id(String lock_id) {
        this.lock_id = lock_id;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
