/*
 * Static helpers with no shared state: text and file digests, the login HMAC, RSA key generation
 * and signing, deriving a key and IV from a password, and AES-CBC for strings and for stored
 * preferences. Every AES path goes through aes, which builds a fresh Bouncy Castle cipher per
 * call, so nothing carries over between calls. Most helpers catch exceptions and return null, so
 * callers must check for null. sign, getKeyAndIV and getStrongKeyAndIV throw instead.
 */
package com.bradavex.securesnaps.crypto;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.DigestException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

/**
 * Hashes, signatures and AES (CBC, PKCS7 padding) for the app. Digests, HMAC and RSA come from the
 * platform's default providers, AES from Bouncy Castle's lightweight API. Binary results are
 * hex (hashes, HMAC) or Base64 without line breaks (keys, signatures, cipher texts), so they fit
 * into the JSON templates as they are.
 */
public class Cryptography {

    /**
     * Key of the HMAC-SHA256 that the backend puts into the login reply's signature. It is
     * shared with the backend and known before any token exists.
     */
    public static final String HMAC_KEY = "SecureSnaps-login-signature-v1";

    /**
     * Key material of the local preference encryption.
     */
    private static final String PREFERENCES_KEY = "SecureSnaps-local-preferences-v1";

    /**
     * A fixed charset, so hashes and cipher texts don't depend on the device's default encoding.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String RSA = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

    public static String getSha256FromString(String text) {
        // Always 64 lowercase hex characters; a null text gives null, because digest catches the
        // exception.
        return digest("SHA-256", text);
    }

    public static String getMd5FromString(String text) {
        // 32 lowercase hex characters, or null under the same rules as the SHA-256 helper.
        return digest("MD5", text);
    }

    /**
     * SHA-1 of the file's bytes as lowercase hex, or null when the file can't be read.
     */
    public static String getSha1FromFile(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            // Reads the file in 8 KiB blocks, so large files are never loaded whole.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                md.update(buffer, 0, read);
            }
            // 40 lowercase hex characters.
            return Hex.toHexString(md.digest());
        } catch (Exception e) {
            return null;
        } finally {
            RijndaelCrypt.close(in);
        }
    }

    /**
     * HMAC-SHA256 of the UTF-8 text under HMAC_KEY as lowercase hex, or null on failure.
     */
    public static String getHmacSHA256(String body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(HMAC_KEY.getBytes(UTF8), "HmacSHA256"));
            // 64 hex characters; a null body gives null through the catch.
            return Hex.toHexString(mac.doFinal(body.getBytes(UTF8)));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A fresh RSA signing pair: the public key X.509-encoded, the private key PKCS#8-encoded, both
     * in Base64. Null on failure.
     */
    public static PublicPrivateKeyPairDTO generatePublicPrivateKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(RSA);
            generator.initialize(2048);
            KeyPair keyPair = generator.generateKeyPair();

            PublicPrivateKeyPairDTO keyPairDTO = new PublicPrivateKeyPairDTO();
            keyPairDTO.setPublicKey(Base64.toBase64String(keyPair.getPublic().getEncoded()));
            keyPairDTO.setPrivateKey(Base64.toBase64String(keyPair.getPrivate().getEncoded()));
            return keyPairDTO;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Encrypts the private key under the SHA-256 of username + passphrase, the same way login
     * decrypts it again (ServerDataCache.setDecryptedPrivateKey). Null on failure.
     */
    public static String encryptPrivateKey(String privateKey, String username, String passphrase) {
        try {
            // The hex SHA-256 of the plain concatenation is the password for getKeyAndIV; for
            // example, username "ann" and passphrase "pw" hash the string "annpw".
            return encryptString(privateKey, getKeyAndIV(getSha256FromString(username + passphrase)));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * SHA256withRSA signature of the UTF-8 data with the Base64 PKCS#8 private key, in Base64.
     */
    public static String sign(String data, String privateKey) throws NoSuchProviderException,
            NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException, SignatureException {
        KeyFactory keyFactory = KeyFactory.getInstance(RSA);
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        // privateKey must be the Base64 PKCS#8 form that generatePublicPrivateKeyPair produces.
        signature.initSign(keyFactory.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey))));
        signature.update(data.getBytes(UTF8));
        return Base64.toBase64String(signature.sign());
    }

    /**
     * A new random key and IV. The token is mixed with a random salt, so the same token never
     * gives the same key twice.
     */
    public static CipherParameters getStrongKeyAndIV(String token) throws DigestException, NoSuchAlgorithmException {
        byte[] salt = new byte[32];
        // The 32 random bytes become 64 hex characters appended to the token before derivation.
        new SecureRandom().nextBytes(salt);
        return getKeyAndIV(token + Hex.toHexString(salt));
    }

    /**
     * 256-bit key and 128-bit IV derived from the password alone (no salt, one round of
     * SHA-256): key = H(password), IV = first half of H(key + password).
     */
    public static CipherParameters getKeyAndIV(String password) throws DigestException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] passwordBytes = password.getBytes(UTF8);
        byte[] key = new byte[32];
        // iv receives the full 32-byte digest; only its first 16 bytes are kept below, because an
        // AES IV is one 16-byte block.
        byte[] iv = new byte[32];

        md.update(passwordBytes);
        // digest(buf, off, len) writes into key and resets md, so the second hash starts fresh.
        md.digest(key, 0, key.length);
        md.update(key);
        md.update(passwordBytes);
        md.digest(iv, 0, iv.length);

        // The 32-byte key makes this AES-256.
        return new ParametersWithIV(new KeyParameter(key), Arrays.copyOf(iv, 16));
    }

    /**
     * AES-CBC of the UTF-8 text in Base64; RijndaelCrypt.decryptKeyString reverses it. Null on
     * failure.
     */
    public static String encryptString(String plain, CipherParameters keyAndIV) {
        try {
            // Only InvalidCipherTextException is caught here, so a null plain text throws to the
            // caller.
            return Base64.toBase64String(aes(true, keyAndIV, plain.getBytes(UTF8)));
        } catch (InvalidCipherTextException e) {
            return null;
        }
    }

    /**
     * Encrypts a preference value under the app's fixed key with a random IV, stored in front of
     * the cipher text. Null stays null; null on failure.
     */
    public static String encryptAES_CBC(String value) {
        if (value == null) {
            return null;
        }
        try {
            byte[] iv = new byte[16];
            // A new IV on every call means the same value encrypts differently each time;
            // decryptAES_CBC reads it back from the first 16 bytes.
            new SecureRandom().nextBytes(iv);
            byte[] encrypted = aes(true, preferencesKey(iv), value.getBytes(UTF8));

            // Layout is the 16-byte IV, then the cipher text; for example, a 5-byte value pads to
            // one 16-byte block, giving 32 bytes and 44 Base64 characters.
            byte[] result = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, result, 0, iv.length);
            System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
            return Base64.toBase64String(result);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reverses encryptAES_CBC. An empty value (a preference that isn't set) gives "", a value that
     * can't be decrypted gives null.
     */
    public static String decryptAES_CBC(String value) {
        if (value == null || value.isEmpty()) {
            return value;
        }
        try {
            byte[] data = Base64.decode(value);
            // A decoded value shorter than 16 bytes makes copyOfRange throw, and a wrong pad makes
            // the cipher throw; both end in null.
            byte[] decrypted = aes(false, preferencesKey(Arrays.copyOf(data, 16)),
                    Arrays.copyOfRange(data, 16, data.length));
            return new String(decrypted, UTF8);
        } catch (Exception e) {
            return null;
        }
    }

    private static CipherParameters preferencesKey(byte[] iv) throws NoSuchAlgorithmException {
        // The key is recomputed from the constant on every call; only the IV changes.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(PREFERENCES_KEY.getBytes(UTF8));
        return new ParametersWithIV(new KeyParameter(key), iv);
    }

    /**
     * A new AES-CBC cipher with PKCS7 padding, set up for one direction.
     */
    static PaddedBufferedBlockCipher aesCipher(boolean encrypt, CipherParameters keyAndIV) {
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(AESEngine.newInstance()));
        cipher.init(encrypt, keyAndIV);
        return cipher;
    }

    static byte[] aes(boolean encrypt, CipherParameters keyAndIV, byte[] input) throws InvalidCipherTextException {
        PaddedBufferedBlockCipher cipher = aesCipher(encrypt, keyAndIV);
        // getOutputSize leaves room for padding, so the buffer can be longer than the result; for
        // example, 5 plain bytes encrypt to 16, and when decrypting the real length is known only
        // after doFinal strips the padding.
        byte[] output = new byte[cipher.getOutputSize(input.length)];
        int length = cipher.processBytes(input, 0, input.length, output, 0);
        // doFinal handles the last block and the padding; a bad pad while decrypting throws
        // InvalidCipherTextException.
        length += cipher.doFinal(output, length);
        // Trims the buffer to the bytes actually produced.
        return Arrays.copyOf(output, length);
    }

    private static String digest(String algorithm, String text) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            return Hex.toHexString(md.digest(text.getBytes(UTF8)));
        } catch (Exception e) {
            return null;
        }
    }
}
