/*
 * Manages encrypted cache files in the app's external files directory together with their database
 * records. Lookups and deletions match files by encrypted name, taken from a CacheItem record in
 * DatabaseManager or from a CloudItem. updateCache removes temp and conflicted files by name, then
 * trims the current user's previews and thumbnails to fixed counts. clearOldCache drops the cached
 * previews and thumbnails of users idle for more than 30 days. Most methods swallow exceptions and
 * fall back to an empty name, null, -1 or false.
 */
package com.bradavex.securesnaps.storage;

import android.content.Context;

import com.bradavex.securesnaps.api.model.file.AllFilesModel;
import com.bradavex.securesnaps.cache.ServerDataCache;
import com.bradavex.securesnaps.manager.model.CloudItem;
import com.bradavex.securesnaps.storage.model.CacheItem;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Handles all operations regarding cache data.
 * 
 */
public class CacheManager {

	private static final String TAG = "SecureSnaps:" + CacheManager.class.getSimpleName();

	/**
	 * The name-based sweeps run before the trim, which works from database records rather than
	 * from the directory listing.
	 */
	public static void updateCache(Context ctx) {
		deleteTempFiles(ctx);
		deleteConflictedFiles(ctx);
		trimCacheToLimit(ctx);
	}

	public static void clearOldCache(Context ctx) {
		DatabaseManager dbManager = DatabaseManager.getInstance(ctx);
		List<String> usernames = dbManager.getUserList();
		if (!usernames.isEmpty()) {
			for (String username : usernames) {
				int lastActivityTime = dbManager.getUserLastActivityTime(username);
				// This is whole days since the epoch, compared against the stored last activity
				// value as a day count. For example, now 20040 and last activity 20005 gives 20040
				// > 20035, so that user's cache is cleared.
				int dayTimeNow = (int) (System.currentTimeMillis() / 1000 / 60 / 60 / 24);
				if (dayTimeNow > lastActivityTime + 30) {
					List<CacheItem> cacheItemList = dbManager.getCachePreviewList(username);
					if (!cacheItemList.isEmpty()) {
						// Each pass deletes one item's file and its database row, taking items
						// from the tail until the list is empty.
						while (cacheItemList.size() > 0) {
							CacheItem cacheItem = cacheItemList.get(cacheItemList.size() - 1);
							deleteCacheFile(cacheItem.getEncryptedName(), ctx);
							dbManager.deleteCacheItem(cacheItem.getId());
							cacheItemList.remove(cacheItemList.size() - 1);
						}
					}

					cacheItemList = dbManager.getCacheThumbnailList(username);
					if (!cacheItemList.isEmpty()) {
						while (cacheItemList.size() > 0) {
							CacheItem cacheItem = cacheItemList.get(cacheItemList.size() - 1);
							deleteCacheFile(cacheItem.getEncryptedName(), ctx);
							dbManager.deleteCacheItem(cacheItem.getId());
							cacheItemList.remove(cacheItemList.size() - 1);
						}
					}
				}
			}
		}
	}

	/**
	 * Deletes files only; the database cache records are left in place.
	 */
	public static boolean clearCache(Context ctx) {
		return clearAllFiles(ctx);
	}

	private static void trimCacheToLimit(Context ctx) {
		try {
			File cacheDir = ctx.getExternalFilesDir(null);
			// A loaded user profile is required, since both lists come from the current user's
			// database records.
			if (cacheDir != null && ServerDataCache.getInstance().getUserProfile() != null) {
				UserManager userManager = UserManager.getInstance(ctx);
				List<CacheItem> cacheItemList = userManager.getCurrentUserDbPreviewList();
				if (!cacheItemList.isEmpty()) {
					// The items that sort last under CacheItem's natural order are removed until
					// 100 previews remain; thumbnails below keep up to 1000. For example, with 130
					// previews the last 30 after sorting are deleted.
					Collections.sort(cacheItemList);

					while (cacheItemList.size() > 100) {
						CacheItem item = cacheItemList.get(cacheItemList.size() - 1);
						deleteCacheFile(item.getEncryptedName(), ctx);
						DatabaseManager.getInstance(ctx).deleteCacheItem(item.getId());
						cacheItemList.remove(cacheItemList.size() - 1);
					}
				}

				cacheItemList = userManager.getCurrentUserDbThumbnailList();
				if (!cacheItemList.isEmpty()) {
					Collections.sort(cacheItemList);

					while (cacheItemList.size() > 1000) {
						CacheItem cacheItem = cacheItemList.get(cacheItemList.size() - 1);
						deleteCacheFile(cacheItem.getEncryptedName(), ctx);
						DatabaseManager.getInstance(ctx).deleteCacheItem(cacheItem.getId());
						cacheItemList.remove(cacheItemList.size() - 1);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	public static void addCacheFile(Context ctx, String origName, String dateModified, int itemId, String encName, long encSize,
			int type) {
		try {
			// Stored in seconds since the epoch, unlike the day count that clearOldCache compares.
			int currentTime = (int) (System.currentTimeMillis() / 1000);
			CacheItem item = new CacheItem(itemId, origName, encName, dateModified, currentTime, encSize, type);
			UserManager.getInstance(ctx).setCurrentUserDbAddCacheFile(item);
		} catch (Exception e) {
		}
	}

	public static String getCacheFileTimeModified(String fileName, Context ctx) {
		try {
			// Looks up the record by the given file name. An empty string comes back when there is
			// no record or the lookup throws.
			CacheItem cacheItem = DatabaseManager.getInstance(ctx).getCacheItem(fileName);
			if (cacheItem != null) {
				return cacheItem.getDateModified();
			}
		} catch (Exception e) {
		}
		return "";
	}

	public static File getCacheFile(String name, Context ctx) {
		File encFile = null;
		try {
			if (name != null) {
				File cacheDir = ctx.getExternalFilesDir(null);
				if (cacheDir != null) {
					// Scans the directory for an exact name match. Returns null when the name is
					// null, the directory is unavailable or nothing matches.
					File[] cacheFileList = cacheDir.listFiles();
					if (cacheFileList != null && cacheFileList.length > 0) {
						cacheFileList = cacheDir.listFiles();
						for (File file : cacheFileList) {
							if (file.getName().equals(name)) {
								encFile = file;
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return encFile;
	}

	public static String getEncryptedFileName(AllFilesModel allFilesModel, Context ctx) {
		String fileName = "";
		try {
			CacheItem cacheItem = DatabaseManager.getInstance(ctx).getCacheItem(allFilesModel.getItem_id());
			if (cacheItem != null) {
				fileName = cacheItem.getEncryptedName();
			}
		} catch (Exception e) {
		}
		return fileName;
	}

	public static long getCachedFileSize(AllFilesModel allFilesModel, Context ctx) {
		String encFileName = getEncryptedFileName(allFilesModel, ctx);
		File encFile = getCacheFile(encFileName, ctx);
		// -1 marks that no file matched, so a 0 result means an empty file exists.
		return encFile != null ? encFile.length() : -1;
	}

	public static void deleteCacheFile(AllFilesModel allFilesModel, Context ctx) {
		deleteCacheFile(getEncryptedFileName(allFilesModel, ctx), ctx);
	}

	/**
	 * Deletes the original, preview and thumbnail files one by one, skipping null names; database
	 * records are not touched here.
	 */
	public static void deleteCacheFile(CloudItem cloudItem, Context ctx) {
		if (cloudItem.getEncNameOriginal() != null)
			deleteCacheFile(cloudItem.getEncNameOriginal(), ctx);

		if (cloudItem.getEncNamePreview() != null)
			deleteCacheFile(cloudItem.getEncNamePreview(), ctx);

		if (cloudItem.getEncNameThumbnail() != null)
			deleteCacheFile(cloudItem.getEncNameThumbnail(), ctx);
	}

	public static void deleteCacheFile(String name, Context ctx) {
		// An empty name, as getEncryptedFileName returns when no record exists, deletes nothing.
		if (!name.equals("")) {
			File cacheDir = ctx.getExternalFilesDir(null);
			if (cacheDir != null) {
				File[] cacheFileList = cacheDir.listFiles();
				if (cacheFileList != null && cacheFileList.length > 0) {
					cacheFileList = cacheDir.listFiles();
					for (File file : cacheFileList) {
						// Stops at the first match; the result of delete is not checked.
						if (file.getName().equals(name)) {
							file.delete();
							break;
						}
					}
				}
			}
		}
	}

	private static boolean clearAllFiles(Context ctx) {
		boolean cleared = false;
		try {
			File cacheDir = ctx.getExternalFilesDir(null);
			if (cacheDir != null) {
				File[] cacheFileList = cacheDir.listFiles();
				if (cacheFileList != null && cacheFileList.length > 0) {
					for (File file : cacheFileList) {
						file.delete();
					}
				}
				// True whenever the directory was reachable, even if it was empty or some
				// deletions failed.
				cleared = true;
			}
		} catch (Exception e) {
		}
		return cleared;
	}

	private static void deleteTempFiles(Context ctx) {
		try {
			File cacheDir = ctx.getExternalFilesDir(null);
			if (cacheDir != null) {
				File[] cacheFileList = cacheDir.listFiles();
				if (cacheFileList != null && cacheFileList.length > 0) {
					cacheFileList = cacheDir.listFiles();
					for (File file : cacheFileList) {
						// Any name containing _temp anywhere is removed, not only where it ends
						// the name.
						if (file.getName().contains("_temp")) {
							file.delete();
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	private static void deleteConflictedFiles(Context ctx) {
		try {
			File cacheDir = ctx.getExternalFilesDir(null);
			if (cacheDir != null) {
				File[] cacheFileList = cacheDir.listFiles();
				if (cacheFileList != null && cacheFileList.length > 0) {
					cacheFileList = cacheDir.listFiles();
					for (File file : cacheFileList) {
						// Any name containing -1 anywhere is deleted.
						if (file.getName().contains("-1")) {
							file.delete();
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}
}
