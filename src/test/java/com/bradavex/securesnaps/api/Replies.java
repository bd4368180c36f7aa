/*
 * Collects the ServerApiSyncMessage values that SyncManager passes to its observers, so tests can
 * wait for the reply to a given ServerApiMethod and read its parsed body. await idles the main
 * looper in a loop until take finds a recorded reply for the method, and reply adds the check that
 * the request succeeded. logInNewUser chains register, authorize and approveToken through these
 * calls, filling the ServerDataCache singleton in the order the replies arrive. Recording starts
 * in the constructor and lasts until stop, which tests call so that the observer doesn't outlive
 * them.
 */
package com.bradavex.securesnaps.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bradavex.securesnaps.api.model.login.LoginDataModel;
import com.bradavex.securesnaps.api.response.AuthorizeResponse;
import com.bradavex.securesnaps.api.response.LoginResponse;
import com.bradavex.securesnaps.api.response.RegisterDeviceResponse;
import com.bradavex.securesnaps.cache.ServerDataCache;
import com.bradavex.securesnaps.crypto.Cryptography;
import com.bradavex.securesnaps.crypto.PublicPrivateKeyPairDTO;
import com.bradavex.securesnaps.crypto.RegisterData;
import com.bradavex.securesnaps.service.SyncManager;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test helper: records the server replies that SyncManager hands its observers, waits for them on the main
 * looper (where Volley delivers), and registers and logs in a new user through the REST calls.
 */
public class Replies {
    public static final String PASSWORD = "secret password", PASSPHRASE = "my passphrase";
    /**
     * A copy-on-write list lets take remove the match it is iterating over without a
     * ConcurrentModificationException.
     */
    private final List<ServerApiSyncMessage> messages = new CopyOnWriteArrayList<>();
    /**
     * Notifications other than sync messages are ignored; the sync messages are kept in arrival
     * order.
     */
    private final Observer recorder = (o, data) -> {
        if (data instanceof ServerApiSyncMessage) messages.add((ServerApiSyncMessage) data);
    };

    /** Starts recording. */
    public Replies() {
        SyncManager.getInstance().addObserver(recorder);
    }

    public void stop() {
        SyncManager.getInstance().deleteObserver(recorder);
    }

    /** Takes the first reply to the method that has arrived, or null. */
    public ServerApiSyncMessage take(ServerApiMethod method) {
        // Earliest match first, so two replies to one method are taken in the order they arrived.
        for (ServerApiSyncMessage m : messages) {
            if (m.getApiMethod() == method) {
                messages.remove(m);
                return m;
            }
        }
        return null;
    }

    /** Idles the main looper until a reply to the method arrives, and takes it. */
    public ServerApiSyncMessage await(ServerApiMethod method) throws InterruptedException {
        // Up to 3000 rounds with 10 ms sleeps, so at least 30 seconds, before the AssertionError.
        for (int i = 0; i < 3000; i++) {
            // Idling first runs any reply already queued, so a ready reply is taken without
            // sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            ServerApiSyncMessage m = take(method);
            if (m != null) {
                return m;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no reply to " + method);
    }

    /** The parsed reply to the method, which must have been answered (message code 0). */
    @SuppressWarnings("unchecked")
    public <T> T reply(ServerApiMethod method) throws InterruptedException {
        ServerApiSyncMessage message = await(method);
        assertEquals(method + " failed", 0, message.getMessageCode());
        // The cast is unchecked: a wrong T only fails with a ClassCastException where the caller
        // uses the result.
        return (T) message.getWhat();
    }

    /** Registers a new user and logs in as LoginActivity and LoginPassphraseActivity do; returns the username. */
    public String logInNewUser() throws Exception {
        ServerApiRequestManager api = ServerApiRequestManager.getInstance(RuntimeEnvironment.getApplication());
        ServerDataCache cache = ServerDataCache.getInstance();
        String user = "user" + System.nanoTime();
        RegisterData data = new RegisterData();
        data.setUsername(user);
        data.setEmail(user + "@mail.example");
        PublicPrivateKeyPairDTO pair = Cryptography.generatePublicPrivateKeyPair();
        // The private key is encrypted with the username and passphrase, and
        // setDecryptedPrivateKey below opens it with the same two values joined.
        pair.setPrivateKey(Cryptography.encryptPrivateKey(pair.getPrivateKey(), user, PASSPHRASE));
        data.setPublicPrivateKeyPairDTO(pair);
        // The server receives the SHA-256 of the password; generateUserKeys gets the username,
        // this hash and the passphrase hash joined.
        data.setPassword(Cryptography.getSha256FromString(PASSWORD));
        String passphrase = Cryptography.getSha256FromString(PASSPHRASE);
        assertTrue(cache.generateUserKeys(user + data.getPassword() + passphrase, passphrase));
        assertTrue(api.register(data, 1, "", "", null));
        // Registration must also carry error code "0", not just message code 0.
        assertEquals("0", this.<RegisterDeviceResponse>reply(ServerApiMethod.REGISTER).getErr().getErr_code());

        assertTrue(api.authorize(user, PASSWORD, null));
        AuthorizeResponse authorized = reply(ServerApiMethod.AUTHORIZE);
        // Each cache step uses values from the reply before it, so these lines keep the order of
        // the replies.
        cache.setPrivateKey(authorized.getData().getSign_priv());
        cache.setAccessToken(authorized.getData().getAccess_token());
        cache.setUsernameOriginal(authorized.getData().getUsername());
        assertTrue(cache.setDecryptedPrivateKey(user + PASSPHRASE));
        assertTrue(api.approveToken(user, PASSWORD, false, null));
        LoginResponse login = reply(ServerApiMethod.APPROVE_TOKEN);
        LoginDataModel d = login.getData();
        // The signature must equal the HMAC-SHA256 of the access token, expiry, refresh token and
        // issue time, concatenated in that order.
        assertEquals(Cryptography.getHmacSHA256(d.getAccess_token() + d.getExpires_in() + d.getRefresh_token() + d.getIssued_at()), d.getSignature());
        cache.setTokens(d.getAccess_token(), d.getRefresh_token());
        cache.setResponse(login);
        assertTrue(cache.setDecryptedKeys(PASSPHRASE));
        return user;
    }
}
