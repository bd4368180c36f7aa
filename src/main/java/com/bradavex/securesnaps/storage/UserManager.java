/*
 * Scopes database access to the user whose profile is held in ServerDataCache, through a lazily
 * created singleton. Each method gets the user name from fetchUsername and, when there is one,
 * forwards to DatabaseManager with that name. With no user it returns an empty list or 0, or does
 * nothing. The insert-style methods first look the record up and then choose insert or update, so
 * callers can use them for new and existing records alike.
 */
package com.bradavex.securesnaps.storage;

import android.content.Context;
import android.text.format.DateUtils;

import com.bradavex.securesnaps.cache.ServerDataCache;
import com.bradavex.securesnaps.manager.model.UploadItem;
import com.bradavex.securesnaps.storage.model.CacheItem;

import java.util.ArrayList;
import java.util.List;

public class UserManager {

    final private static String logTag = "SecureSnaps:" +
            UserManager.class.getSimpleName();

    /**
     * Created on the first getInstance call. Later calls return it and ignore their Context, so
     * the first Context passed is the one kept.
     */
    private static UserManager instance = null;
    private Context context;

    private UserManager(Context contextSent) {
        context = contextSent;
    }

    public static UserManager getInstance(Context contextSent) {
        if (instance != null) return instance;

        instance = new UserManager(contextSent);
        return instance;
    }

    /**
     * Stores whole days since the epoch, not milliseconds: 1,700,000,000,000 ms / 86,400,000 gives
     * 19675. A lookup result of -1 means no row exists yet, so the first call inserts and later
     * calls update.
     */
    public void userTimeUpdate () {

        String currentUserName = fetchUsername();

        if (currentUserName != null) {

            DatabaseManager databaseManager = DatabaseManager.getInstance(context);

            long todayTime = System.currentTimeMillis();
            int todayTimeToPersist = (int) (todayTime / DateUtils.DAY_IN_MILLIS);

            if (databaseManager.getUserLastActivityTime(currentUserName) == -1) {
                databaseManager.insertUserLastActivityTime(currentUserName, todayTimeToPersist);
            } else {
                databaseManager.updateUserLastActivityTime(currentUserName, todayTimeToPersist);
            }
        }
    }

    /**
     * The fresh empty list is returned only when no user is known. Otherwise the DatabaseManager
     * list is returned directly, as in the other list getters below.
     */
    public List<UploadItem> getCurrentUserActivityList() {

        List<UploadItem> toReturn = new ArrayList<>();
        String currentUserName = fetchUsername();

        if (currentUserName != null) {
            DatabaseManager databaseManager = DatabaseManager.getInstance(context);
            return databaseManager.getUploadItemList(currentUserName);
        }
        return toReturn;
    }

    public List<UploadItem> getCurrentUserActiveList() {

        List<UploadItem> toReturn = new ArrayList<>();
        String currentUserName = fetchUsername();

        if (currentUserName != null) {

            DatabaseManager databaseManager = DatabaseManager.getInstance(context);
            return databaseManager.getUploadItemListActive(currentUserName);

        }
        return toReturn;
    }

    public List<UploadItem> getCurrentUserConflictList() {

        List<UploadItem> toReturn = new ArrayList<>();
        String currentUserName = fetchUsername();

        if (currentUserName != null) {

            DatabaseManager databaseManager = DatabaseManager.getInstance(context);
            return databaseManager.getUploadItemListConflict(currentUserName);

        }
        return toReturn;
    }

    public List<UploadItem> getCurrentUserPendingList() {

        List<UploadItem> toReturn = new ArrayList<>();
        String currentUserName = fetchUsername();

        if (currentUserName != null) {

            DatabaseManager databaseManager = DatabaseManager.getInstance(context);
            return databaseManager.getUploadItemListPending(currentUserName);

        }
        return toReturn;
    }

    /**
     * Returns the insert result for a new id, the item's own id after an update, or 0 when no user
     * is loaded. The existence check looks only at the id, not the user.
     */
    public long setCurrentUserDbUploadInsert(UploadItem uploadItem) {
        String currentUserName = fetchUsername();
        if (currentUserName != null) {
            DatabaseManager databaseManager = DatabaseManager.getInstance(context);
            if (databaseManager.getUploadItem(uploadItem.getId()) == null) {
                return databaseManager.insertUploadItem(uploadItem, currentUserName);
            } else {
                databaseManager.updateUploadItem(uploadItem, currentUserName);
                return uploadItem.getId();
            }
        }
        return 0;
    }

    public void setCurrentUserDbUploadUpdate(UploadItem uploadItem) {

        String currentUserName = fetchUsername();
        if (currentUserName != null) {
            DatabaseManager databaseManager = DatabaseManager.getInstance(context);
            databaseManager.updateUploadItem(uploadItem, currentUserName);
        }
    }

    /**
     * Deletes by id alone. The user name only confirms that someone is loaded and is not passed to
     * the database.
     */
    public void deleteCurrentUserDbUpload(int uploadId) {

        String currentUserName = fetchUsername();
        if (currentUserName != null) {
            DatabaseManager databaseManager = DatabaseManager.getInstance(context);
            databaseManager.deleteUploadItem(uploadId);
        }
    }

    /**
     * Works as an upsert keyed by encrypted name: an existing row with that name is updated, and
     * otherwise a new row is inserted for the current user.
     */
    public void setCurrentUserDbAddCacheFile(CacheItem cacheItem) {

        String currentUserName = fetchUsername();

        if (currentUserName != null) {

            DatabaseManager databaseManager = DatabaseManager.getInstance(context);

            if (databaseManager.getCacheItem(cacheItem.getEncryptedName()) == null) {
                databaseManager.insertCacheItem(currentUserName, cacheItem);
            } else {
                databaseManager.updateCacheItem(currentUserName, cacheItem);
            }
        }
    }

    public List<CacheItem> getCurrentUserDbPreviewList() {

        List<CacheItem> toReturn = new ArrayList<>();
        String currentUserName = fetchUsername();

        if (currentUserName != null) {

            DatabaseManager databaseManager = DatabaseManager.getInstance(context);
            return databaseManager.getCachePreviewList(currentUserName);
        }
        return toReturn;
    }

    public List<CacheItem> getCurrentUserDbThumbnailList() {

        List<CacheItem> toReturn = new ArrayList<>();
        String currentUserName = fetchUsername();

        if (currentUserName != null) {

            DatabaseManager databaseManager = DatabaseManager.getInstance(context);
            return databaseManager.getCacheThumbnailList(currentUserName);
        }
        return toReturn;
    }

    /**
     * Maps a missing user to "", so callers always get a non-null string.
     */
    public String getCurrentUserName() {

        String currentUserName = fetchUsername();

        if (currentUserName == null) return "";

        return currentUserName;
    }

    /**
     * Any exception while reading the profile yields null, which every other method treats as no
     * user. This name comes from the server profile cache and is separate from the name
     * SharedPreferencesManager stores.
     */
    private String fetchUsername () {

        String currentUserName = null;

        try {
            ServerDataCache serverDataCache = ServerDataCache.getInstance();
            currentUserName = serverDataCache.getUserProfile().getUsername();
        } catch (Exception e) { }

        return currentUserName;
    }
}
