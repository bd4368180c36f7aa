/*
 * Exercises the keys a user gets at registration and must recover at login, all through the
 * ServerDataCache singleton. One test encrypts an RSA private key under the user and passphrase,
 * checks that only the right string decrypts it, and verifies its signature with the JDK's own
 * SHA256withRSA. The other makes the file key and secret, encrypts a photo from bytes and from a
 * file, clears the cache as a new session would, restores the encrypted keys and decrypts the
 * files with them. tearDown clears the cache because each test leaves decrypted keys in it.
 */
package com.bradavex.securesnaps.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bradavex.securesnaps.cache.FileMemoryCache;
import com.bradavex.securesnaps.cache.ServerDataCache;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The key chain as registration makes it and login reads it back, through ServerDataCache.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyChainTest {

    private static final String USER = "Alice";
    private static final String PASSPHRASE = "correct horse";

    @After
    public void tearDown() {
        ServerDataCache.getInstance().clear();
    }

    /** RegisterPassphraseActivity's key pair, decrypted at login, signs what the server verifies. */
    @Test
    public void privateKeyRoundTripSignsForRegisteredPublicKey() throws Exception {
        PublicPrivateKeyPairDTO pair = Cryptography.generatePublicPrivateKeyPair();
        String plainPrivateKey = pair.getPrivateKey();
        // The user and passphrase go in as two arguments, while setDecryptedPrivateKey below is
        // given them joined into one string.
        String encrypted = Cryptography.encryptPrivateKey(plainPrivateKey, USER, PASSPHRASE);
        assertNotEquals(plainPrivateKey, encrypted);

        ServerDataCache cache = ServerDataCache.getInstance();
        cache.setPrivateKey(encrypted);
        // a wrong passphrase fails and keeps nothing, also one whose decryption ends in valid padding
        String wrong = null;
        for (int i = 0; wrong == null; i++) {
            try {
                new RijndaelCrypt().decryptKeyString(encrypted, Cryptography.getSha256FromString(USER + "wrong " + i));
                wrong = "wrong " + i;
            } catch (InvalidCipherTextException e) {
                // most wrong passphrases fail at the padding
            }
        }
        // Even that key must be refused, and it must leave no decrypted key behind.
        assertFalse(cache.setDecryptedPrivateKey(USER + wrong));
        assertNull(cache.getPrivateKeyDecrypted());
        assertTrue(cache.setDecryptedPrivateKey(USER + PASSPHRASE));
        assertEquals(plainPrivateKey, cache.getPrivateKeyDecrypted());

        // what ServerApiStringRequest signs
        String data = "tok%2Fen" + "https://service.example/api" + "/accesscontrol/login";
        String signature = Cryptography.sign(data, cache.getPrivateKeyDecrypted());

        // The signature is checked with the JDK rather than the app's code, using the public key
        // decoded from its Base64 X.509 form.
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.getDecoder().decode(pair.getPublicKey()))));
        verifier.update(data.getBytes(StandardCharsets.UTF_8));
        assertTrue(verifier.verify(Base64.getDecoder().decode(signature)));
    }

    /**
     * File keys made at registration come back at login only with the right passphrase, and a
     * file encrypted with the registration keys opens with the login keys.
     */
    @Test
    public void fileKeysAndFilesRoundTrip() throws Exception {
        // Password and passphrase go in as SHA-256 strings; the first argument joins user,
        // password and passphrase.
        String password = Cryptography.getSha256FromString("secret");
        String passphrase = Cryptography.getSha256FromString(PASSPHRASE);
        ServerDataCache registration = ServerDataCache.getInstance();
        assertTrue(registration.generateUserKeys(USER + password + passphrase, passphrase));
        String key = registration.getKeyDecrypted();
        String secret = registration.getSecretDecrypted();

        Context context = RuntimeEnvironment.getApplication();
        File dir = context.getExternalFilesDir(null);
        byte[] photo = "\u00ffJPEG bytes of a photo, longer than one AES block".getBytes(StandardCharsets.UTF_8);
        File source = new File(dir, "source.jpg");
        Files.write(source.toPath(), photo);
        String encFromBytes = new File(dir, "enc1").getPath();
        String encFromFile = new File(dir, "enc2").getPath();
        RijndaelCrypt crypt = new RijndaelCrypt();
        // Both encryptFile forms, from bytes and from a path, are expected to return 1.
        assertEquals(1, crypt.encryptFile(photo, encFromBytes));
        assertEquals(1, crypt.encryptFile(source.getPath(), encFromFile));
        // ISO-8859-1 maps each byte to one char, so any plaintext left in the file would show up
        // as the substring.
        assertFalse(new String(Files.readAllBytes(new File(encFromBytes).toPath()), StandardCharsets.ISO_8859_1)
                .contains("JPEG"));

        // a new session: the server hands back the encrypted key and secret
        String encryptedKey = registration.getKey();
        String encryptedSecret = registration.getSecret();
        // After clear(), the cache holds only what is set below, as it would in a fresh login
        // session.
        registration.clear();
        ServerDataCache login = ServerDataCache.getInstance();
        login.setKey(encryptedKey);
        login.setSecret(encryptedSecret);

        // setDecryptedKeys takes the raw passphrase, unlike generateUserKeys, which was given its
        // hash.
        assertFalse(login.setDecryptedKeys("wrong passphrase"));
        assertEquals(null, login.getKeyDecrypted());
        assertTrue(login.setDecryptedKeys(PASSPHRASE));
        // The decrypted values come back padded, so they are compared with padKey of the
        // originals.
        assertEquals(CryptoUtils.padKey(key), login.getKeyDecrypted());
        assertEquals(CryptoUtils.padKey(secret), login.getSecretDecrypted());

        // One file is decrypted straight into memory; the other goes to a temp file whose path
        // FileMemoryCache then holds.
        assertArrayEquals(photo, crypt.decryptFileToMemory(context, encFromBytes));
        assertEquals(1, crypt.decryptFileToFile(context, encFromFile));
        String decryptedPath = FileMemoryCache.getInstance().getFilePath();
        assertTrue(decryptedPath.contains("_temp"));
        assertArrayEquals(photo, Files.readAllBytes(new File(decryptedPath).toPath()));
    }
}
