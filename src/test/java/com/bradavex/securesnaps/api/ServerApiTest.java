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
import android.os.Looper;

import com.bradavex.securesnaps.activity.ContainerPhoneActivity;
import com.bradavex.securesnaps.activity.MaintenanceActivity;
import com.bradavex.securesnaps.api.model.file.AllFilesModel;
import com.bradavex.securesnaps.api.model.login.LoginDataModel;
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
import com.bradavex.securesnaps.crypto.Cryptography;
import com.bradavex.securesnaps.crypto.PublicPrivateKeyPairDTO;
import com.bradavex.securesnaps.crypto.RegisterData;
import com.bradavex.securesnaps.manager.ErrorManager;
import com.bradavex.securesnaps.manager.RefreshServerTokenManager;
import com.bradavex.securesnaps.service.SyncManager;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import stubserver.Backend;
import stubserver.StubServer;

/** The REST chain (ServerApiRequestManager → Volley → SyncManager observers) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

    private static final String PASSWORD = "secret password", PASSPHRASE = "my passphrase";
    private final List<ServerApiSyncMessage> messages = new ArrayList<>();
    private final Observer recorder = (o, data) -> {
        if (data instanceof ServerApiSyncMessage) messages.add((ServerApiSyncMessage) data);
    };
    private final Backend backend = Backend.INSTANCE;
    private Context context;
    private ServerApiRequestManager api;

    @Before
    public void setUp() {
        StubServer.start();
        context = RuntimeEnvironment.getApplication();
        setNetwork(ConnectivityManager.TYPE_WIFI);
        SyncManager.getInstance().addObserver(recorder);
        api = ServerApiRequestManager.getInstance(context);
    }

    @After
    public void tearDown() {
        SyncManager.getInstance().deleteObserver(recorder);
        backend.maintenance = false;
        RefreshServerTokenManager.getInstance(context).clear();
        ServerDataCache.getInstance().clear();
    }

    @Test
    public void everyKindOfRequestReachesTheBackendAndItsParsedReplyTheObservers() throws Exception {
        String user = logIn();
        ServerDataCache cache = ServerDataCache.getInstance();
        String camera = cache.getSystemFolders().getCamera_id() + "";

        api.getPrefs("capture", null);
        ServerApiSyncMessage prefs = await(ServerApiMethod.GET_PREFS);
        assertEquals("capture", prefs.getSyncId());
        assertEquals(1000, ((GetPrefsResponse) prefs.getWhat()).getData().getMax_files_number());
        assertEquals(camera, content("0", "").get(0).getItem_id() + "");

        assertTrue(api.createFile(camera, "", "1", "a.jpg", "enc-a", "0", "7", null));
        int fid = this.<FileCreateResponse>reply(ServerApiMethod.CREATE_FILE).getData().getFile_id();
        api.createFile(camera, "", "1", "a.jpg", "enc-a", "0", "8", null);
        assertEquals("701121", this.<FileCreateResponse>reply(ServerApiMethod.CREATE_FILE).getErr().getErr_code());
        String metadata = "{\"type\":\"IMAGE\",\"mediaItems\":[{\"cloudFileId\":\"c-1\",\"size\":\"ORIGINAL\"}]}";
        api.updateFile(fid + "", "c-1", "1", "a.jpg", "enc-a", "sha", "1", metadata, "7", null);
        assertEquals("File updated", this.<FileUpdateResponse>reply(ServerApiMethod.UPDATE_FILE).getData().getMsg());
        List<AllFilesModel> files = content(camera, "f");
        assertEquals(1, files.size());
        assertEquals(metadata, files.get(0).getItem_metadata());
        assertEquals("c-1", files.get(0).getRemote_item_id());

        api.lockFile(fid + "", "0", "d", "", "7", null);
        assertEquals("0", this.<ServerLockResponse>reply(ServerApiMethod.LOCK).getErr().getErr_code());
        api.heartbeat("7");
        assertEquals("ok", this.<HeartbeatResponse>reply(ServerApiMethod.HEARTBEAT).getData());
        api.deleteFile(fid + "", "", "0", "7", null);
        assertEquals("File Deleted", this.<FileUpdateResponse>reply(ServerApiMethod.DELETE_FILE).getData().getMsg());
        api.deleteFile(fid + "", "", "0", "7", null);
        assertEquals("701110", this.<FileUpdateResponse>reply(ServerApiMethod.DELETE_FILE).getErr().getErr_code());

        api.checkUser("0", "", null);
        assertEquals("1", this.<ValidateQuestionResponse>reply(ServerApiMethod.VALIDATE_QUESTION).getData());
        api.updateServerTokens("1", "new-access", "new-refresh", null, "", null);
        assertEquals("0", this.<UpdateServerTokensResponse>reply(ServerApiMethod.UPDATE_SERVER_TOKENS).getErr().getErr_code());
        api.getUserClouds("", null);
        assertEquals("new-access", this.<GetCloudsResponse>reply(ServerApiMethod.GET_USER_CLOUDS).getData().getUser_clouds().get(0).getAccess_token());
        api.getAmazonTokens("", null);
        assertNotNull(this.<AmazonTokensResponse>reply(ServerApiMethod.GET_AMAZON_TOKENS).getData().getToken());

        // A device not registered yet: LOGIN, then REGISTER_DEVICE.
        assertTrue(api.login(user, PASSWORD, null));
        assertEquals(user, this.<LoginResponse>reply(ServerApiMethod.LOGIN).getData().getUser_profile().getUsername());
        api.registerDevice(null);
        assertEquals("0", this.<RegisterDeviceResponse>reply(ServerApiMethod.REGISTER_DEVICE).getErr().getErr_code());
        assertTrue(api.authorize(user, "wrong password", null));
        assertEquals("401101", this.<AuthorizeResponse>reply(ServerApiMethod.AUTHORIZE).getErr().getErr_code());
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheRequestReplayed() throws Exception {
        logIn();
        String oldToken = ServerDataCache.getInstance().getAccessToken();
        backend.expireTokens();

        api.getPrefs("capture", null);
        GetPrefsResponse expired = reply(ServerApiMethod.GET_PREFS);
        assertEquals(401503, parse(expired.getErr(), ServerApiMethod.GET_PREFS, "capture"));
        await(ServerApiMethod.REFRESH_TOKEN);
        GetPrefsResponse replayed = reply(ServerApiMethod.GET_PREFS);
        assertEquals("0", replayed.getErr().getErr_code());
        assertNotEquals(oldToken, ServerDataCache.getInstance().getAccessToken());
    }

    @Test
    public void theMaintenanceCodeOpensMaintenanceAndReconnectReplays() throws Exception {
        logIn();
        backend.maintenance = true;
        api.getPrefs("capture", null);
        parse(this.<GetPrefsResponse>reply(ServerApiMethod.GET_PREFS).getErr(), ServerApiMethod.GET_PREFS, "capture");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MaintenanceActivity.class.getName(), started.getComponent().getClassName());

        backend.maintenance = false;
        api.tryReconnect();
        assertEquals("0", this.<GetPrefsResponse>reply(ServerApiMethod.GET_PREFS).getErr().getErr_code());
    }

    @Test
    public void aFailedReplyReachesTheObserversWithItsCodeAndTheErrorLogIsSentUntilAcknowledged() throws Exception {
        logIn();
        backend.failNext = 500;
        api.getPrefs("capture", null);
        backend.maintenance = true; // the log's first sending is not acknowledged
        ServerApiSyncMessage failed = await(ServerApiMethod.GET_PREFS);
        assertEquals(1, failed.getMessageCode());
        assertNull(failed.getWhat());

        // ErrorManager stored the failure and sent it; the log is deleted only once acknowledged.
        assertEquals("701137", this.<ErrorLogResponse>reply(ServerApiMethod.SEND_LOGS).getError().getErr_code());
        assertTrue(SharedPreferencesManager.getInstance(context).getErrorLog().contains("\"error_code\":\"500\""));
        backend.maintenance = false;
        ErrorManager.getInstance(context).sendErrorDelayed(null);
        assertEquals("OK", this.<ErrorLogResponse>reply(ServerApiMethod.SEND_LOGS).getErrorData().getInfo());
        assertEquals("500", backend.errorLogs.get(backend.errorLogs.size() - 1)
                .getAsJsonArray("errors").get(0).getAsJsonObject().get("error_code").getAsString());
        String log = SharedPreferencesManager.getInstance(context).getErrorLog();
        assertTrue(log == null || log.isEmpty());

        setNetwork(ConnectivityManager.TYPE_MOBILE); // Wi-Fi only is the default
        api.getPrefs("import", null);
        assertFalse(ServerApiRequestManager.isRequestAllowed);
        ServerApiSyncMessage offline = await(ServerApiMethod.GET_PREFS);
        assertEquals(2, offline.getMessageCode());
        assertEquals("import", offline.getSyncId());
    }

    @Test
    public void aLogSavedWhileNoNetworkIsPermittedIsSentOnceTheContainerIsHomeAndClearedWhenAcknowledged() throws Exception {
        setNetwork(ConnectivityManager.TYPE_MOBILE); // Wi-Fi only is the default
        ErrorManager.getInstance(context).sendError("offline", "777", "saved");
        assertTrue(SharedPreferencesManager.getInstance(context).getErrorLog().contains("\"error_code\":\"777\""));
        setNetwork(ConnectivityManager.TYPE_WIFI);

        // The container opens login; the login screen's result brings it home.
        ActivityController<ContainerPhoneActivity> container = Robolectric.buildActivity(ContainerPhoneActivity.class).setup();
        Intent login = shadowOf(container.get()).getNextStartedActivity();
        logIn();
        container.pause().stop();
        shadowOf(container.get()).receiveResult(login, 1, null);
        container.restart().resume();
        assertEquals("OK", this.<ErrorLogResponse>reply(ServerApiMethod.SEND_LOGS).getErrorData().getInfo());
        assertTrue(backend.errorLogs.get(backend.errorLogs.size() - 1).toString().contains("\"error_code\":\"777\""));
        String log = SharedPreferencesManager.getInstance(context).getErrorLog();
        assertTrue(log == null || log.isEmpty());
        container.pause().stop().destroy(); // it observes SyncManager until it stops
    }

    /** Registers a new user and logs in as LoginActivity and LoginPassphraseActivity do. */
    private String logIn() throws Exception {
        String user = "user" + System.nanoTime();
        ServerDataCache cache = ServerDataCache.getInstance();
        RegisterData data = new RegisterData();
        data.setUsername(user);
        data.setEmail(user + "@mail.example");
        PublicPrivateKeyPairDTO pair = Cryptography.generatePublicPrivateKeyPair();
        pair.setPrivateKey(Cryptography.encryptPrivateKey(pair.getPrivateKey(), user, PASSPHRASE));
        data.setPublicPrivateKeyPairDTO(pair);
        data.setPassword(Cryptography.getSha256FromString(PASSWORD));
        String passphrase = Cryptography.getSha256FromString(PASSPHRASE);
        assertTrue(cache.generateUserKeys(user + data.getPassword() + passphrase, passphrase));
        assertTrue(api.register(data, 1, "", "", null));
        assertEquals("0", this.<RegisterDeviceResponse>reply(ServerApiMethod.REGISTER).getErr().getErr_code());

        assertTrue(api.authorize(user, PASSWORD, null));
        AuthorizeResponse authorized = reply(ServerApiMethod.AUTHORIZE);
        cache.setPrivateKey(authorized.getData().getSign_priv());
        cache.setAccessToken(authorized.getData().getAccess_token());
        cache.setUsernameOriginal(authorized.getData().getUsername());
        assertTrue(cache.setDecryptedPrivateKey(user + PASSPHRASE));
        api.approveToken(user, PASSWORD, false, null);
        LoginResponse login = reply(ServerApiMethod.APPROVE_TOKEN);
        LoginDataModel d = login.getData();
        assertEquals(Cryptography.getHmacSHA256(d.getAccess_token() + d.getExpires_in() + d.getRefresh_token() + d.getIssued_at()), d.getSignature());
        cache.setTokens(d.getAccess_token(), d.getRefresh_token());
        cache.setResponse(login);
        assertTrue(cache.setDecryptedKeys(PASSPHRASE));
        return user;
    }

    private List<AllFilesModel> content(String folder, String type) throws Exception {
        assertTrue(api.getUserContent(folder, "0", type, folder, null));
        return this.<GetFolderContentResponse>reply(ServerApiMethod.GET_FOLDER_CONTENT).getData();
    }

    private int parse(com.bradavex.securesnaps.api.model.errors.ErrorsModel err, ServerApiMethod method, String syncId) {
        return ErrorManager.getInstance(context).parseResponse(err, new ServerApiRequest(syncId, method, null), null);
    }

    @SuppressWarnings("unchecked")
    private <T> T reply(ServerApiMethod method) throws Exception {
        ServerApiSyncMessage message = await(method);
        assertEquals(0, message.getMessageCode());
        return (T) message.getWhat();
    }

    /** Idles the main looper, where Volley delivers, until a message for the method arrives. */
    private ServerApiSyncMessage await(ServerApiMethod method) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ServerApiSyncMessage m : messages) {
                if (m.getApiMethod() == method) {
                    messages.remove(m);
                    return m;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no reply to " + method);
    }

    private void setNetwork(int type) {
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }
}
