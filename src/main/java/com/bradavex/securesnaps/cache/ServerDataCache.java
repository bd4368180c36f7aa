/*
 * Holds, in one process-wide object, what the server returns at login or on a user-data refresh:
 * tokens, profile, question and cloud lists, system folders, and the encrypted key, secret and
 * private key. setResponse copies a reply in. setDecryptedKeys and setDecryptedPrivateKey then
 * turn the encrypted values into usable ones with the user's encryption password. generateUserKeys
 * goes the other way: it builds new key material from a cloud service token and stores it
 * encrypted. The cloud-id lookups read whatever list setResponse or setUserClouds stored last.
 */
package com.bradavex.securesnaps.cache;

import com.bradavex.securesnaps.api.model.clouds.UserCloudsModel;
import com.bradavex.securesnaps.api.model.login.GetUserDataModel;
import com.bradavex.securesnaps.api.model.login.LoginDataModel;
import com.bradavex.securesnaps.api.model.login.QuestionsModel;
import com.bradavex.securesnaps.api.model.login.SystemFolders;
import com.bradavex.securesnaps.api.model.login.UserProfileModel;
import com.bradavex.securesnaps.api.response.GetUserDataResponse;
import com.bradavex.securesnaps.api.response.LoginResponse;
import com.bradavex.securesnaps.crypto.CryptoUtils;
import com.bradavex.securesnaps.crypto.Cryptography;
import com.bradavex.securesnaps.crypto.RijndaelCrypt;

import java.security.DigestException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.List;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

public class ServerDataCache {
    private static final String TAG = "SecureSnaps:" + ServerDataCache.class.getSimpleName();
    private static ServerDataCache instance;
    private String refreshToken;
    private String accessToken;
    /**
     * Encrypted form, as sent by the server or as made by generateUserKeys; the plain forms live
     * in keyDecrypted and secretDecrypted.
     */
    private String key;
    private String secret;
    private String keyDecrypted;
    private String secretDecrypted;
    private List<QuestionsModel> questions;
    private List<UserCloudsModel> userClouds;
    private UserProfileModel userProfile;
    private SystemFolders systemFolders;
    /**
     * Encrypted private key; setDecryptedPrivateKey fills privateKeyDecrypted from it only after
     * the result parses as an RSA PKCS#8 key.
     */
    private String privateKey;
    private String privateKeyDecrypted;
    // Username as typed by the user
    private String usernameOriginal;


    private ServerDataCache() {

    }

    public static ServerDataCache getInstance() {
        if (instance == null) {
            instance = new ServerDataCache();
        }
        return instance;
    }

    /**
     * Only the static reference is dropped, so the next getInstance() builds an object with every
     * field empty, while callers still holding the old object keep its values.
     */
    public void clear() {
        instance = null;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getKeyDecrypted() {
        return keyDecrypted;
    }

    public void setKeyDecrypted(String keyDecrypted) {
        this.keyDecrypted = keyDecrypted;
    }

    public String getSecretDecrypted() {
        return secretDecrypted;
    }

    public void setSecretDecrypted(String secretDecrypted) {
        this.secretDecrypted = secretDecrypted;
    }

    public List<QuestionsModel> getQuestions() {
        return questions;
    }

    public void setQuestions(List<QuestionsModel> questions) {
        this.questions = questions;
    }

    public List<UserCloudsModel> getUserClouds() {
        return userClouds;
    }

    public void setUserClouds(List<UserCloudsModel> userClouds) {
        this.userClouds = userClouds;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public UserProfileModel getUserProfile() {
        return userProfile;
    }

    public SystemFolders getSystemFolders() {
        return systemFolders;
    }

    public void setSystemFolders(SystemFolders systemFolders) {
        this.systemFolders = systemFolders;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public String getPrivateKeyDecrypted() {
        return privateKeyDecrypted;
    }

    public void setPrivateKeyDecrypted(String privateKeyDecrypted) {
        this.privateKeyDecrypted = privateKeyDecrypted;
    }

    public String getUsernameOriginal() {
        return usernameOriginal;
    }

    public void setUsernameOriginal(String usernameOriginal) {
        this.usernameOriginal = usernameOriginal;
    }

    public void setTokens(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    /**
     * Overwrites profile, key, secret, questions, clouds and system folders from a login reply.
     * Tokens and decrypted fields stay as they were, so setDecryptedKeys must run again for the
     * new key and secret. A null data or key object throws a NullPointerException.
     */
    public void setResponse(LoginResponse response) {
        LoginDataModel data = response.getData();
        userProfile = data.getUser_profile();
        key = data.getKey().getKey();
        secret = data.getKey().getSecret();
        questions = data.getQuestions();
        userClouds = data.getUser_clouds();
        systemFolders = data.getSys_folders();
    }

    /**
     * Same as the login version but without system folders, so systemFolders keeps whatever an
     * earlier login stored.
     */
    public void setResponse(GetUserDataResponse response) {
        GetUserDataModel data = response.getData();
        userProfile = data.getUser_profile();
        key = data.getKey().getKey();
        secret = data.getKey().getSecret();
        questions = data.getQuestions();
        userClouds = data.getUser_clouds();
    }


    /**
     * Linear scan returning the first cloud whose id matches; null when the list is null, empty or
     * holds no such id.
     */
    public UserCloudsModel getUserCloudById(int cloudId) {
        if (this.userClouds != null && !this.userClouds.isEmpty()) {
            for (UserCloudsModel c : userClouds) {
                if (c.getId() == cloudId) {
                    return c;
                }
            }
        }
        return null;
    }

    /*
    get primary cloud id
     */
    public int getPrimaryCloudId() {
        // The first cloud flagged is_primary == 1 wins; -1 means there is no list or no primary.
        if (this.userClouds != null && !this.userClouds.isEmpty()) {
            for (UserCloudsModel c : userClouds) {
                if (c.getIs_primary() == 1) {
                    return c.getId();
                }
            }
        }
        return -1;
    }

    /*
    get backup cloud id
     */
    public int getBackupCloudId() {
        // Takes the first cloud with is_primary == 0; a flag of any other value, such as 2, counts
        // as neither primary nor backup.
        if (this.userClouds != null && !this.userClouds.isEmpty()) {
            for (UserCloudsModel c : userClouds) {
                if (c.getIs_primary() == 0) {
                    return c.getId();
                }
            }
        }
        return -1;
    }


    public boolean isDecryptedKeysValid(String decryptedKey, String decryptedSecret) {
        // Both strings must be non-null and framed by the markers: "beginkey--abc--endkey" passes,
        // "abc--endkey" fails. setDecryptedKeys uses this to decide whether a decryption result is
        // kept.
        return (decryptedKey != null && decryptedKey.startsWith("beginkey--") && decryptedKey.endsWith("--endkey")
                && decryptedSecret != null && decryptedSecret.startsWith("beginkey--") && decryptedSecret.endsWith("--endkey"));
    }

    public boolean setDecryptedKeys(String encryptionPassword) {
        String decryptedKey;
        String decryptedSecret;

        try {
            // With no key or secret loaded yet there is nothing to decrypt, and the method returns
            // false.
            if (this.key != null && this.secret != null) {
                RijndaelCrypt aesCrypt = new RijndaelCrypt();
                // Both values are decrypted with the same digest of the password, passed as a
                // string to decryptKeyString.
                String encryptionPasswordHashed = Cryptography.getSha256FromString(encryptionPassword);

                decryptedKey = aesCrypt.decryptKeyString(this.key, encryptionPasswordHashed);
                decryptedSecret = aesCrypt.decryptKeyString(this.secret, encryptionPasswordHashed);

                // The decrypted fields change only when both results pass the check; a failed
                // check or any exception returns false and keeps the earlier decrypted values.
                if (isDecryptedKeysValid(decryptedKey, decryptedSecret)) {
                    setKeyDecrypted(decryptedKey);
                    setSecretDecrypted(decryptedSecret);
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    public boolean setDecryptedPrivateKey(String encryptionPassword) {
        try {
            // Without a stored private key the method returns false and leaves privateKeyDecrypted
            // as it was.
            if (this.privateKey != null) {
                RijndaelCrypt aesCrypt = new RijndaelCrypt();
                String encryptionPasswordHashed = Cryptography.getSha256FromString(encryptionPassword);

                // A wrong password throws, or gives text that is no PKCS#8 key and throws here, so
                // the decrypted key is kept only when it reads as the key that sign() takes.
                String decrypted = aesCrypt.decryptKeyString(privateKey, encryptionPasswordHashed);
                KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(decrypted)));
                privateKeyDecrypted = decrypted;

                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public boolean generateUserKeys(String cloudServiceToken, String encryptionPassword) {
        try {
            // Key and IV come from the cloud service token. The casts below assume a
            // ParametersWithIV wrapping a KeyParameter; any other type throws a
            // ClassCastException, which is not caught here.
            CipherParameters params = Cryptography.getStrongKeyAndIV(cloudServiceToken);

            if (params != null && ((ParametersWithIV) params).getIV() != null && (((KeyParameter) (((ParametersWithIV) params).getParameters())).getKey()) != null) {

                // The plain key and IV are stored as lowercase hex text, so bytes 0x0a 0xff become
                // "0aff"; these strings become the decrypted key and secret.
                keyDecrypted = Hex.toHexString(((KeyParameter) (((ParametersWithIV) params).getParameters())).getKey());
                secretDecrypted = Hex.toHexString(((ParametersWithIV) params).getIV());

                // A second key and IV, derived from the encryption password, encrypt the padded
                // hex strings into key and secret. keyDecrypted and secretDecrypted are already
                // set at this point, so a DigestException or NoSuchAlgorithmException from here on
                // returns false with new decrypted values but the old encrypted ones.
                CipherParameters keyAndIV = Cryptography.getKeyAndIV(encryptionPassword);

                String decryptedKeyPadded = CryptoUtils.padKey(keyDecrypted);
                String decryptedSecretPadded = CryptoUtils.padKey(secretDecrypted);

                this.key = Cryptography.encryptString(decryptedKeyPadded, keyAndIV);
                this.secret = Cryptography.encryptString(decryptedSecretPadded, keyAndIV);

                return true;
            }
        } catch (DigestException e) {
        } catch (NoSuchAlgorithmException e) {
        }
        return false;
    }

}
