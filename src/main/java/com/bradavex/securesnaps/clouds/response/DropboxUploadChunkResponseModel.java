/*
 * Gson-parsed reply to a chunk, whose only field, upload_id, is read through its getter.
 */
package com.bradavex.securesnaps.clouds.response;

/**
 * Reply to a Dropbox chunk: the upload session id that the next chunk and the commit carry.
 */
public class DropboxUploadChunkResponseModel {
    private String upload_id;

    public String getUpload_id() {
        return upload_id;
    }
}
