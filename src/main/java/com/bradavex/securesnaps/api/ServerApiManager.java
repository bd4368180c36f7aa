/*
 * Sends server calls. execute maps each ServerApiMethod to the response class its Volley task
 * should parse and starts that task under the caller's tag. Before any dispatch it asks
 * NetworkUtil whether network use is allowed; if not, the method is reported to SyncManager as
 * unavailable instead. A shared instance comes from getInstance, and constructing any instance
 * installs a fresh CookieManager as the process-wide default CookieHandler.
 */
package com.bradavex.securesnaps.api;

import android.content.Context;

import com.bradavex.securesnaps.api.response.AmazonTokensResponse;
import com.bradavex.securesnaps.api.response.AuthorizeResponse;
import com.bradavex.securesnaps.api.response.CloudAccessResponse;
import com.bradavex.securesnaps.api.response.ErrorLogResponse;
import com.bradavex.securesnaps.api.response.ExistItemResponse;
import com.bradavex.securesnaps.api.response.FileCreateResponse;
import com.bradavex.securesnaps.api.response.FileUpdateResponse;
import com.bradavex.securesnaps.api.response.GetChangelistResponse;
import com.bradavex.securesnaps.api.response.GetCloudsResponse;
import com.bradavex.securesnaps.api.response.GetFolderContentResponse;
import com.bradavex.securesnaps.api.response.GetPrefsResponse;
import com.bradavex.securesnaps.api.response.GetUserDataResponse;
import com.bradavex.securesnaps.api.response.HeartbeatResponse;
import com.bradavex.securesnaps.api.response.LoginResponse;
import com.bradavex.securesnaps.api.response.RefreshTokenResponse;
import com.bradavex.securesnaps.api.response.RegisterDeviceResponse;
import com.bradavex.securesnaps.api.response.ServerLockResponse;
import com.bradavex.securesnaps.api.response.UpdateServerTokensResponse;
import com.bradavex.securesnaps.api.response.ValidateQuestionResponse;
import com.bradavex.securesnaps.service.SyncManager;
import com.bradavex.securesnaps.service.SyncUpdateMessage;
import com.bradavex.securesnaps.util.NetworkUtil;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.Map;

/**
 * ServerAPIManager class.
 */
public class ServerApiManager {

    private final static String TAG = "SecureSnaps:" + ServerApiManager.class.getSimpleName();
    /**
     * Created lazily by getInstance; the constructor is public, so other instances can still be
     * made, and each one replaces the default cookie handler.
     */
    private static ServerApiManager instance;

    public ServerApiManager() {
        // Set new cookie manager
        CookieManager cookieManager = new CookieManager();
        // CookieHandler.setDefault is global to the process, so each construction stops using the
        // cookies held by the previous default manager.
        CookieHandler.setDefault(cookieManager);
    }

    public static ServerApiManager getInstance() {
        if (null == instance) {
            instance = new ServerApiManager();
        }
        return instance;
    }

    /**
     * Execute method that executes a REST method with a Volley Task.
     *
     * @param method a ServerApiMethod value
     * @param callParams a Map of type String containing call parameters
     * @param tag a String used for identifying request, and its callback
     * @param context a Context value
     *  
     * @return a boolean representing whether or not method was executed successfully
     */
    public boolean execute(ServerApiMethod method, Map<String, String> callParams, String tag, Context context) {
        // Becomes true only once a task has been created and executeVolleyRequest has returned
        // without throwing; it says nothing about the server's answer.
        boolean ret = false;
        try {
            // If this check throws, the catch below returns false and nothing is sent or reported
            // to SyncManager.
            if (NetworkUtil.isNetworkOperationPermitted(context, null)) {
                // A null method makes the switch throw NullPointerException, which the catch turns
                // into false. Each case differs only in the response class handed to
                // ServerApiVolleyTask.
                switch (method) {
                case AUTHORIZE:
                    new ServerApiVolleyTask<AuthorizeResponse>(method, callParams, AuthorizeResponse.class, context, tag).executeVolleyRequest();
                    break;

                // APPROVE_TOKEN and LOGIN share the same endpoint and both parse into a
                // LoginResponse.
                case APPROVE_TOKEN:
                case LOGIN:
                    new ServerApiVolleyTask<LoginResponse>(method, callParams, LoginResponse.class, context, tag).executeVolleyRequest();
                    break;

                case SEND_LOGS:
                    new ServerApiVolleyTask<ErrorLogResponse>(method, callParams, ErrorLogResponse.class, context, tag).executeVolleyRequest();
                    break;

                case VALIDATE_QUESTION:
                    new ServerApiVolleyTask<ValidateQuestionResponse>(method, callParams, ValidateQuestionResponse.class, context, tag).executeVolleyRequest();
                    break;

                // REGISTER reuses RegisterDeviceResponse, the same type as REGISTER_DEVICE.
                case REGISTER:
                case REGISTER_DEVICE:
                    new ServerApiVolleyTask<RegisterDeviceResponse>(method, callParams, RegisterDeviceResponse.class, context, tag).executeVolleyRequest();
                    break;

                case REFRESH_TOKEN:
                    new ServerApiVolleyTask<RefreshTokenResponse>(method, callParams, RefreshTokenResponse.class, context, tag).executeVolleyRequest();
                    break;

                case GET_USER_DATA:
                    new ServerApiVolleyTask<GetUserDataResponse>(method, callParams, GetUserDataResponse.class, context, tag).executeVolleyRequest();
                    break;

                // Both cloud listings parse into GetCloudsResponse.
                case GET_CLOUDS:
                case GET_USER_CLOUDS:
                    new ServerApiVolleyTask<GetCloudsResponse>(method,
                            callParams, GetCloudsResponse.class, context,
                            tag).executeVolleyRequest();
                    break;

                case GET_AMAZON_TOKENS:
                    new ServerApiVolleyTask<AmazonTokensResponse>(method, callParams, AmazonTokensResponse.class, context, tag).executeVolleyRequest();
                    break;

                case GET_FOLDER_CONTENT:
                    new ServerApiVolleyTask<GetFolderContentResponse>(method, callParams, GetFolderContentResponse.class, context, tag).executeVolleyRequest();
                    break;

                case CHECK_FILE_EXISTS:
                    new ServerApiVolleyTask<ExistItemResponse>(method, callParams, ExistItemResponse.class, context, tag).executeVolleyRequest();
                    break;

                case UPDATE_SERVER_TOKENS:
                    new ServerApiVolleyTask<UpdateServerTokensResponse>(method, callParams, UpdateServerTokensResponse.class, context, tag).executeVolleyRequest();
                    break;
                case REFRESH_CLOUD_KEYS:
                    new ServerApiVolleyTask<CloudAccessResponse>(method, callParams, CloudAccessResponse.class, context, tag).executeVolleyRequest();
                    break;

                case CREATE_FILE:
                    new ServerApiVolleyTask<FileCreateResponse>(method, callParams, FileCreateResponse.class, context, tag).executeVolleyRequest();
                    break;

                case UPDATE_FILE:
                    new ServerApiVolleyTask<FileUpdateResponse>(method, callParams, FileUpdateResponse.class, context, tag).executeVolleyRequest();
                    break;

                case LOCK:
                    new ServerApiVolleyTask<ServerLockResponse>(method, callParams, ServerLockResponse.class, context, tag).executeVolleyRequest();
                    break;

                case HEARTBEAT:
                    new ServerApiVolleyTask<HeartbeatResponse>(method, callParams, HeartbeatResponse.class, context, tag).executeVolleyRequest();
                    break;

                // Deletion parses into FileUpdateResponse, the same type as UPDATE_FILE.
                case DELETE_FILE:
                    new ServerApiVolleyTask<FileUpdateResponse>(method, callParams, FileUpdateResponse.class, context, tag).executeVolleyRequest();
                    break;

                case GET_CHANGELIST:
                    new ServerApiVolleyTask<GetChangelistResponse>(method, callParams, GetChangelistResponse.class, context, tag).executeVolleyRequest();
                    break;

                case GET_PREFS:
                    new ServerApiVolleyTask<GetPrefsResponse>(method, callParams, GetPrefsResponse.class, context, tag).executeVolleyRequest();
                    break;

                // Every constant of ServerApiMethod has a case above, so this is reached only for
                // a constant added without one; execute then still returns true without sending
                // anything.
                default:
                    break;
                }

                ret = true;
            } else {
                // Hands the method to SyncManager as SYNC_NET_UNAVAILABLE with the request's tag. ret
                // stays false, and an exception here also leaves false.
                SyncManager.getInstance().sync(method, SyncUpdateMessage.SYNC_NET_UNAVAILABLE, null, tag);
            }
        } catch (Exception e) {
        }
        return ret;
    }
}
