/*
 * Holds only the cloud's numeric id, which Gson fills from the reply.
 */
package com.bradavex.securesnaps.api.model.clouds;

/**
 * A cloud service the backend offers: 1 Dropbox, 2 Google Drive, 3 OneDrive, 4 Amazon.
 */
public class CloudsModel {
    private int id;

    public int getId() {
        return id;
    }
}
