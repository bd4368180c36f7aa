/*
 * Holds the single info string that Gson reads from a SEND_LOGS reply.
 */
package com.bradavex.securesnaps.api.response;

/**
 * SEND_LOGS reply data; info is "OK" once the server has stored the log.
 */
public class ErrorLogDataResponse {
    private String info;

    public String getInfo() {
        return info;
    }
}
