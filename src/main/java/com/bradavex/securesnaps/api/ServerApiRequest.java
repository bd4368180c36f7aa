/*
 * Holds one sent session request so it can be rebuilt and sent again: its sync id, method and
 * parameter map. All three are set once in the constructor and have no setters.
 */
package com.bradavex.securesnaps.api;

import java.util.Map;

/**
 * A request as RefreshServerTokenManager keeps it to send again after a token refresh: its sync
 * id, method and call parameters.
 */
public class ServerApiRequest {

    private String id;
    private ServerApiMethod method;
    private Map<String, String> params;

    /**
     * The map is kept by reference, not copied, so a replay sends whatever the map holds at that
     * time.
     */
    public ServerApiRequest(String id, ServerApiMethod method, Map<String, String> params) {
        this.id = id;
        this.method = method;
        this.params = params;
    }

    public String getId() {
        return id;
    }

    public ServerApiMethod getMethod() {
        return method;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
