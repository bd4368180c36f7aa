package com.bradavex.securesnaps.clouds.response;

/**
 * Metadata reply to a Dropbox commit. It is parsed, and none of its fields is read.
 */
public class DropboxUploadResponseModel {
}
