/*
 * The class has no accessors, so its fields are reached only through Gson reflection under their
 * JSON key names.
 */
package com.bradavex.securesnaps.api.model.errors;

import java.util.List;
import java.util.Map;

/**
 * The stored error log as SEND_LOGS carries it (see ErrorManager.saveErrorLog): each error holds
 * error_code, err_text and err_desc.
 */
public class ErrorLogModel {
    private String platform;
    private String device_ident;
    private String app_version;
    private List<Map<String, String>> errors;
}
