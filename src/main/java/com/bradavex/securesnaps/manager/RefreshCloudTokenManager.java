/*
 * Refreshes a cloud provider's tokens for a listener. start records the cloud id and listener and
 * asks the server for Amazon tokens when the id is 4, or for the user's cloud list otherwise; the
 * replies come back through update. For the cloud list, an access token matching the cache leads
 * to a provider refresh through a CloudManager, whose result comes back through
 * handleRefreshResult. A result of 2 pushes the cached tokens to the server and reports success. A
 * differing token replaces the cached cloud list and reports success at once. Amazon tokens are
 * copied into the cached cloud model. The running flag is set and cleared by the caller.
 */
package com.bradavex.securesnaps.manager;

import android.content.Context;

import com.bradavex.securesnaps.alerts.AlertManager;
import com.bradavex.securesnaps.api.ServerApiMethod;
import com.bradavex.securesnaps.api.ServerApiRequest;
import com.bradavex.securesnaps.api.ServerApiRequestManager;
import com.bradavex.securesnaps.api.ServerApiSyncMessage;
import com.bradavex.securesnaps.api.model.clouds.AmazonTokensModel;
import com.bradavex.securesnaps.api.model.clouds.UserCloudsModel;
import com.bradavex.securesnaps.api.response.AmazonTokensResponse;
import com.bradavex.securesnaps.api.response.GetCloudsResponse;
import com.bradavex.securesnaps.api.response.UpdateServerTokensResponse;
import com.bradavex.securesnaps.cache.ServerDataCache;
import com.bradavex.securesnaps.clouds.CloudManager;
import com.bradavex.securesnaps.service.SyncManager;
import com.bradavex.securesnaps.service.SyncUpdateMessage;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import unnamed.RefreshTokenResponseListener;

/**
 * Registers with SyncManager once, at construction. It reacts to GET_USER_CLOUDS and
 * GET_AMAZON_TOKENS messages only while a refresh runs, and to every UPDATE_SERVER_TOKENS message.
 */
public class RefreshCloudTokenManager implements Observer {

    private static RefreshCloudTokenManager instance = null;
    private Context context;

    private boolean running;
    /**
     * Replaced on each start; it receives the outcome of the latest refresh only.
     */
    private OnTokenRefresh listener;

    /**
     * Id of the cloud being refreshed, set by start and read by every later step.
     */
    private int cloudId;

    // Gives the helper classes outside this package access to the listener
    public static OnTokenRefresh getListener(RefreshCloudTokenManager manager) {
        return manager.listener;
    }

    // Gives the helper classes outside this package access to the refresh result handling
    public static void handleRefreshResult(RefreshCloudTokenManager manager, long result) {
        manager.applyRefreshResult(result);
    }

    private RefreshCloudTokenManager(Context context) {
        this.context = context;
        SyncManager.getInstance().addObserver(this);
    }

    public static RefreshCloudTokenManager getInstance(Context context) {
        if (instance == null) {
            instance = new RefreshCloudTokenManager(context);
        }
        return instance;
    }

    public void start(int aCloudId, OnTokenRefresh listener) {
        cloudId = aCloudId;
        this.listener = listener;
        if (cloudId == 4) { // amazon
            ServerApiRequestManager.getInstance(context).getAmazonTokens("", null);
        } else {
            ServerApiRequestManager.getInstance(context).getUserClouds("", null);
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * oldSyncId is the sync id of the GET_USER_CLOUDS reply that led to this refresh.
     */
    private void refreshServerTokens(final String oldSyncId) {
        CloudManager cloudManager = new CloudManager(context, new RefreshTokenResponseListener(this));
        cloudManager.setProvider(context, ServerDataCache.getInstance().getUserCloudById(cloudId));
        cloudManager.refreshServerTokens(oldSyncId);
    }

    private void applyRefreshResult(long result) {
        // Only a result of 2 does anything; any other value leaves the listener uncalled and the
        // running flag as it was.
        if (result == 2L) {
            UserCloudsModel cloud = ServerDataCache.getInstance().getUserCloudById(cloudId);
            // Sends the cached access token, refresh token and root folder id to the server, then
            // reports success without waiting for that reply.
            ServerApiRequestManager.getInstance(context).updateServerTokens(cloudId + "", cloud.getAccess_token(), cloud.getRefresh_token(), cloud.getRoot_bss_folder_id(), null, null);
            listener.onTokenRefreshSuccess();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof ServerApiSyncMessage) {
            ServerApiSyncMessage message = (ServerApiSyncMessage) data;
            if (message.getApiMethod() == ServerApiMethod.GET_USER_CLOUDS) {
                // Messages whose code is not 0, or that arrive while no refresh runs, are ignored.
                if (message.getMessageCode() == SyncUpdateMessage.SYNC_SUCCESSFUL && running) {
                    GetCloudsResponse clouds = (GetCloudsResponse) message.getWhat();
                    ServerApiRequest sar = new ServerApiRequest(message.getSyncId(), message.getApiMethod(), null);
                    AlertManager alertManager = new AlertManager(context);
                    // parseResponse returns NONE only for an absent, 0 or 1 error code. Any other
                    // code ends the handling here with no listener call.
                    switch (ErrorManager.getInstance(context).parseResponse(clouds.getErr(), sar, alertManager)) {
                        case ErrorManager.NONE:
                            // If the server's token for this cloud matches the cache, the provider
                            // is asked to refresh it. If it differs, the server's cloud list
                            // replaces the cache and the refresh counts as done.
                            if (isTokenUnchanged(clouds.getData().getUser_clouds(), cloudId)) {
                                refreshServerTokens(message.getSyncId());
                            } else {
                                ServerDataCache.getInstance().setUserClouds(clouds.getData().getUser_clouds());
                                listener.onTokenRefreshSuccess();
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else if (message.getApiMethod() == ServerApiMethod.UPDATE_SERVER_TOKENS) {
                // Handled whether or not a refresh is running. The reply goes through
                // parseResponse only for its side effects, such as dialogs, logging and
                // removeRequest; both switch arms then do nothing more.
                if (message.getMessageCode() == SyncUpdateMessage.SYNC_SUCCESSFUL) {
                    UpdateServerTokensResponse ust = (UpdateServerTokensResponse) message.getWhat();
                    ServerApiRequest sar = new ServerApiRequest(message.getSyncId(), message.getApiMethod(), null);
                    AlertManager alertManager = new AlertManager(context);
                    switch (ErrorManager.getInstance(context).parseResponse(ust.getErr(), sar, alertManager)) {
                        case ErrorManager.NONE:
                            break;
                        default:
                            break;
                    }
                }
            } else if (message.getApiMethod() == ServerApiMethod.GET_AMAZON_TOKENS) {
                if (message.getMessageCode() == SyncUpdateMessage.SYNC_SUCCESSFUL && running) {
                    AmazonTokensResponse atr = (AmazonTokensResponse) message.getWhat();
                    ServerApiRequest sar = new ServerApiRequest(message.getSyncId(), message.getApiMethod(), null);
                    AlertManager alertManager = new AlertManager(context);
                    // Unlike the cloud-list path, a non-NONE code here reports an error to the
                    // listener.
                    switch (ErrorManager.getInstance(context).parseResponse(atr.getErr(), sar, alertManager)) {
                        case ErrorManager.NONE:
                            AmazonTokensModel amazonTokens = atr.getData();
                            // The cached model is updated in place, so later reads of this cloud
                            // from ServerDataCache see the new tokens.
                            UserCloudsModel userCloudsModel = ServerDataCache.getInstance().getUserCloudById(cloudId);
                            userCloudsModel.setAccess_token(amazonTokens.getC_access_token());
                            userCloudsModel.setRefresh_token(amazonTokens.getC_refresh_token());
                            userCloudsModel.setToken(amazonTokens.getToken());
                            listener.onTokenRefreshSuccess();
                            break;
                        default:
                            listener.onTokenRefreshError();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Entries are paired by index, so serverClouds and the cached list must share the same
     * order. Any exception, such as an index past the end of serverClouds or a null token,
     * returns false and is treated as a changed token.
     */
    private boolean isTokenUnchanged(List<UserCloudsModel> serverClouds, int aCloudId) {
        try {
            // For example, with a cache of [id 3, id 5] and aCloudId 5, the token of
            // serverClouds.get(1) is compared with the cached token of id 5.
            for (int i = 0; i < ServerDataCache.getInstance().getUserClouds().size(); i++) {
                if (ServerDataCache.getInstance().getUserClouds().get(i).getId() == aCloudId &&
                        serverClouds.get(i).getAccess_token().equals(ServerDataCache.getInstance().getUserClouds().get(i).getAccess_token())) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    public interface OnTokenRefresh {
        void onTokenRefreshSuccess();

        void onTokenRefreshError();
    }

}
