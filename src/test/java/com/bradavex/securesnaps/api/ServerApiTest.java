/*
 * Tests the app's REST requests end to end. Each call on ServerApiRequestManager goes to the
 * server that StubServer starts, and the parsed reply comes back through SyncManager's observers,
 * where Replies records it. Backend.INSTANCE holds the server's state, so tests switch its
 * maintenance and failure flags and read the error logs it received. Most tests first log in a new
 * user through Replies; tearDown resets the flags and the token and data singletons so that the
 * next test starts logged out.
 */
package com.bradavex.securesnaps.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bradavex.securesnaps.activity.ContainerPhoneActivity;
import com.bradavex.securesnaps.activity.MaintenanceActivity;
import com.bradavex.securesnaps.api.model.file.AllFilesModel;
import com.bradavex.securesnaps.api.response.AmazonTokensResponse;
import com.bradavex.securesnaps.api.response.AuthorizeResponse;
import com.bradavex.securesnaps.api.response.ErrorLogResponse;
import com.bradavex.securesnaps.api.response.FileCreateResponse;
import com.bradavex.securesnaps.api.response.FileUpdateResponse;
import com.bradavex.securesnaps.api.response.GetCloudsResponse;
import com.bradavex.securesnaps.api.response.GetFolderContentResponse;
import com.bradavex.securesnaps.api.response.GetPrefsResponse;
import com.bradavex.securesnaps.api.response.HeartbeatResponse;
import com.bradavex.securesnaps.api.response.LoginResponse;
import com.bradavex.securesnaps.api.response.RegisterDeviceResponse;
import com.bradavex.securesnaps.api.response.ServerLockResponse;
import com.bradavex.securesnaps.api.response.UpdateServerTokensResponse;
import com.bradavex.securesnaps.api.response.ValidateQuestionResponse;
import com.bradavex.securesnaps.cache.ServerDataCache;
import com.bradavex.securesnaps.manager.ErrorManager;
import com.bradavex.securesnaps.manager.RefreshServerTokenManager;
import com.bradavex.securesnaps.storage.SharedPreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import stubserver.Backend;
import stubserver.StubServer;

/** The REST chain (ServerApiRequestManager → Volley → SyncManager observers) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

    /**
     * A shared singleton, so a flag set here stays set for later tests unless tearDown resets it.
     */
    private final Backend backend = Backend.INSTANCE;
    private Context context;
    private ServerApiRequestManager api;
    private Replies replies;

    @Before
    public void setUp() {
        StubServer.start();
        context = RuntimeEnvironment.getApplication();
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // Recording starts before any request is sent, so no reply is missed.
        replies = new Replies();
        api = ServerApiRequestManager.getInstance(context);
    }

    @After
    public void tearDown() {
        // Removing the observer stops a finished test's Replies from collecting replies during
        // later tests.
        replies.stop();
        backend.maintenance = false;
        RefreshServerTokenManager.getInstance(context).clear();
        ServerDataCache.getInstance().clear();
    }

    @Test
    public void everyKindOfRequestReachesTheBackendAndItsParsedReplyTheObservers() throws Exception {
        String user = replies.logInNewUser();
        ServerDataCache cache = ServerDataCache.getInstance();
        String camera = cache.getSystemFolders().getCamera_id() + "";

        api.getPrefs("capture", null);
        ServerApiSyncMessage prefs = replies.await(ServerApiMethod.GET_PREFS);
        // The sync id given with a request comes back on its reply.
        assertEquals("capture", prefs.getSyncId());
        assertEquals(1000, ((GetPrefsResponse) prefs.getWhat()).getData().getMax_files_number());
        // The root folder "0" lists the camera folder first.
        assertEquals(camera, content("0", "").get(0).getItem_id() + "");

        assertTrue(api.createFile(camera, "", "1", "a.jpg", "enc-a", "0", "7", null));
        int fid = replies.<FileCreateResponse>reply(ServerApiMethod.CREATE_FILE).getData().getFile_id();
        api.createFile(camera, "", "1", "a.jpg", "enc-a", "0", "8", null);
        // A second create in the same folder under the same name gets an error code instead of a
        // new id.
        assertEquals("701121", replies.<FileCreateResponse>reply(ServerApiMethod.CREATE_FILE).getErr().getErr_code());
        String metadata = "{\"type\":\"IMAGE\",\"mediaItems\":[{\"cloudFileId\":\"c-1\",\"size\":\"ORIGINAL\"}]}";
        api.updateFile(fid + "", "c-1", "1", "a.jpg", "enc-a", "sha", "1", metadata, "7", null);
        assertEquals("File updated", replies.<FileUpdateResponse>reply(ServerApiMethod.UPDATE_FILE).getData().getMsg());
        // A listing with type "f" shows the one file, now carrying the metadata and remote id from
        // the update.
        List<AllFilesModel> files = content(camera, "f");
        assertEquals(1, files.size());
        assertEquals(metadata, files.get(0).getItem_metadata());
        assertEquals("c-1", files.get(0).getRemote_item_id());

        api.lockFile(fid + "", "0", "d", "", "7", null);
        assertEquals("0", replies.<ServerLockResponse>reply(ServerApiMethod.LOCK).getErr().getErr_code());
        api.heartbeat("7");
        assertEquals("ok", replies.<HeartbeatResponse>reply(ServerApiMethod.HEARTBEAT).getData());
        api.deleteFile(fid + "", "", "0", "7", null);
        assertEquals("File Deleted", replies.<FileUpdateResponse>reply(ServerApiMethod.DELETE_FILE).getData().getMsg());
        api.deleteFile(fid + "", "", "0", "7", null);
        // Deleting the same id a second time is answered with an error code.
        assertEquals("701110", replies.<FileUpdateResponse>reply(ServerApiMethod.DELETE_FILE).getErr().getErr_code());

        api.checkUser("0", "", null);
        assertEquals("1", replies.<ValidateQuestionResponse>reply(ServerApiMethod.VALIDATE_QUESTION).getData());
        api.updateServerTokens("1", "new-access", "new-refresh", null, "", null);
        assertEquals("0", replies.<UpdateServerTokensResponse>reply(ServerApiMethod.UPDATE_SERVER_TOKENS).getErr().getErr_code());
        api.getUserClouds("", null);
        // The user clouds now carry the access token passed to updateServerTokens.
        assertEquals("new-access", replies.<GetCloudsResponse>reply(ServerApiMethod.GET_USER_CLOUDS).getData().getUser_clouds().get(0).getAccess_token());
        api.getAmazonTokens("", null);
        assertNotNull(replies.<AmazonTokensResponse>reply(ServerApiMethod.GET_AMAZON_TOKENS).getData().getToken());

        // A device not registered yet: LOGIN, then REGISTER_DEVICE.
        assertTrue(api.login(user, Replies.PASSWORD, null));
        assertEquals(user, replies.<LoginResponse>reply(ServerApiMethod.LOGIN).getData().getUser_profile().getUsername());
        api.registerDevice(null);
        assertEquals("0", replies.<RegisterDeviceResponse>reply(ServerApiMethod.REGISTER_DEVICE).getErr().getErr_code());
        assertTrue(api.authorize(user, "wrong password", null));
        // A wrong password still reaches the observers with message code 0; only the error code
        // shows the failure.
        assertEquals("401101", replies.<AuthorizeResponse>reply(ServerApiMethod.AUTHORIZE).getErr().getErr_code());
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheRequestReplayed() throws Exception {
        replies.logInNewUser();
        String oldToken = ServerDataCache.getInstance().getAccessToken();
        // From here on the server rejects the current tokens.
        backend.expireTokens();

        api.getPrefs("capture", null);
        GetPrefsResponse expired = replies.reply(ServerApiMethod.GET_PREFS);
        // ErrorManager returns this code for the expired token; a REFRESH_TOKEN reply follows,
        // then a second GET_PREFS reply, which succeeds with a new token.
        assertEquals(401503, parse(expired.getErr(), ServerApiMethod.GET_PREFS, "capture"));
        replies.await(ServerApiMethod.REFRESH_TOKEN);
        GetPrefsResponse replayed = replies.reply(ServerApiMethod.GET_PREFS);
        assertEquals("0", replayed.getErr().getErr_code());
        assertNotEquals(oldToken, ServerDataCache.getInstance().getAccessToken());
    }

    @Test
    public void theMaintenanceCodeOpensMaintenanceAndReconnectReplays() throws Exception {
        replies.logInNewUser();
        backend.maintenance = true;
        api.getPrefs("capture", null);
        parse(replies.<GetPrefsResponse>reply(ServerApiMethod.GET_PREFS).getErr(), ServerApiMethod.GET_PREFS, "capture");
        // After the maintenance error has been parsed, the application's next started activity
        // must be MaintenanceActivity.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MaintenanceActivity.class.getName(), started.getComponent().getClassName());

        backend.maintenance = false;
        api.tryReconnect();
        // The GET_PREFS reply after tryReconnect comes from the request being sent again, now
        // answered normally.
        assertEquals("0", replies.<GetPrefsResponse>reply(ServerApiMethod.GET_PREFS).getErr().getErr_code());
    }

    @Test
    public void aFailedReplyReachesTheObserversWithItsCodeAndTheErrorLogIsSentUntilAcknowledged() throws Exception {
        replies.logInNewUser();
        // The server fails the next request with this status.
        backend.failNext = 500;
        api.getPrefs("capture", null);
        backend.maintenance = true; // the log's first sending is not acknowledged
        ServerApiSyncMessage failed = replies.await(ServerApiMethod.GET_PREFS);
        // A failed request still reaches the observers, with message code 1 and no parsed body.
        assertEquals(1, failed.getMessageCode());
        assertNull(failed.getWhat());

        // ErrorManager stored the failure and sent it; the log is deleted only once acknowledged.
        assertEquals("701137", replies.<ErrorLogResponse>reply(ServerApiMethod.SEND_LOGS).getError().getErr_code());
        // The failure stays in preferences as JSON while the sent log is unacknowledged.
        assertTrue(SharedPreferencesManager.getInstance(context).getErrorLog().contains("\"error_code\":\"500\""));
        backend.maintenance = false;
        // Sending again with maintenance off gets the acknowledgement; after that the stored log
        // is empty or absent.
        ErrorManager.getInstance(context).sendErrorDelayed(null);
        assertEquals("OK", replies.<ErrorLogResponse>reply(ServerApiMethod.SEND_LOGS).getErrorData().getInfo());
        assertEquals("500", backend.errorLogs.get(backend.errorLogs.size() - 1)
                .getAsJsonArray("errors").get(0).getAsJsonObject().get("error_code").getAsString());
        String log = SharedPreferencesManager.getInstance(context).getErrorLog();
        assertTrue(log == null || log.isEmpty());

        setNetwork(ConnectivityManager.TYPE_MOBILE); // Wi-Fi only is the default
        api.getPrefs("import", null);
        // With Wi-Fi only and a mobile network the manager refuses the request, yet observers
        // still get a reply with message code 2 and the original sync id.
        assertFalse(ServerApiRequestManager.isRequestAllowed);
        ServerApiSyncMessage offline = replies.await(ServerApiMethod.GET_PREFS);
        assertEquals(2, offline.getMessageCode());
        assertEquals("import", offline.getSyncId());
    }

    @Test
    public void aLogSavedWhileNoNetworkIsPermittedIsSentOnceTheContainerIsHomeAndClearedWhenAcknowledged() throws Exception {
        setNetwork(ConnectivityManager.TYPE_MOBILE); // Wi-Fi only is the default
        // No network is permitted here, so the log can only be stored.
        ErrorManager.getInstance(context).sendError("offline", "777", "saved");
        assertTrue(SharedPreferencesManager.getInstance(context).getErrorLog().contains("\"error_code\":\"777\""));
        setNetwork(ConnectivityManager.TYPE_WIFI);

        // The container opens login; the login screen's result brings it home.
        ActivityController<ContainerPhoneActivity> container = Robolectric.buildActivity(ContainerPhoneActivity.class).setup();
        Intent login = shadowOf(container.get()).getNextStartedActivity();
        replies.logInNewUser();
        container.pause().stop();
        // Result code 1 from the login screen brings the container home; the test expects the
        // stored log to be sent once the container resumes.
        shadowOf(container.get()).receiveResult(login, 1, null);
        container.restart().resume();
        assertEquals("OK", replies.<ErrorLogResponse>reply(ServerApiMethod.SEND_LOGS).getErrorData().getInfo());
        assertTrue(backend.errorLogs.get(backend.errorLogs.size() - 1).toString().contains("\"error_code\":\"777\""));
        String log = SharedPreferencesManager.getInstance(context).getErrorLog();
        assertTrue(log == null || log.isEmpty());
        container.pause().stop().destroy(); // it observes SyncManager until it stops
    }

    private List<AllFilesModel> content(String folder, String type) throws Exception {
        // Starts a folder listing and uses the folder id as the sync id too.
        assertTrue(api.getUserContent(folder, "0", type, folder, null));
        return replies.<GetFolderContentResponse>reply(ServerApiMethod.GET_FOLDER_CONTENT).getData();
    }

    private int parse(com.bradavex.securesnaps.api.model.errors.ErrorsModel err, ServerApiMethod method, String syncId) {
        // Parses the error as the answer to a request for this method and sync id, and returns
        // ErrorManager's code.
        return ErrorManager.getInstance(context).parseResponse(err, new ServerApiRequest(syncId, method, null), null);
    }

    private void setNetwork(int type) {
        // Does the same as Screens.network, on the application's connectivity service.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }
}
