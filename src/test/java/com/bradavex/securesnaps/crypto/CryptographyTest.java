/*
 * Checks two parts of the crypto layer under Robolectric: SharedPreferencesManager keeping values
 * encrypted in a per-user preferences file, and Cryptography's HMAC-SHA256 matching the signature
 * the backend puts on a login reply.
 */
package com.bradavex.securesnaps.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.bradavex.securesnaps.storage.SharedPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CryptographyTest {

    /** Preferences read back what was written, and the file holds only cipher text. */
    @Test
    public void preferencesRoundTripEncrypted() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(context);
        // A fresh store has no current user and reads it back as empty.
        assertEquals("", prefs.getCurrentUser());

        prefs.setCurrentUser("alice");
        prefs.setPasscodeLock("1234");
        assertEquals("alice", prefs.getCurrentUser());
        assertEquals("1234", prefs.getPasscodeLock());

        // The passcode file is named by the prefix plus the current user, so it can only be read
        // after setCurrentUser. The raw value must be neither empty nor the plain passcode.
        String stored = context.getSharedPreferences("userPasscodePrefsalice", Context.MODE_PRIVATE)
                .getString("passCode", "");
        assertFalse(stored.isEmpty() || stored.equals("1234"));
    }

    /**
     * The login reply's signature as the backend makes it: HMAC-SHA256 under HMAC_KEY of
     * access_token + expires_in + refresh_token + issued_at, lowercase hex (value from openssl).
     */
    @Test
    public void hmacMatchesBackendSignature() {
        assertEquals("dfc7cb54de5ded5d82ef527dd959ff28ed4620fed134c19b5de2ea80c8b68877",
                Cryptography.getHmacSHA256("a1b2c3" + 3600 + "r4s5t6" + "1765828800"));
    }
}
