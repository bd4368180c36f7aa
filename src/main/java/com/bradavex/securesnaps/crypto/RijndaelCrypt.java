/*
 * Encrypts and decrypts whole files and byte streams with an AES cipher built per call from the
 * key and IV that ServerDataCache holds, plus one string decryption keyed by a password hash.
 * Every file method opens its streams, hands them to process, and turns any exception into a 0 or
 * null result, so callers learn only success or failure. process reads the key on each call, so
 * the cache must already hold the decrypted key and secret before any file method runs. Every
 * stream is closed through close, whatever happened.
 */
package com.bradavex.securesnaps.crypto;

import android.content.Context;

import com.bradavex.securesnaps.cache.FileMemoryCache;
import com.bradavex.securesnaps.cache.ServerDataCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.DigestException;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.io.CipherOutputStream;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

/**
 * AES (Rijndael with 128-bit blocks) in CBC mode with PKCS7 padding. Files are encrypted with the
 * user's file key and IV held by ServerDataCache, so a file encrypted on one device opens on
 * every device of the same user. File methods return 1 on success and 0 on failure.
 */
public class RijndaelCrypt {

    /**
     * Decrypts a string made by Cryptography.encryptString with the key derived from the password
     * hash. The text is returned as it is; a wrong password throws or gives text without the
     * beginkey-- markers.
     */
    public String decryptKeyString(String encrypted, String passwordHash)
            throws DigestException, NoSuchAlgorithmException, InvalidCipherTextException {
        // The Base64 text is decoded before any decryption, so a malformed string fails with an
        // exception before the key is used.
        byte[] decrypted = Cryptography.aes(false, Cryptography.getKeyAndIV(passwordHash), Base64.decode(encrypted));
        return new String(decrypted, Charset.forName("UTF-8"));
    }

    /**
     * The source is opened first, so an unreadable source returns 0 without creating the
     * destination; close skips whichever stream is still null.
     */
    public int encryptFile(String srcPath, String dstPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcPath);
            out = new FileOutputStream(dstPath);
            return process(true, in, out);
        } catch (Exception e) {
            return 0;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * The byte array is wrapped in a stream that needs no closing, so only the file stream is
     * closed; with PKCS7 padding an empty array still writes one full 16-byte block.
     */
    public int encryptFile(byte[] data, String dstPath) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(dstPath);
            return process(true, new ByteArrayInputStream(data), out);
        } catch (Exception e) {
            return 0;
        } finally {
            close(out);
        }
    }

    /**
     * Decrypts into the external files directory under the encrypted name plus "_temp" (removed
     * by CacheManager's temp file cleanup) and hands the path to FileMemoryCache for the viewer.
     */
    public int decryptFileToFile(Context context, String encPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            // Example: /x/y/abc.enc is decrypted to abc.enc_temp in the app's external files
            // directory.
            File decryptedFile = new File(context.getExternalFilesDir(null), new File(encPath).getName() + "_temp");
            in = new FileInputStream(encPath);
            out = new FileOutputStream(decryptedFile);
            // The path is published only after the last block and padding went through, so
            // FileMemoryCache is never pointed at a file whose decryption threw.
            if (process(false, in, out) == 1) {
                FileMemoryCache.getInstance().setFilePath(decryptedFile.getAbsolutePath());
                return 1;
            }
        } catch (Exception e) {
        } finally {
            close(in);
            close(out);
        }
        return 0;
    }

    /**
     * Returns the decrypted bytes, or null on failure.
     */
    public byte[] decryptFileToMemory(Context context, String encPath) {
        InputStream in = null;
        try {
            in = new FileInputStream(encPath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // toByteArray still works after process closed the stream, because closing a
            // ByteArrayOutputStream has no effect; the whole plaintext is held in memory, so a
            // large file costs its full size.
            return (process(false, in, out) == 1) ? out.toByteArray() : null;
        } catch (Exception e) {
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Streams everything through the cipher; closing the cipher stream writes the last block
     * (and checks the padding when decrypting), and closes out.
     */
    private int process(boolean encrypt, InputStream in, OutputStream out) throws IOException {
        // The cipher is built anew for every call and always starts from the same IV, so the same
        // plaintext under the same key always gives the same ciphertext.
        CipherOutputStream cipherOut = new CipherOutputStream(out, Cryptography.aesCipher(encrypt, getFileKeyAndIV()));
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            cipherOut.write(buffer, 0, read);
        }
        // Without this close the final padded block is never written, and an encrypted file would
        // be short by up to one block.
        cipherOut.close();
        return 1;
    }

    /**
     * The user's file key and IV. After login they carry the beginkey--/--endkey markers, after
     * registration they are bare hex.
     */
    private CipherParameters getFileKeyAndIV() {
        // Example: beginkey--00ff--endkey and 00ff both become 00ff, so either form decodes. The
        // hex length sets the AES key size (32, 48 or 64 digits for 16, 24 or 32 bytes), and the
        // IV has to decode to 16 bytes, the block size.
        String key = ServerDataCache.getInstance().getKeyDecrypted().replace("beginkey--", "").replace("--endkey", "");
        String iv = ServerDataCache.getInstance().getSecretDecrypted().replace("beginkey--", "").replace("--endkey", "");
        return new ParametersWithIV(new KeyParameter(Hex.decode(key)), Hex.decode(iv));
    }

    /**
     * Accepts null and drops the IOException, so cleanup in a finally block never replaces the
     * method's own result.
     */
    static void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
        }
    }
}
