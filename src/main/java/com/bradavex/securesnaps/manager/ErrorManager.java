/*
 * Saves error reports in shared preferences as a single JSON document, appending each new error to
 * its saved "errors" array. When network use is permitted, the whole document is sent to the
 * server with SEND_LOGS. As a SyncManager observer, update clears the in-flight flag on any
 * SEND_LOGS reply. It deletes the stored log only when the reply carries error code "0" and info
 * "OK", so errors keep piling up until a send succeeds. parseResponse maps server error codes to a
 * maintenance screen, a server token refresh, a dialog or a
 * RefreshServerTokenManager.removeRequest call. volleyErrorHandler turns a Volley failure that has
 * a network response into a saved error.
 */
package com.bradavex.securesnaps.manager;

import android.content.Context;
import android.content.Intent;

import com.android.volley.VolleyError;
import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.activity.MaintenanceActivity;
import com.bradavex.securesnaps.alerts.AlertManager;
import com.bradavex.securesnaps.api.ServerApiManager;
import com.bradavex.securesnaps.api.ServerApiMethod;
import com.bradavex.securesnaps.api.ServerApiRequest;
import com.bradavex.securesnaps.api.ServerApiSyncMessage;
import com.bradavex.securesnaps.api.model.errors.ErrorsModel;
import com.bradavex.securesnaps.api.response.ErrorLogResponse;
import com.bradavex.securesnaps.service.SyncManager;
import com.bradavex.securesnaps.service.SyncUpdateMessage;
import com.bradavex.securesnaps.storage.LogManager;
import com.bradavex.securesnaps.storage.SharedPreferencesManager;
import com.bradavex.securesnaps.util.NetworkUtil;
import com.bradavex.securesnaps.util.SystemProperties;

import java.util.Collections;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

public class ErrorManager implements Observer {

    public static final int NONE = 1;
    private static final String logTag = "SecureSnaps:" + ErrorManager.class.getSimpleName();
    /**
     * Static and replaced on every getInstance call, so the most recent context is the one in use.
     */
    private static Context appContext;
    private static ErrorManager instance = new ErrorManager();
    /**
     * True while a SEND_LOGS request started by sendLogs awaits its reply, which stops repeated
     * calls from starting another request.
     */
    private boolean sendingLogs = false;

    private ErrorManager() {
    }

    public static ErrorManager getInstance(Context context) {
        appContext = context;
        return instance;
    }

    //SAVE ERROR LOGS TO APP MEMORY
    private void saveErrorLog(String errText, String errorCode, String errorDescription) {
        try {
            JSONObject logs = new JSONObject();
            JSONObject newError = new JSONObject();
            JSONArray errors = new JSONArray();
            newError.put("error_code", errorCode);
            newError.put("err_text", errText);
            newError.put("err_desc", errorDescription);
            errors.put(newError);

            //PREPARE LOGS OBJECT
            logs.put("platform", "android");
            logs.put("device_ident", SystemProperties.getAndroidID(appContext));
            logs.put("app_version", "1.0");
            String unparsedLogs = SharedPreferencesManager.getInstance(appContext).getErrorLog();
            // With a non-empty saved log, the new error is appended to its array: a saved log
            // holding 2 errors is written back with 3. A stored string that does not parse, or has
            // no "errors" array, lands in the catch and the new error is not saved.
            if (unparsedLogs != null && !unparsedLogs.equals("")) {
                JSONObject unparsedJsonLogs = new JSONObject(unparsedLogs);
                JSONArray unparsedJsonArray = unparsedJsonLogs.getJSONArray("errors");
                unparsedJsonArray.put(newError);
                logs.put("errors", unparsedJsonArray);
            } else {
                logs.put("errors", errors);
            }
            SharedPreferencesManager.getInstance(appContext).saveErrorLogs(logs);

        } catch (Exception e) {
            LogManager.add(logTag, "prepareLogsToSend ", e, false, null);
        }
    }

    //SAVE ERROR LOG AND WAIT FOR SYNC RESULTS IF THE NETWORK IS PERMITTED
    public void sendError(String errText, String errorCode, String errorDescription) {
        try {
            saveErrorLog(errText, errorCode, errorDescription);
            // The error is saved even offline. Only when network use is permitted is the observer
            // registered and the saved log sent; its reply arrives in update().
            if (NetworkUtil.isNetworkOperationPermitted(appContext, null)) {
                // addObserver is called on every send, but java.util.Observable does not add an
                // observer that is already registered.
                SyncManager.getInstance().addObserver(this);
                sendLogs();
            }
        } catch (Exception e) {
            LogManager.add(logTag, "Error send logs on server ", e, false, null);
        }
    }

    /**
     * Retries only when a non-empty log is stored; any exception is discarded without logging.
     */
    public void sendErrorDelayed(AlertManager manager) {
        try {
            if (NetworkUtil.isNetworkOperationPermitted(appContext, null)) {
                String savedLogs = SharedPreferencesManager.getInstance(appContext).getErrorLog();
                if (savedLogs != null && !savedLogs.equals("")) {
                    SyncManager.getInstance().addObserver(this);
                    sendLogs();
                }
            }
        } catch (Exception e) {
        }
    }

    //SEND THE STORED LOG, ONE REQUEST AT A TIME; ITS REPLY OR FAILURE ARRIVES IN update()
    private void sendLogs() {
        if (!sendingLogs) {
            // The flag takes execute's return value, so a request that did not start leaves later
            // sends free to try again. The whole stored document is sent under the key "input".
            sendingLogs = ServerApiManager.getInstance().execute(ServerApiMethod.SEND_LOGS,
                    Collections.singletonMap("input", SharedPreferencesManager.getInstance(appContext).getErrorLog()), "", appContext);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof ServerApiSyncMessage) {
            ServerApiSyncMessage message = (ServerApiSyncMessage) data;
            if (message.getApiMethod() == ServerApiMethod.SEND_LOGS) {
                // Cleared on every SEND_LOGS reply, whether it succeeded or failed, so the next
                // send can go out.
                sendingLogs = false;
            }
            if (message.getApiMethod() == ServerApiMethod.SEND_LOGS && message.getMessageCode() == SyncUpdateMessage.SYNC_SUCCESSFUL) {
                ErrorLogResponse logResponse = (ErrorLogResponse) message.getWhat();
                // Both checks must pass; any other reply keeps the stored log for a later send.
                if (logResponse.getError().getErr_code().equals("0") && logResponse.getErrorData().getInfo().equals("OK")) {
                    SharedPreferencesManager.getInstance(appContext).deleteErrorLog();
                }
            }
        }
    }

    public int parseResponse(ErrorsModel response, ServerApiRequest request, AlertManager alertManager) {
        int errorCode = 0;
        String errMsg = null;
        // A missing code stays 0. A non-numeric code makes Integer.valueOf throw
        // NumberFormatException out of this method.
        if (response.getErr_code() != null) {
            errorCode = Integer.valueOf(response.getErr_code());
        }
        if (response.getErr_msg() != null) {
            errMsg = response.getErr_msg();
        }
        if (errorCode == 701137) {
            Intent i = new Intent(appContext, MaintenanceActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a context that
            // may not be an activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(i);
        } else if (errorCode == 401503) {
            RefreshServerTokenManager.getInstance(appContext).start();
        } else if (errorCode == 400) {
            if (alertManager != null) {
                alertManager.showNotificationDialog(errMsg, appContext.getString(R.string.error_notification_server_error), appContext.getString(R.string.general_ok_button));
            }
        } else if (errorCode == 701157
                || errorCode == 701110
                || errorCode == 701123
                || errorCode == 701121
                || errorCode == 401102) {
            RefreshServerTokenManager.getInstance(appContext).removeRequest(request);
        } else if (errorCode != 0) {
            if (alertManager != null) {
                alertManager.showNotificationDialog(errMsg, appContext.getString(R.string.error_notification_server_error), appContext.getString(R.string.general_ok_button));
            }
        } else {
            // Code 0 or missing becomes NONE (1), so a return of 1 means no error. A server code
            // of 1 first takes the branch above and shows a dialog, then also matches NONE below.
            errorCode = NONE;
        }
        // Only NONE reaches removeRequest here; the token-related codes above call it themselves
        // and are also logged.
        if (errorCode == ErrorManager.NONE) {
            RefreshServerTokenManager.getInstance(appContext).removeRequest(request);
        }else {
            LogManager.add(logTag, errorCode + " Msg:" + (errMsg != null ? errMsg : ""), null, false, null);
        }
        return errorCode;
    }

    public int volleyErrorHandler(VolleyError error, Context context) {
        int httpCode = -1;
        String stacktrace = "";
        // Without a network response, httpCode stays -1 and an empty string is logged, but nothing
        // is saved or sent.
        if (error != null && error.networkResponse != null) {
            // The response body is decoded with the platform default charset.
            stacktrace = new String(error.networkResponse.data);
            httpCode = error.networkResponse.statusCode;
            sendError(stacktrace, Integer.toString(error.networkResponse.statusCode), error.networkResponse.toString());
        }
        LogManager.add(logTag, stacktrace, null, true, context);
        return httpCode;
    }
}
