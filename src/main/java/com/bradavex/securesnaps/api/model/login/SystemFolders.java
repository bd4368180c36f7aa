/*
 * Gson fills camera_id as an int, and a missing key gives 0.
 */
package com.bradavex.securesnaps.api.model.login;

/**
 * The user's system folders; camera_id is the folder that captured photos go to.
 */
public class SystemFolders {
    private int camera_id;

    public int getCamera_id() {
        return camera_id;
    }
}
