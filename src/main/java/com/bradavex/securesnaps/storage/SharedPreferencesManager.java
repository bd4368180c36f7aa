/*
 * Persists settings, credentials and cache bookkeeping in Android SharedPreferences through one
 * eagerly created singleton. Each public setter puts its value in a one-entry map and passes it to
 * the private save helper for that type. The helper opens the named file with the current user
 * name appended and writes with apply. String values are encrypted with Cryptography before
 * storage and decrypted on read. Getters read through helpers that swallow exceptions and fall
 * back to "", false or -1, and several public getters turn those fallbacks into their own
 * defaults. getInstance must be given a Context before any other call.
 */
package com.bradavex.securesnaps.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.bradavex.securesnaps.crypto.Cryptography;

import java.util.HashMap;

import org.json.JSONObject;

public class SharedPreferencesManager {

    final private static String logTag = "SecureSnaps:" +
            SharedPreferencesManager.class.getSimpleName();

    /**
     * Static and replaced on every getInstance call, so all methods use whichever Context was
     * passed most recently.
     */
    private static Context context;

    final private static SharedPreferencesManager instance = new SharedPreferencesManager();

    private SharedPreferencesManager() {}

    public static SharedPreferencesManager getInstance(Context contextSent) {
        context = contextSent;
        return instance;
    }

    /**
     * Appends the stored user name to the file name, so for user "u1" the name "userDataPrefs"
     * becomes "userDataPrefsu1". If reading the user throws, the suffix stays empty and the
     * unsuffixed file is used.
     */
    private SharedPreferences getPreferences (String prefsName) {

        String currentUserName = "";
        try {
            currentUserName = getCurrentUser();
        } catch (Exception e) { }

        return context.getSharedPreferences(prefsName + currentUserName,
                Context.MODE_PRIVATE);
    }

    /**
     * Encrypts each value separately and stages them all in one editor. Any exception skips the
     * apply, so none of the map is written and the caller is not told.
     */
    private void saveEncryptedMap (HashMap<String, String> valuesMap, String prefsName) {
        try {
            SharedPreferences prefs = getPreferences(prefsName);
            SharedPreferences.Editor editor = prefs.edit();

            for (String currentKey : valuesMap.keySet()) {

                String value = valuesMap.get(currentKey);
                String encryptedValue = Cryptography.encryptAES_CBC(value);
                editor.putString(currentKey, encryptedValue);
            }

            editor.apply();
        } catch (Exception e) { }
    }

    /**
     * A null Boolean in the map throws when unboxed for putBoolean, which skips apply and drops
     * the whole write.
     */
    private void saveBooleanMap (HashMap<String, Boolean> valuesMap, String prefsName) {
        try {
            SharedPreferences prefs = getPreferences(prefsName);
            SharedPreferences.Editor editor = prefs.edit();

            for (String currentKey : valuesMap.keySet()) {

                Boolean value = valuesMap.get(currentKey);
                editor.putBoolean(currentKey, value);
            }

            editor.apply();
        } catch (Exception e) { }
    }

    /**
     * As with booleans, a null value fails the int unboxing below, and nothing from the map is
     * saved.
     */
    private void saveIntegerMap (HashMap<String, Integer> valuesMap, String prefsName) {
        try {
            SharedPreferences prefs = getPreferences(prefsName);
            SharedPreferences.Editor editor = prefs.edit();

            for (String currentKey : valuesMap.keySet()) {

                int value = valuesMap.get(currentKey);
                editor.putInt(currentKey, value);
            }

            editor.apply();
        } catch (Exception e) { }
    }

    /**
     * A missing key reads as "", which is then passed to decryption. A null result or any
     * exception yields "", so callers never receive null.
     */
    private String getEncryptedString(String key, String sharedPrefsName) {

        String value = null;

        try {
            SharedPreferences prefs = getPreferences(sharedPrefsName);
            String encryptedValue = prefs.getString(key, "");
            value = Cryptography.decryptAES_CBC(encryptedValue);
        } catch (Exception e) { }

        return value == null ? "" : value;
    }

    private boolean getBoolean(String key, String sharedPrefsName) {

        boolean value = false;

        try {
            SharedPreferences prefs = getPreferences(sharedPrefsName);
            value = prefs.getBoolean(key, false);
        } catch (Exception e) { }

        return value;
    }

    private int getInt(String key, String sharedPrefsName) {

        // -1 doubles as "not set", which the two cache limit getters rely on. A stored -1
        // therefore cannot be told apart from no value.
        int value = -1;

        try {
            SharedPreferences prefs = getPreferences(sharedPrefsName);
            value = prefs.getInt(key, -1);
        } catch (Exception e) { }

        return value;
    }

    /**
     * Clears every key in the current user's file of this name. Returns true once apply is queued
     * and false if anything threw; the callers shown ignore the result.
     */
    private boolean clearPreferences(String sharedPrefsName) {

        boolean result = false;

        try {
            getPreferences(sharedPrefsName).edit().clear().apply();
            result = true;
        } catch (Exception e) { }

        return result;
    }

    /**
     * Reads from a fixed, unsuffixed file, because this name is itself the suffix for every other
     * file. There is no try block here, so failures reach the caller; getPreferences catches them.
     */
    public String getCurrentUser () {

        SharedPreferences prefs = context.getSharedPreferences("currentUserNamePrefs",
                Context.MODE_PRIVATE);
        String encryptedName = prefs.getString("currentUserName", "");
        return Cryptography.decryptAES_CBC(encryptedName);
    }

    /**
     * Uses the same per-value encryption as saveEncryptedMap, but writes to the fixed file without
     * its exception guard. getPreferences reads this value on each access, so changing it moves
     * all later reads and writes to the new user's files.
     */
    public void setCurrentUser (String currentUser) {
        HashMap<String, String> valuesMap = new HashMap<>();
        valuesMap.put("currentUserName", currentUser);

        SharedPreferences prefs = context.getSharedPreferences("currentUserNamePrefs",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        for (String currentKey : valuesMap.keySet()) {

            String value = valuesMap.get(currentKey);
            String encryptedValue = Cryptography.encryptAES_CBC(value);
            editor.putString(currentKey, encryptedValue);
        }

        editor.apply();
    }

    public String getRefreshToken () {
        return getEncryptedString("refreshToken", "userDataPrefs");
    }

    public void setRefreshToken (String refreshToken) {
        HashMap<String, String> valuesMap = new HashMap<>();
        valuesMap.put("refreshToken", refreshToken);
        saveEncryptedMap(valuesMap, "userDataPrefs");
    }
    public boolean isDeviceRegistered () {
        return getBoolean("deviceRegistered", "deviceRegisteredPrefs");
    }

    public void setDeviceRegistered (boolean isRegistered) {
        HashMap<String, Boolean> valuesMap = new HashMap<>();
        valuesMap.put("deviceRegistered", isRegistered);
        saveBooleanMap(valuesMap, "deviceRegisteredPrefs");
    }

    public boolean isUserSuccessfullyLogged () {
        return getBoolean("userLogged", "userLoggedPrefs");
    }

    public void setUserSuccessfullyLogged (boolean isLogged) {
        try {
            HashMap<String, Boolean> valuesMap = new HashMap<>();
            valuesMap.put("userLogged", isLogged);
            saveBooleanMap(valuesMap, "userLoggedPrefs");
        } catch (Exception e) { }
    }

    /**
     * Defaults to true. A missing or undecryptable value reads as "", which is not "no". The value
     * is stored as an encrypted "yes" or "no" string and shares userMobileDataPrefs with the
     * mobile-data warning flag.
     */
    public boolean isWifiOnly () {
        return !getEncryptedString("userWifiOnly", "userMobileDataPrefs").equals("no");
    }

    public void setWifiOnly (boolean isWifiOnly) {
        HashMap<String, String> valuesMap = new HashMap<>();
        String wifiOnlyString = (isWifiOnly) ? "yes" : "no";
        valuesMap.put("userWifiOnly", wifiOnlyString);
        saveEncryptedMap(valuesMap, "userMobileDataPrefs");
    }

    public boolean isMobileDataWarningActivated () {
        return getBoolean("userMobileData", "userMobileDataPrefs");
    }

    public void setMobileDataWarningActivated (boolean warningActivated) {
        HashMap<String, Boolean> valuesMap = new HashMap<>();
        valuesMap.put("userMobileData", warningActivated);
        saveBooleanMap(valuesMap, "userMobileDataPrefs");
    }

    public boolean isSecurityLevelMaximum () {
        return (getSecurityLevel().equals("maximum"));
    }

    /**
     * An empty result, whether unset or unreadable, maps to "standard". Any other stored string is
     * returned unchanged, and isSecurityLevelMaximum compares it to "maximum".
     */
    public String getSecurityLevel () {
        String userSecurityState = getEncryptedString("userSecurity", "userSecurityPrefs");

        if (userSecurityState.equals("")) {
            return "standard";
        }

        return userSecurityState;
    }

    /**
     * Key and secret share userKeysPrefs, so deleteUserKeys removes both at once.
     */
    public String getUserKey () {
        return getEncryptedString("key", "userKeysPrefs");
    }

    public void setUserKey (String key) {
        HashMap<String, String> valuesMap = new HashMap<>();
        valuesMap.put("key", key);
        saveEncryptedMap(valuesMap, "userKeysPrefs");
    }

    public String getUserSecret () {
        return getEncryptedString("secret", "userKeysPrefs");
    }

    public void setUserSecret (String secret) {
        HashMap<String, String> valuesMap = new HashMap<>();
        valuesMap.put("secret", secret);
        saveEncryptedMap(valuesMap, "userKeysPrefs");
    }

    public void deleteUserKeys () {
        clearPreferences("userKeysPrefs");
    }

    public boolean isPasscodeLockActivated () {
        return getBoolean("userPasscodeUser", "userPasscodePrefs");
    }

    public void setPasscodeLockActivated (boolean isPasscodeLockActivated) {
        HashMap<String, Boolean> valuesMap = new HashMap<>();
        valuesMap.put("userPasscodeUser", isPasscodeLockActivated);
        saveBooleanMap(valuesMap, "userPasscodePrefs");
    }

    public boolean isPasscodeLockTurnedOff () {
        return getBoolean("passCodeTurnedOffOnLogout", "userPasscodePrefs");
    }

    public void setPasscodeLockTurnedOff (boolean passcodeTurnedOff) {
        HashMap<String, Boolean> valuesMap = new HashMap<>();
        valuesMap.put("passCodeTurnedOffOnLogout", passcodeTurnedOff);
        saveBooleanMap(valuesMap, "userPasscodePrefs");
    }

    /**
     * The passcode and both passcode flags share userPasscodePrefs, so deletePasscodeLockPrefs
     * resets all three together.
     */
    public String getPasscodeLock () {
        return getEncryptedString("passCode", "userPasscodePrefs");
    }

    public void setPasscodeLock (String passcode) {
        HashMap<String, String> valuesMap = new HashMap<>();
        valuesMap.put("passCode", passcode);
        saveEncryptedMap(valuesMap, "userPasscodePrefs");
    }

    public void deletePasscodeLockPrefs () {
        clearPreferences("userPasscodePrefs");
    }

    /**
     * getEncryptedString never returns null, so this gives "" rather than null when no log is
     * stored.
     */
    public String getErrorLog () {

        String log = null;

        try {
            log = getEncryptedString("errorNameLog", "errorLogsShared");
        } catch (Exception e) { }

        return log;
    }

    /**
     * Stores the whole JSON text under one key and replaces any earlier log. A null argument
     * throws inside the try, and nothing is saved.
     */
    public void saveErrorLogs (JSONObject errorsJson) {
        try {
            HashMap<String, String> valuesMap = new HashMap<>();
            valuesMap.put("errorNameLog", errorsJson.toString());
            saveEncryptedMap(valuesMap, "errorLogsShared");
        } catch (Exception e) { }
    }

    public void deleteErrorLog () {
        try {
            clearPreferences("errorLogsShared");
        } catch (Exception e) { }
    }

    public boolean isCacheSizeLimitActivated () {
        return getBoolean("maxCacheInMegabytesTurnedOn", "cacheSettingsPrefs");
    }

    public void setCacheSizeLimitActivated (boolean isActivated) {
        HashMap<String, Boolean> value = new HashMap<>();
        value.put("maxCacheInMegabytesTurnedOn", isActivated);
        saveBooleanMap(value, "cacheSettingsPrefs");
    }

    /**
     * Reading this flag can write. On a fresh install both flags read false, so true is saved for
     * the number flag and returned. If only the size flag is true, it returns false and writes
     * nothing.
     */
    public boolean isCacheNumLimitActivated () {
        boolean result =  getBoolean("maxNumberDownloadedFilesTurnedOn", "cacheSettingsPrefs");
        if (!result) {
            boolean isSizeActivated = isCacheSizeLimitActivated();
            if (!isSizeActivated) {
                // with no limit active at all, the number limit is switched on by default
                setCacheNumLimitActivated(true);
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    public void setCacheNumLimitActivated (boolean isActivated) {
        HashMap<String, Boolean> value = new HashMap<>();
        value.put("maxNumberDownloadedFilesTurnedOn", isActivated);
        saveBooleanMap(value, "cacheSettingsPrefs");
    }

    /**
     * A -1 read, meaning no stored value, persists the default of 20 so later reads find it;
     * otherwise the stored value wins. For example, an empty file gives -1, then 20 is saved and
     * returned.
     */
    public int getCacheFilesNumberLimit () {

        int result = 20;
        int value = getInt("maxNumberDownloadedFiles", "cacheSettingsPrefs");

        if (value == -1) {
            setCacheFilesNumberLimit(result);
        } else {
            result = value;
        }
        return result;
    }

    public void setCacheFilesNumberLimit (int value) {
        HashMap<String, Integer> map = new HashMap<>();
        map.put("maxNumberDownloadedFiles", value);
        saveIntegerMap(map, "cacheSettingsPrefs");
    }

    /**
     * Uses the same sentinel pattern as the file-number limit, with a default of 50 that is
     * persisted on the first read when nothing is stored.
     */
    public int getCacheSizeLimit () {

        int result = 50;
        int value = getInt("maxCacheInMegabytes", "cacheSettingsPrefs");

        if (value == -1) {
            setCacheSizeLimit(result);
        } else {
            result =  value;
        }
        return result;
    }

    public void setCacheSizeLimit (int value) {
        HashMap<String, Integer> map = new HashMap<>();
        map.put("maxCacheInMegabytes", value);
        saveIntegerMap(map, "cacheSettingsPrefs");
    }

    public String getCacheFilesList () {
        return getEncryptedString("cachedFilesName", "cacheFilesPrefs");
    }

    public void setCacheFilesList (String fileListJson) {
        HashMap<String, String> valuesMap = new HashMap<>();
        valuesMap.put("cachedFilesName", fileListJson);
        saveEncryptedMap(valuesMap, "cacheFilesPrefs");
    }

    /**
     * Makes four separate writes to cacheSettingsPrefs, each with its own apply. Each save helper
     * catches its own failures, so one failed write does not stop the others.
     */
    public void setCacheSettings (int numberLimit, int sizeLimit, boolean isNumberActivated,
                                  boolean isSizeActivated) {
        try {
            setCacheFilesNumberLimit(numberLimit);
            setCacheSizeLimit(sizeLimit);
            setCacheSizeLimitActivated(isSizeActivated);
            setCacheNumLimitActivated(isNumberActivated);
        } catch (Exception e) { }
    }

    public void deleteCacheFileList () {
        clearPreferences("cacheFilesPrefs");
    }
}
