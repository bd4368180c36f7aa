/*
 * Holds a single int lock_id, which reads 0 until set.
 */
package com.bradavex.securesnaps.api.model.file;

public class ServerLockModel {
    private int lock_id;

    public int getLock_id() {
        return lock_id;
    }

    public void setLock_id(int lock_id) {
        this.lock_id = lock_id;
    }
}
