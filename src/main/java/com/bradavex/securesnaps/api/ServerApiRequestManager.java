/*
 * Builds the parameter map for each backend call and routes every call through one private send
 * step. That step passes the call to ServerApiManager and records in the static isRequestAllowed
 * whether it went out. Login-flow calls add the device fields and send the password as its
 * SHA-256. Session calls pass only their own fields and a sync id. A session request that went out
 * with a sync id is handed to RefreshServerTokenManager so it can be sent again later. getInstance
 * must have been called with a context before any sender runs, since every send uses the stored
 * context.
 */
package com.bradavex.securesnaps.api;

import android.content.Context;
import android.os.Build;

import com.bradavex.securesnaps.alerts.AlertManager;
import com.bradavex.securesnaps.cache.ServerDataCache;
import com.bradavex.securesnaps.crypto.Cryptography;
import com.bradavex.securesnaps.crypto.RegisterData;
import com.bradavex.securesnaps.manager.RefreshServerTokenManager;
import com.bradavex.securesnaps.util.SystemProperties;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's senders: each fills the parameters of its ServerApiMethod and hands the request to
 * ServerApiManager. A sent request is kept by RefreshServerTokenManager until its reply is
 * parsed, so that it can be sent again after a token refresh. The alert managers are not used
 * here: a false return (or isRequestAllowed) tells the caller nothing was sent.
 */
public class ServerApiRequestManager {

    /**
     * The client id and secret go only with AUTHORIZE, LOGIN and REFRESH_TOKEN.
     */
    private static final String CLIENT_ID = "securesnaps-android";
    private static final String CLIENT_SECRET = "securesnaps-android-secret";
    private static final String PLATFORM = "android";
    /** Items per GET_FOLDER_CONTENT page. */
    private static final String PAGE_SIZE = "50";

    /**
     * Methods that open a session or renew its tokens. send never hands these to
     * RefreshServerTokenManager, so a replay never repeats a login step or the refresh itself.
     */
    private static final EnumSet<ServerApiMethod> NOT_REPLAYED = EnumSet.of(ServerApiMethod.AUTHORIZE,
            ServerApiMethod.APPROVE_TOKEN, ServerApiMethod.LOGIN, ServerApiMethod.REGISTER, ServerApiMethod.REFRESH_TOKEN);

    /**
     * The single shared instance, made on the first getInstance call.
     */
    private static ServerApiRequestManager instance;

    /** Whether the last request was handed on to be sent. */
    public static boolean isRequestAllowed;

    /**
     * The application context from the latest getInstance call. It is used for the Android ID,
     * ServerApiManager and RefreshServerTokenManager.
     */
    private Context context;

    private ServerApiRequestManager() {
    }

    /**
     * Like the other managers, each call keeps the caller's (application) context for the
     * requests that follow.
     */
    public static ServerApiRequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new ServerApiRequestManager();
        }
        // The context is replaced on every call, not only on creation, and is always the
        // application context, so the singleton never holds an Activity.
        instance.context = context.getApplicationContext();
        return instance;
    }

    private boolean send(ServerApiMethod method, Map<String, String> params, String tag) {
        // The result is also written to the static flag. Callers of the void senders drop the
        // return value and can read this flag to learn whether the request went out.
        isRequestAllowed = ServerApiManager.getInstance().execute(method, params, tag, context);
        // Only session requests are kept: not those that make the session, nor the refresh
        // itself, nor one without a sync id to match its reply.
        if (isRequestAllowed && tag != null && !NOT_REPLAYED.contains(method)) {
            // The kept request shares the params map that was just sent. That map is built fresh
            // for each call, so no other sender changes it before a replay.
            RefreshServerTokenManager.getInstance(context).addRequest(new ServerApiRequest(tag, method, params));
        }
        return isRequestAllowed;
    }

    /**
     * Turns alternating key and value arguments into a map: params("a", "1", "b", "2") gives {a=1,
     * b=2}. The count must be even, else reading keysAndValues[i + 1] for the last key throws
     * ArrayIndexOutOfBoundsException. A repeated key keeps its last value, and null values are
     * stored as null.
     */
    private Map<String, String> params(String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /**
     * Puts the device identity after the caller's pairs, so these three keys override any
     * same-named key the caller passed.
     */
    private Map<String, String> device(String... keysAndValues) {
        Map<String, String> params = params(keysAndValues);
        params.put("device_ident", SystemProperties.getAndroidID(context));
        params.put("device_name", Build.MODEL);
        params.put("platform", PLATFORM);
        return params;
    }

    /**
     * Login step 1. The server compares the password's SHA-256, as REGISTER sent it.
     */
    public boolean authorize(String username, String password, AlertManager alert) {
        // The empty string is a non-null sync id, but AUTHORIZE is in NOT_REPLAYED, so the request
        // is not kept.
        return send(ServerApiMethod.AUTHORIZE, device("username", username, "password", Cryptography.getSha256FromString(password),
                "client_id", CLIENT_ID, "client_secret", CLIENT_SECRET), "");
    }

    /**
     * Login step 2, with the profile and the user's keys. A password not yet hashed is sent as
     * its SHA-256.
     */
    public boolean approveToken(String username, String password, boolean passwordHashed, AlertManager alert) {
        // With passwordHashed true the value is sent unchanged, so a caller that already holds the
        // SHA-256 does not hash it twice. With false, a password p goes out as SHA-256(p), as in
        // authorize.
        return send(ServerApiMethod.APPROVE_TOKEN, device("username", username,
                "password", passwordHashed ? password : Cryptography.getSha256FromString(password),
                "include_profile", "true", "include_key", "true"), "");
    }

    /**
     * Login from a device not registered yet: the token and user data at once; the security
     * question then unlocks the keys and registers the device.
     */
    public boolean login(String username, String password, AlertManager alert) {
        // Carries the client credentials as authorize does, plus force_login and the two include
        // flags that ask for the profile and keys in the same reply.
        return send(ServerApiMethod.LOGIN, device("username", username, "password", Cryptography.getSha256FromString(password),
                "client_id", CLIENT_ID, "client_secret", CLIENT_SECRET, "include_profile", "true", "include_key", "true",
                "force_login", "true"), "");
    }

    public boolean registerDevice(AlertManager alert) {
        // The username comes from the session (see username()). ServerDataCache must already hold
        // a profile or the AUTHORIZE username, else null is sent. force is always "true".
        return send(ServerApiMethod.REGISTER_DEVICE, device("username", username(), "force", "true"), "");
    }

    /**
     * Registration. The password in registerData is already hashed; the file key and secret are
     * the ones ServerDataCache.generateUserKeys just made, so that login can return them.
     */
    public boolean register(RegisterData registerData, int registerType, String questionId, String tag, AlertManager alert) {
        // ServerDataCache must already hold the freshly generated key and secret when this runs.
        // REGISTER is never kept for replay, even with a non-null tag.
        return send(ServerApiMethod.REGISTER, device("username", registerData.getUsername(), "password", registerData.getPassword(),
                "pub_key", registerData.getPublicPrivateKeyPairDTO().getPublicKey(),
                "priv_key", registerData.getPublicPrivateKeyPairDTO().getPrivateKey(),
                "key", ServerDataCache.getInstance().getKey(), "secret", ServerDataCache.getInstance().getSecret(),
                "question_id", questionId, "email", registerData.getEmail()), tag);
    }

    /**
     * The logged-in user's name: from the profile after login, else as AUTHORIZE returned it.
     */
    private String username() {
        ServerDataCache cache = ServerDataCache.getInstance();
        // Prefers the profile username over the one AUTHORIZE returned. It returns null when the
        // cache holds neither.
        return cache.getUserProfile() != null ? cache.getUserProfile().getUsername() : cache.getUsernameOriginal();
    }

    public void checkUser(String questionId, String tag, AlertManager alert) {
        // Nothing is returned, so isRequestAllowed is the only sign of whether the check went out.
        // The reply carries "1" or "0" as a string.
        send(ServerApiMethod.VALIDATE_QUESTION, params("username", username(),
                "question_id", questionId), tag);
    }

    public boolean refreshTokens() {
        // Sends the refresh token held in ServerDataCache. REFRESH_TOKEN is in NOT_REPLAYED, so
        // the refresh itself is never queued for replay.
        return send(ServerApiMethod.REFRESH_TOKEN, params("client_id", CLIENT_ID, "client_secret", CLIENT_SECRET,
                "refresh_token", ServerDataCache.getInstance().getRefreshToken()), "");
    }

    public void getPrefs(String tag, AlertManager alert) {
        // With null params, ServerApiVolleyTask fills every placeholder in this method's URL or
        // body with an empty string.
        send(ServerApiMethod.GET_PREFS, null, tag);
    }

    public boolean getUserContent(String parentItemId, String itemId, String type, String tag, AlertManager alert) {
        // Asks for one page of PAGE_SIZE items. Every value goes as a string, the page size
        // included.
        return send(ServerApiMethod.GET_FOLDER_CONTENT, params("parent_item_id", parentItemId, "item_id", itemId, "n", PAGE_SIZE,
                "type", type), tag);
    }

    public boolean createFile(String folderId, String bssFid, String bssId, String fileName, String encFileName, String checksum,
                              String tag, AlertManager alert) {
        // Sends the plain and encrypted names with bssFid, bssId and the checksum. Unlike
        // updateFile, it returns whether the request went out.
        return send(ServerApiMethod.CREATE_FILE, params("folder_id", folderId, "bss_fid", bssFid, "bss_id", bssId,
                "file_name", fileName, "enc_file_name", encFileName, "checksum", checksum), tag);
    }

    public void updateFile(String fid, String bssFid, String bssId, String fileName, String encFileName, String checksum,
                           String rLock, String metaData, String tag, AlertManager alert) {
        // A null argument is stored as null in the map and reaches the request as an empty string.
        send(ServerApiMethod.UPDATE_FILE, params("fid", fid, "bss_fid", bssFid, "bss_id", bssId, "file_name", fileName,
                "enc_file_name", encFileName, "checksum", checksum, "r_lock", rLock, "meta_data", metaData), tag);
    }

    public void lockFile(String itemId, String isDir, String lockType, String fileHash, String tag, AlertManager alert) {
        // isDir is passed as a string, as are all parameters.
        send(ServerApiMethod.LOCK, params("item_id", itemId, "is_dir", isDir, "lock_type", lockType, "file_hash", fileHash), tag);
    }

    public void deleteFile(String fid, String bssFid, String rLock, String tag, AlertManager alert) {
        send(ServerApiMethod.DELETE_FILE, params("fid", fid, "bss_fid", bssFid, "r_lock", rLock), tag);
    }

    public void heartbeat(String tag) {
        // No parameters are sent. Only the sync id ties the reply to this heartbeat.
        send(ServerApiMethod.HEARTBEAT, null, tag);
    }

    public void getAmazonTokens(String tag, AlertManager alert) {
        send(ServerApiMethod.GET_AMAZON_TOKENS, null, tag);
    }

    public void getUserClouds(String tag, AlertManager alert) {
        // Sends the session username; see username().
        send(ServerApiMethod.GET_USER_CLOUDS, params("username", username()), tag);
    }

    public void updateServerTokens(String bssId, String cAccessToken, String cRefreshToken, String rootBssFolderId, String tag,
                                   AlertManager alert) {
        send(ServerApiMethod.UPDATE_SERVER_TOKENS, params("bss_id", bssId, "c_access_token", cAccessToken,
                "c_refresh_token", cRefreshToken, "root_bss_folder_id", rootBssFolderId), tag);
    }

    /**
     * After maintenance: sends again the requests that are still waiting for a reply, and a
     * heartbeat, so that MaintenanceActivity learns whether the backend answers again even when
     * none is waiting (maintenance met at login: AUTHORIZE is not kept).
     */
    public void tryReconnect() {
        // Replays first, so the waiting requests go out before the heartbeat. The heartbeat with
        // sync id "reconnect" is a session request and is itself kept for replay like the others.
        RefreshServerTokenManager.getInstance(context).resumePendingRequests();
        heartbeat("reconnect");
    }
}
