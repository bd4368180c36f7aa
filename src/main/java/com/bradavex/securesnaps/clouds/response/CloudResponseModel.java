/*
 * A common type that lets callers read a size from any provider's file-info reply.
 */
package com.bradavex.securesnaps.clouds.response;

/**
 * File info reply of a cloud, parsed by Gson into the provider's subclass.
 */
public abstract class CloudResponseModel {

    public abstract long getFileSize();
}
