/*
 * Pairs a backend reply and its code, which SyncUpdateMessage stores, with the answered method and
 * the sync id. A listener can then match the reply to the request it sent. Both extra fields are
 * fixed at construction.
 */
package com.bradavex.securesnaps.api;

import com.bradavex.securesnaps.service.SyncUpdateMessage;

/**
 * A reply of the backend as SyncManager relays it: the method it answers, the message code (0
 * parsed reply, 1 request failed, 2 no network permitted), the parsed reply and the sync id the
 * request was sent with.
 */
public class ServerApiSyncMessage extends SyncUpdateMessage {

    private ServerApiMethod apiMethod;
    private String syncId;

    public ServerApiSyncMessage(ServerApiMethod apiMethod, int messageCode, Object what, String syncId) {
        super(messageCode, what);
        this.apiMethod = apiMethod;
        this.syncId = syncId;
    }

    public ServerApiMethod getApiMethod() {
        return apiMethod;
    }

    public String getSyncId() {
        return syncId;
    }
}
