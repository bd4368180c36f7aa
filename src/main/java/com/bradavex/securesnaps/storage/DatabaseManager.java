/*
 * Keeps one SQLite database with three tables: UploadItem rows per user, CacheItem rows per user,
 * and a last activity time per user. Callers get the shared instance through getInstance and then
 * use its query, insert, update and delete methods. Each of those borrows the connection through
 * openDatabase and gives it back through closeDatabase, so the handle opens on first use and
 * closes when the last borrower returns it. Paired build and read helpers convert objects to and
 * from rows and must name the same columns. Errors are not thrown to callers; they come back as
 * -1, false, null or an empty or partial list.
 */
package com.bradavex.securesnaps.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bradavex.securesnaps.manager.model.UploadItem;
import com.bradavex.securesnaps.storage.model.CacheItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * As a SQLiteOpenHelper, onCreate and onUpgrade run inside the first getWritableDatabase call made
 * by openDatabase, not when the instance is constructed.
 */
public class DatabaseManager extends SQLiteOpenHelper {

	private static final String LOG_TAG = "SecureSnaps:"
			+ DatabaseManager.class.getSimpleName();

	// names of database tables
	private static final String TABLE_UPLOAD_ITEMS = "uploadItems";
	private static final String TABLE_CACHE_ITEMS = "cacheItems";
	private static final String TABLE_USERS = "tableUsers";

	// database table-field-names of table users
	private static final String USER_USER = "user";
	private static final String USER_LAST_ACTIVITY_TIME = "lastActivityTime";

	// database table-field-names of table upload items
	private static final String ITEM_USER_NAME = "userName";
	/**
	 * Operation and status are stored as plain integers, and the list and delete methods below
	 * select rows by fixed codes, so those codes must match the values written into UploadItem.
	 */
	private static final String ITEM_OPERATION = "operation";
	private static final String ITEM_SERVER_ID_PRIMARY = "primaryId";
	private static final String ITEM_SERVER_ID_BACKUP = "backupId";
	private static final String ITEM_STATUS_UPLOAD_OVERALL = "statusUploadOverall";
	private static final String ITEM_STATUS = "status";
	private static final String ITEM_TYPE = "type";
	private static final String ITEM_HASH = "hash";
	private static final String ITEM_FILE_NAME = "fileName";
	private static final String ITEM_ENC_ORIGINAL = "encNameOriginal";
	private static final String ITEM_ENC_PREVIEW = "encNamePreview";
	private static final String ITEM_ENC_THUMBNAIL = "encNameThumbnail";
	private static final String ITEM_CONTENT_PATH = "primaryContentPath";
	private static final String ITEM_IMG_PREVIEW_PATH = "imagePreviewPath";
	private static final String ITEM_IMG_THUMBNAIL_PATH = "thumbnailPath";
	private static final String ITEM_CLOUD_ID_PRIMARY = "cloudIdPrimary";
	private static final String ITEM_CLOUD_ID_PRIMARY_PREVIEW = "cloudIdPrimaryPreview";
	private static final String ITEM_CLOUD_ID_PRIMARY_THUMB = "cloudIdPrimaryThumb";
	private static final String ITEM_CLOUD_ID_BACKUP = "cloudIdBackup";
	private static final String ITEM_CLOUD_ID_BACKUP_PREVIEW = "cloudIdBackupPreview";
	private static final String ITEM_CLOUD_ID_BACKUP_THUMB = "cloudIdBackupThumb";

	// database table-field-names of table cache items
	private static final String CACHE_USER = "user";
	/**
	 * Holds CacheItem.getId(), not the table's own id column; getCacheItem(int) and
	 * deleteCacheItem match on this column.
	 */
	private static final String CACHE_SERVER_ID = "serverId";
	private static final String CACHE_NAME = "name";
	private static final String CACHE_ENCRYPTED_NAME = "encryptedName";
	private static final String CACHE_DATE_MODIFIED = "dateModified";
	private static final String CACHE_TIME_OPENED = "timeOpened";
	private static final String CACHE_SIZE = "size";
	private static final String CACHE_TYPE = "type";

	/**
	 * Created lazily by getInstance, so every caller shares the same database handle and
	 * openCount.
	 */
	private static DatabaseManager instance;
	/**
	 * Shared by all callers between the first openDatabase and the final matching closeDatabase;
	 * after closing it is not cleared, and the next first open replaces it.
	 */
	private SQLiteDatabase database;

	/**
	 * Number of openDatabase calls not yet matched by closeDatabase. Example: A and B open (count
	 * 2), A closes (1, handle stays open), B closes (0, handle closed).
	 */
	private AtomicInteger openCount = new AtomicInteger();

	/**
	 * Synchronized so that two concurrent first calls cannot construct two helpers for the same
	 * file.
	 */
	public static synchronized DatabaseManager getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseManager(context);
		}

		return instance;
	}

	private DatabaseManager(Context context) {
		// Raising this version makes onUpgrade drop and recreate all three tables, which loses
		// their rows.
		super(context, "secureSnapsUpload", null, 1);
	}

	/**
	 * Only the step from zero to one opens the handle, so each call needs exactly one
	 * closeDatabase; an unmatched close drops the count below zero, and the next open then returns
	 * the closed handle.
	 */
	public synchronized SQLiteDatabase openDatabase() {
		if (openCount.incrementAndGet() == 1) {
			// Opening new database
			database = getWritableDatabase();
		}

		return database;
	}

	/**
	 * Shares the instance lock with openDatabase, so a close cannot interleave with an open and
	 * close a handle another caller just received.
	 */
	public synchronized void closeDatabase() {
		if (openCount.decrementAndGet() == 0) {
			// Closing database
			database.close();

		}
	}

	/**
	 * Returns only the table name and column list; onCreate adds the CREATE TABLE prefix. SQLite
	 * assigns the integer primary key id on insert because buildUploadItemValues never sets it.
	 */
	private String createUploadItemsTableSql() {

		String sql = " " + TABLE_UPLOAD_ITEMS + " ( id integer primary key not null, "
				+ " " + ITEM_USER_NAME + " TEXT, "
				+ " " + ITEM_OPERATION + " INT, "
				+ " " + ITEM_SERVER_ID_PRIMARY + " INT, "
				+ " " + ITEM_SERVER_ID_BACKUP + " INT, "
				+ " " + ITEM_STATUS_UPLOAD_OVERALL + " INT, "
				+ " " + ITEM_STATUS + " INT, "
				+ " " + ITEM_TYPE + " INT, "
				+ " " + ITEM_HASH + " TEXT, "
				+ " " + ITEM_FILE_NAME + " TEXT, "
				+ " " + ITEM_ENC_ORIGINAL + " TEXT, "
				+ " " + ITEM_ENC_PREVIEW + " TEXT, "
				+ " " + ITEM_ENC_THUMBNAIL + " TEXT, "
				+ " " + ITEM_CONTENT_PATH + " TEXT, "
				+ " " + ITEM_IMG_PREVIEW_PATH + " TEXT, "
				+ " " + ITEM_IMG_THUMBNAIL_PATH + " TEXT, "
				+ " " + ITEM_CLOUD_ID_PRIMARY + " TEXT, "
				+ " " + ITEM_CLOUD_ID_PRIMARY_PREVIEW + " TEXT, "
				+ " " + ITEM_CLOUD_ID_PRIMARY_THUMB + " TEXT, "
				+ " " + ITEM_CLOUD_ID_BACKUP + " TEXT, "
				+ " " + ITEM_CLOUD_ID_BACKUP_PREVIEW + " TEXT, "
				+ " " + ITEM_CLOUD_ID_BACKUP_THUMB + " TEXT);";

		return sql;
	}

	/**
	 * The table's own id is separate from the serverId column, which carries the CacheItem id.
	 */
	private String createCacheItemsTableSql() {
		String sql = " " + TABLE_CACHE_ITEMS + " ( id integer primary key not null, "
				+ " " + CACHE_USER + " TEXT, "
				+ " " + CACHE_SERVER_ID + " INT, "
				+ " " + CACHE_NAME + " TEXT, "
				+ " " + CACHE_ENCRYPTED_NAME + " TEXT, "
				+ " " + CACHE_DATE_MODIFIED + " TEXT, "
				+ " " + CACHE_TIME_OPENED + " INT, "
				+ " " + CACHE_SIZE + " LONG, "
				+ " " + CACHE_TYPE + " INT);";

		return sql;
	}

	private String createUsersTableSql() {
		String sql = " " + TABLE_USERS + " ( id integer primary key not null, "
				+ " " + USER_USER + " TEXT, "
				+ " " + USER_LAST_ACTIVITY_TIME + " INT);";

		return sql;
	}

	/**
	 * SQLiteOpenHelper calls this only when the file has no schema yet; IF NOT EXISTS leaves any
	 * table that already exists untouched.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE IF NOT EXISTS "
				+ createUploadItemsTableSql());
		database.execSQL("CREATE TABLE IF NOT EXISTS "
				+ createCacheItemsTableSql());
		database.execSQL("CREATE TABLE IF NOT EXISTS "
				+ createUsersTableSql());
	}

	/**
	 * Migrates nothing: whatever the old and new version numbers, it drops all three tables and
	 * rebuilds them through onCreate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_UPLOAD_ITEMS);
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_CACHE_ITEMS);
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS);

		onCreate(database);
	}
	
	/**
	 * Also used for updates, so an update writes back the same user name it matched on.
	 */
	private ContentValues buildUserValues(String userName, 
			int lastActivityTime) {

		ContentValues values = new ContentValues();

		values.put(USER_USER, userName);
		values.put(USER_LAST_ACTIVITY_TIME, lastActivityTime);

		return values;
	}

	private int readLastActivityTime(Cursor cursor) {
		int lastActivityTime = cursor.getInt(cursor
				.getColumnIndex(USER_LAST_ACTIVITY_TIME));

		return lastActivityTime;
	}

	/**
	 * Returns one entry per users row, in SQLite's order; a name inserted twice appears twice. If
	 * reading fails partway, the names read so far are returned.
	 */
	public List<String> getUserList() {

		SQLiteDatabase database = openDatabase();

		List<String> itemList = new ArrayList<String>();
		Cursor cursor = database.rawQuery("select * from " + TABLE_USERS, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String user = cursor.getString(cursor
							.getColumnIndex(USER_USER));
					itemList.add(user);

				} while (cursor.moveToNext());
			}

		} catch (Exception err) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}

			closeDatabase();
		}

		return itemList;
	}
	
	/**
	 * Adds a row without checking for an existing one, because the user column has no unique
	 * constraint. Returns the new row id, or -1 if the insert fails.
	 */
	public long insertUserLastActivityTime(String userName, 
			int lastActivityTime) {
		
		long retVal = -1;
		SQLiteDatabase database = openDatabase();
		
		ContentValues values = buildUserValues(userName, lastActivityTime);
		
		try {
			retVal = database.insert(TABLE_USERS, null, values);

		} catch (SQLException e) {

		} finally {
			closeDatabase();
		}
		
		return retVal;
	}

	/**
	 * Changes every row whose user equals userName; if there is none, nothing is written, so a
	 * user's first time must go through insertUserLastActivityTime.
	 */
	public void updateUserLastActivityTime(String userName, 
			int lastActivityTime) {

		SQLiteDatabase database = openDatabase();

		ContentValues values = buildUserValues(userName, lastActivityTime);

		try {
			database.update(TABLE_USERS, values, USER_USER + " = ?",
					new String[] { userName });

		} catch (Exception err) {

		} finally {
			closeDatabase();
		}
	}

	/**
	 * Reads the first matching row; returns -1 when no row exists or the query fails, which cannot
	 * be told apart from a stored -1.
	 */
	public int getUserLastActivityTime(String userName) {

		SQLiteDatabase database = openDatabase();

		Cursor cursor = null;
		int lastActivityTime = -1;

		try {
			cursor = database.rawQuery("select * from " + TABLE_USERS
					+ " where " + USER_USER
					+ " = ?", new String[] { userName });
			if (cursor != null && cursor.moveToFirst()) {
				lastActivityTime = readLastActivityTime(cursor);
			}

		} catch (Exception err) {
			lastActivityTime = -1;

		} finally {
			if (cursor != null) {
				cursor.close();
			}

			closeDatabase();
		}

		return lastActivityTime;
	}

	/**
	 * The id is left out, so the same values serve insert (SQLite assigns the id) and update by
	 * id.
	 */
	private ContentValues buildUploadItemValues(UploadItem item,
			String userName) {

		ContentValues values = new ContentValues();

		values.put(ITEM_USER_NAME, userName);
		values.put(ITEM_OPERATION, item.getTask());
		values.put(ITEM_SERVER_ID_PRIMARY, item.getServerIdPrimary());
		values.put(ITEM_SERVER_ID_BACKUP, item.getServerIdBackup());
		values.put(ITEM_STATUS_UPLOAD_OVERALL, item.getStatusUploadOverall());
		values.put(ITEM_STATUS, item.getStatus());
		values.put(ITEM_TYPE, item.getType());
		values.put(ITEM_HASH, item.getHash());
		values.put(ITEM_FILE_NAME, item.getNameOriginal());
		values.put(ITEM_ENC_ORIGINAL, item.getEncNameOriginal());
		values.put(ITEM_ENC_PREVIEW, item.getEncNamePreview());
		values.put(ITEM_ENC_THUMBNAIL, item.getEncNameThumbnail());
		values.put(ITEM_CONTENT_PATH, item.getContentPath());
		// Written only for type 1. For other types the column stays null on insert, and on update
		// it keeps its old value, because update only touches keys present in the values.
		if (item.getType() == 1) {
			values.put(ITEM_IMG_PREVIEW_PATH, item.getImgPathPreview());
		}
		values.put(ITEM_IMG_THUMBNAIL_PATH, item.getImgPathThumbnail());
		values.put(ITEM_CLOUD_ID_PRIMARY, item.getCloudIdPrimary());
		values.put(ITEM_CLOUD_ID_PRIMARY_PREVIEW,
				item.getCloudIdPrimaryPreview());
		values.put(ITEM_CLOUD_ID_PRIMARY_THUMB,
				item.getCloudIdPrimaryThumbnail());
		values.put(ITEM_CLOUD_ID_BACKUP, item.getCloudIdBackup());
		values.put(ITEM_CLOUD_ID_BACKUP_PREVIEW,
				item.getCloudIdBackupPreview());
		values.put(ITEM_CLOUD_ID_BACKUP_THUMB, item.getCloudIdBackupThumbnail());

		return values;
	}

	/**
	 * Needs a cursor on a full upload row (select *); the userName column is not copied into the
	 * item.
	 */
	private UploadItem readUploadItem(Cursor cursor) {

		// placeholder constructor values, overwritten from the cursor below
		UploadItem item = new UploadItem(0, 0, null, null);

		item.setId(cursor.getInt(cursor.getColumnIndex("id")));
		item.setTask(cursor.getInt(cursor.getColumnIndex(ITEM_OPERATION)));
		item.setServerIdPrimary(cursor.getInt(cursor
				.getColumnIndex(ITEM_SERVER_ID_PRIMARY)));
		item.setServerIdBackup(cursor.getInt(cursor
				.getColumnIndex(ITEM_SERVER_ID_BACKUP)));
		item.setStatusUploadOverall(cursor.getInt(cursor
				.getColumnIndex(ITEM_STATUS_UPLOAD_OVERALL)));
		item.setStatus(cursor.getInt(cursor.getColumnIndex(ITEM_STATUS)));
		item.setType(cursor.getInt(cursor.getColumnIndex(ITEM_TYPE)));
		item.setHash(cursor.getString(cursor.getColumnIndex(ITEM_HASH)));
		item.setNameOriginal(cursor.getString(cursor
				.getColumnIndex(ITEM_FILE_NAME)));
		item.setEncNameOriginal(cursor.getString(cursor
				.getColumnIndex(ITEM_ENC_ORIGINAL)));
		item.setEncNamePreview(cursor.getString(cursor
				.getColumnIndex(ITEM_ENC_PREVIEW)));
		item.setEncNameThumbnail(cursor.getString(cursor
				.getColumnIndex(ITEM_ENC_THUMBNAIL)));
		item.setContentPath(cursor.getString(cursor
				.getColumnIndex(ITEM_CONTENT_PATH)));
		// Mirrors the write side: for other types the preview path is not read from the cursor,
		// even if the column holds a value.
		if (item.getType() == 1) {
			item.setImgPathPreview(cursor.getString(cursor
					.getColumnIndex(ITEM_IMG_PREVIEW_PATH)));
		}

		item.setImgPathThumbnail(cursor.getString(cursor
				.getColumnIndex(ITEM_IMG_THUMBNAIL_PATH)));
		item.setCloudIdPrimary(cursor.getString(cursor
				.getColumnIndex(ITEM_CLOUD_ID_PRIMARY)));
		item.setCloudIdPrimaryPreview(cursor.getString(cursor
				.getColumnIndex(ITEM_CLOUD_ID_PRIMARY_PREVIEW)));
		item.setCloudIdPrimaryThumbnail(cursor.getString(cursor
				.getColumnIndex(ITEM_CLOUD_ID_PRIMARY_THUMB)));
		item.setCloudIdBackup(cursor.getString(cursor
				.getColumnIndex(ITEM_CLOUD_ID_BACKUP)));
		item.setCloudIdBackupPreview(cursor.getString(cursor
				.getColumnIndex(ITEM_CLOUD_ID_BACKUP_PREVIEW)));
		item.setCloudIdBackupThumbnail(cursor.getString(cursor
				.getColumnIndex(ITEM_CLOUD_ID_BACKUP_THUMB)));

		return item;
	}

	/**
	 * These wrappers only fix the filters: operation 4 in any status here, and status 1, 4 or 0 in
	 * the Active, Conflict and Pending variants.
	 */
	public List<UploadItem> getUploadItemList(String userName) {
		return getItemList(userName, 4);
	}

	public List<UploadItem> getUploadItemListActive(String userName) {
		return getItemActivityList(userName, 4, 1);
	}

	public List<UploadItem> getUploadItemListConflict(String userName) {
		return getItemActivityList(userName, 4, 4);
	}

	public List<UploadItem> getUploadItemListPending(String userName) {
		return getItemActivityList(userName, 4, 0);
	}

	public List<UploadItem> getDeleteItemList(String userName) {
		return getItemList(userName, 5);
	}

	/**
	 * The operation is an int written into the SQL text, while the user name is a bound argument.
	 * If a row fails to read, the rows collected before it are returned.
	 */
	public List<UploadItem> getItemList(String userName, int operation) {

		SQLiteDatabase database = openDatabase();

		List<UploadItem> itemList = new ArrayList<UploadItem>();
		Cursor cursor = database.rawQuery("select * from " + TABLE_UPLOAD_ITEMS
				+ " where " + ITEM_OPERATION + " = "
				+ operation + " and " + ITEM_USER_NAME + " = ?",
				new String[] { userName });
		try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					UploadItem item = readUploadItem(cursor);
					itemList.add(item);

				} while (cursor.moveToNext());
			}

		} catch (Exception err) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}

			closeDatabase();
		}

		return itemList;
	}

	/**
	 * Adds a status match to getItemList. Example: operation 4 with status 0 returns, for this
	 * user, the rows deleteUploadTasksPending removes.
	 */
	public List<UploadItem> getItemActivityList(String userName,
			int operation, int status) {

		SQLiteDatabase database = openDatabase();

		List<UploadItem> itemList = new ArrayList<UploadItem>();
		Cursor cursor = database.rawQuery("select * from " + TABLE_UPLOAD_ITEMS
				+ " where " + ITEM_OPERATION
				+ " = " + operation + " and " + ITEM_STATUS + " = " + status
				+ " and " + ITEM_USER_NAME + " = ?",
				new String[] { userName });
		try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					UploadItem item = readUploadItem(cursor);
					itemList.add(item);

				} while (cursor.moveToNext());
			}

		} catch (Exception err) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}

			closeDatabase();
		}

		return itemList;
	}

	/**
	 * Has no user filter, so it removes operation 4, status 0 rows for every user. Returns true
	 * when execSQL does not throw, even if no row matched.
	 */
	public boolean deleteUploadTasksPending() {
		SQLiteDatabase database = openDatabase();

		boolean result = false;
		String sql = "delete from " + TABLE_UPLOAD_ITEMS + " where "
				+ ITEM_OPERATION + " = "
				+ 4 + " and " + ITEM_STATUS
				+ " = " + 0 + ";";

		try {
			database.execSQL(sql);
			result = true;

		} catch (Exception err) {

		} finally {
			closeDatabase();
		}

		return result;
	}

	/**
	 * Same as the pending delete but for status 1, with the same all-user scope and the same
	 * true-on-no-error result.
	 */
	public boolean deleteUploadTasksActive() {
		SQLiteDatabase database = openDatabase();

		boolean result = false;
		String sql = "delete from " + TABLE_UPLOAD_ITEMS + " where "
				+ ITEM_OPERATION + " = "
				+ 4 + " and " + ITEM_STATUS
				+ " = " + 1 + ";";

		try {
			database.execSQL(sql);
			result = true;

		} catch (Exception err) {

		} finally {
			closeDatabase();
		}

		return result;
	}

	/**
	 * Filters on the overall upload status, not the per-item status. Example: rows with overall
	 * status 0, 7 or 9 are deleted, and 1 to 6 are kept.
	 */
	public boolean deleteUploadTasksInvalid() {
		SQLiteDatabase database = openDatabase();

		boolean result = false;
		String sql = "delete from " + TABLE_UPLOAD_ITEMS + " where "
				+ ITEM_OPERATION + " = "
				+ 4 + " and "
				+ ITEM_STATUS_UPLOAD_OVERALL + " = " + 0 + ";";
		
		String sql2 = "delete from " + TABLE_UPLOAD_ITEMS + " where "
				+ ITEM_OPERATION + " = "
				+ 4 + " and "
				+ ITEM_STATUS_UPLOAD_OVERALL + " >= " + 7 + ";";
		// The two deletes do not share a transaction; if the second throws, the first has already
		// taken effect and the method returns false.
		try {
			database.execSQL(sql);
			database.execSQL(sql2);
			result = true;

		} catch (Exception err) {

		} finally {
			closeDatabase();
		}

		return result;
	}

	/**
	 * Looks up by table id for any user; returns null when no row matches or the query fails.
	 */
	public UploadItem getUploadItem(int itemId) {

		SQLiteDatabase database = openDatabase();
		String sql = "select * from " + TABLE_UPLOAD_ITEMS + " where id = "
				+ itemId;

		Cursor cursor = null;
		UploadItem item = null;

		try {
			cursor = database.rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				item = readUploadItem(cursor);
			}

		} catch (Exception err) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}

			closeDatabase();
		}

		return item;
	}

	/**
	 * The returned row id is not stored in the item; callers must keep it to reach this row later
	 * through getUploadItem, updateUploadItem or deleteUploadItem.
	 */
	public long insertUploadItem(UploadItem item, String userName) {
		
		long retVal = -1;
		SQLiteDatabase database = openDatabase();

		ContentValues values = buildUploadItemValues(item, userName);
		
		try {
			retVal = database.insert(TABLE_UPLOAD_ITEMS, null, values);

		} catch (SQLException e) {

		} finally {
			closeDatabase();
		}
		
		return retVal;
	}

	/**
	 * Matches the row on item.getId(), so the item must carry the id from readUploadItem or from
	 * the value insertUploadItem returned. The userName column is overwritten with the given name.
	 */
	public void updateUploadItem(UploadItem item, String userName) {
		SQLiteDatabase database = openDatabase();

		ContentValues values = buildUploadItemValues(item, userName);

		try {
			database.update(TABLE_UPLOAD_ITEMS, values,
					"id = " + item.getId(), null);

		} catch (Exception err) {

		} finally {
			closeDatabase();
		}
	}

	/**
	 * Returns true when the statement runs, even if no row had this id.
	 */
	public boolean deleteUploadItem(int itemId) {

		SQLiteDatabase database = openDatabase();

		boolean result = false;
		String sql = "delete from " + TABLE_UPLOAD_ITEMS + " where id = "
				+ itemId + ";";

		try {
			database.execSQL(sql);
			result = true;

		} catch (Exception err) {

		} finally {
			closeDatabase();
		}

		return result;
	}

	/**
	 * item.getId() goes into the serverId column, not into the table's id, which SQLite assigns.
	 */
	private ContentValues buildCacheItemValues(CacheItem item,
			String userName) {

		ContentValues values = new ContentValues();

		values.put(CACHE_USER, userName);
		values.put(CACHE_SERVER_ID, item.getId());
		values.put(CACHE_NAME, item.getName());
		values.put(CACHE_ENCRYPTED_NAME, item.getEncryptedName());
		values.put(CACHE_DATE_MODIFIED, item.getDateModified());
		values.put(CACHE_TIME_OPENED, item.getTimeOpened());
		values.put(CACHE_SIZE, item.getSize());
		values.put(CACHE_TYPE, item.getType());

		return values;
	}

	/**
	 * Restores the CacheItem id from serverId; the table's own id and the user column are not
	 * read.
	 */
	private CacheItem readCacheItem(Cursor cursor) {

		CacheItem item = new CacheItem();

		item.setId(cursor.getInt(cursor.getColumnIndex(CACHE_SERVER_ID)));
		item.setName(cursor.getString(cursor.getColumnIndex(CACHE_NAME)));
		item.setEncryptedName(cursor.getString(cursor
				.getColumnIndex(CACHE_ENCRYPTED_NAME)));
		item.setDateModified(cursor.getString(cursor
				.getColumnIndex(CACHE_DATE_MODIFIED)));
		item.setTimeOpened(cursor.getInt(cursor
				.getColumnIndex(CACHE_TIME_OPENED)));
		item.setSize(cursor.getInt(cursor.getColumnIndex(CACHE_SIZE)));
		item.setType(cursor.getInt(cursor.getColumnIndex(CACHE_TYPE)));

		return item;
	}

	/**
	 * Both wrappers differ only in the type value passed, 1 or 3, for the given user.
	 */
	public List<CacheItem> getCachePreviewList(String userName) {
		return getCacheItemList(userName, 1);
	}

	public List<CacheItem> getCacheThumbnailList(String userName) {
		return getCacheItemList(userName, 3);
	}

	/**
	 * The type is an int written into the SQL text, and the user name is bound. On a read error
	 * the items collected so far are returned.
	 */
	public List<CacheItem> getCacheItemList(String userName, int type) {

		SQLiteDatabase database = openDatabase();

		List<CacheItem> itemList = new ArrayList<CacheItem>();
		Cursor cursor = database.rawQuery("select * from " + TABLE_CACHE_ITEMS
				+ " where " + CACHE_TYPE + " = " + type + " and " + CACHE_USER
				+ " = ?", new String[] { userName });
		try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					CacheItem item = readCacheItem(cursor);
					itemList.add(item);

				} while (cursor.moveToNext());
			}

		} catch (Exception err) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}

			closeDatabase();
		}

		return itemList;
	}

	/**
	 * Matches serverId across all users and returns the first matching row, or null.
	 */
	public CacheItem getCacheItem(int itemId) {

		SQLiteDatabase database = openDatabase();

		String sql = "select * from " + TABLE_CACHE_ITEMS + " where "
				+ CACHE_SERVER_ID + " = " + itemId;
		Cursor cursor = null;
		CacheItem item = null;

		try {
			cursor = database.rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				item = readCacheItem(cursor);
			}

		} catch (Exception err) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}

			closeDatabase();
		}

		return item;
	}

	/**
	 * Matches the encrypted name across all users; returns null when nothing matches or the query
	 * fails.
	 */
	public CacheItem getCacheItem(String encryptedName) {

		SQLiteDatabase database = openDatabase();

		Cursor cursor = null;
		CacheItem item = null;

		try {
			cursor = database.rawQuery("select * from "
					+ TABLE_CACHE_ITEMS + " where "
					+ CACHE_ENCRYPTED_NAME + " = ?",
					new String[] { encryptedName });
			if (cursor != null && cursor.moveToFirst()) {
				item = readCacheItem(cursor);
			}

		} catch (Exception err) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}

			closeDatabase();
		}

		return item;
	}

	/**
	 * Does not check for duplicates: inserting the same encrypted name twice gives two rows, and
	 * getCacheItem(String) then returns whichever SQLite yields first.
	 */
	public long insertCacheItem(String userName, CacheItem item) {
		
		long retVal = -1;
		SQLiteDatabase database = openDatabase();

		ContentValues values = buildCacheItemValues(item, userName);

		try {
			retVal = database.insert(TABLE_CACHE_ITEMS, null, values);

		} catch (SQLException e) {

		} finally {
			closeDatabase();
		}
		
		return retVal;
	}

	/**
	 * Matches on the item's encrypted name, not an id; if no row has that name nothing is written,
	 * so new entries must go through insertCacheItem.
	 */
	public void updateCacheItem(String userName, CacheItem item) {

		SQLiteDatabase database = openDatabase();

		ContentValues values = buildCacheItemValues(item, userName);
		
		try {
			database.update(TABLE_CACHE_ITEMS, values,
					CACHE_ENCRYPTED_NAME
							+ " = ?", new String[] { item.getEncryptedName() });
			
		} catch (Exception err) {

		} finally {
			closeDatabase();
		}
	}
	
	/**
	 * Deletes every cache row with this serverId, for every user; returns true when the statement
	 * runs, whether or not anything matched.
	 */
	public boolean deleteCacheItem(int itemId) {
		
		SQLiteDatabase database = openDatabase();
		
		boolean result = false;
		String sql = "delete from " + TABLE_CACHE_ITEMS + " where "
				+ CACHE_SERVER_ID
				+ " = " + itemId + ";";
		
		try {
			database.execSQL(sql);
			result = true;
			
		} catch (Exception err) {
			
		} finally {
			closeDatabase();
		}
		
		return result;
	}
}
