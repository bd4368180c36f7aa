/*
 * Coordinates one in-flight token refresh and replays requests parked while it runs. Callers park
 * requests with addRequest and call start, which fires refreshTokens unless a refresh is already
 * running and under ten seconds old. The instance observes SyncManager. When a REFRESH_TOKEN
 * result arrives, update clears the in-progress state. On success it stores the new tokens and
 * re-executes each parked request; on any parsed error it broadcasts a logout.
 */
package com.bradavex.securesnaps.manager;

import android.content.Context;
import android.content.Intent;

import com.bradavex.securesnaps.api.ServerApiManager;
import com.bradavex.securesnaps.api.ServerApiMethod;
import com.bradavex.securesnaps.api.ServerApiRequest;
import com.bradavex.securesnaps.api.ServerApiRequestManager;
import com.bradavex.securesnaps.api.ServerApiSyncMessage;
import com.bradavex.securesnaps.api.response.RefreshTokenResponse;
import com.bradavex.securesnaps.cache.ServerDataCache;
import com.bradavex.securesnaps.service.SyncManager;
import com.bradavex.securesnaps.service.SyncUpdateMessage;
import com.bradavex.securesnaps.storage.LogManager;
import com.bradavex.securesnaps.storage.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class RefreshServerTokenManager implements Observer {

    private static final String LOG_TAG = "SecureSnaps:" + RefreshServerTokenManager.class.getSimpleName();

    private Context context;

    private static RefreshServerTokenManager instance;

    private boolean refreshing = false;

    private long lastRefreshTime = 0;

    private List<ServerApiRequest> pendingRequests = new ArrayList<>();

    /**
     * Registering here means update receives sync messages as soon as the instance exists.
     */
    private RefreshServerTokenManager(Context context) {
        this.context = context;

        SyncManager.getInstance().addObserver(this);

    }

    /**
     * The Context given on the first call is the one kept; contexts passed on later calls are
     * ignored.
     */
    public static RefreshServerTokenManager getInstance(Context context) {

        if (instance == null) {
            instance = new RefreshServerTokenManager(context);
        }

        return instance;
    }

    public void addRequest(ServerApiRequest serverApiRequest) {
    
        pendingRequests.add(serverApiRequest);

    }

    /**
     * Removes at most one request: scanning from the end, it takes the most recently added one
     * whose id and method both equal the argument's. Returns unchanged when the list is empty or
     * the argument has no id or method.
     */
    public void removeRequest(ServerApiRequest serverApiRequest) {
    
        if (pendingRequests.isEmpty() || serverApiRequest.getMethod() == null || serverApiRequest.getId() == null) {
            return;
        }
        
        for (int i = pendingRequests.size() - 1; i >= 0; i--) {
    
            ServerApiRequest req = pendingRequests.get(i);
            
            if (req.getId() == null || !req.getId().equals(serverApiRequest.getId())) {
                continue;
            }
            
            if (!req.getMethod().equals(serverApiRequest.getMethod())) {
                continue;
            }
            
            pendingRequests.remove(i);
            return;

        }

    }

    public void clear() {
        pendingRequests.clear();
        refreshing = false;
    }

    public void start() {

        // a refresh older than 10 seconds is considered stale
        if (System.currentTimeMillis() - lastRefreshTime > 10 * 1000) {
            // Clearing the flag lets a refresh whose reply never arrived be reissued; with
            // lastRefreshTime at 0, as on first use or after update, this check passes.
            refreshing = false;
        }

        if (!refreshing) {
            refreshing = true;
            lastRefreshTime = System.currentTimeMillis();
            ServerApiRequestManager.getInstance(context).refreshTokens();

            // Logs the first parked request's URL as the trigger. With an empty list get(0) throws
            // and the catch only prints the trace, so the refresh already issued is unaffected.
            try {
                LogManager.add(LOG_TAG, "Refresh token called by:" + pendingRequests.get(0).getMethod().getUrl(), null, false, null);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Re-sends each parked request in insertion order with its original method, params and id;
     * nothing is removed from the list here.
     */
    public void resumePendingRequests() {

        for (ServerApiRequest serverApiRequest : pendingRequests) {
            ServerApiManager.getInstance().execute(serverApiRequest.getMethod(), serverApiRequest.getParams(), serverApiRequest.getId(), context);
        }

    }

    public boolean isRunning() {
        return refreshing;
    }

    @Override
    public void update(Observable observable, Object data) {

        if (!(data instanceof ServerApiSyncMessage)) {
            return;
        }

        ServerApiSyncMessage syncMessage = (ServerApiSyncMessage) data;

        if (syncMessage.getApiMethod() != ServerApiMethod.REFRESH_TOKEN) {
            return;
        }

        // Reset before the success check, so any outcome lets the next start call issue a new
        // refresh at once.
        refreshing = false;
        lastRefreshTime = 0;

        // On a non-success sync code nothing is replayed and no logout is sent; parked requests
        // stay in the list.
        if (syncMessage.getMessageCode() != SyncUpdateMessage.SYNC_SUCCESSFUL) {
            return;
        }

        RefreshTokenResponse refreshTokenResponse = (RefreshTokenResponse) syncMessage.getWhat();

        int errorCode = ErrorManager.getInstance(context).parseResponse(refreshTokenResponse.getErr(), new ServerApiRequest(syncMessage.getSyncId(), syncMessage.getApiMethod(), null), null);

        switch (errorCode) {

            case ErrorManager.NONE:

                ServerDataCache.getInstance().setTokens(refreshTokenResponse.getData().getAccess_token(), refreshTokenResponse.getData().getRefresh_token());
                SharedPreferencesManager.getInstance(context).setRefreshToken(refreshTokenResponse.getData().getRefresh_token());
                resumePendingRequests();
                break;

            default:

                // Any code other than NONE ends the session through the logoutUser broadcast, and
                // parked requests are not replayed.
                context.sendBroadcast(new Intent("logoutUser"));
                break;
        }

    }


}
