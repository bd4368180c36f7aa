package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.bradavex.securesnaps.api.model.file.AllFilesModel;
import com.bradavex.securesnaps.cache.FileMemoryCache;
import com.bradavex.securesnaps.cache.UserMemoryCache;
import com.bradavex.securesnaps.crypto.RijndaelCrypt;
import com.bradavex.securesnaps.manager.task.FileDownload;
import com.bradavex.securesnaps.storage.CacheManager;
import com.bradavex.securesnaps.storage.LogManager;

import java.util.List;

/**
 * This task is used to decrypt a file. Depending on whether the file is
 * opened externally one of the following happen:
 * <ul>
 * <li>Decrypt the file to a file</li>
 * <li>Decrypt the file into memory</li>
 * </ul>
 */
public class DecryptTask extends AsyncTask<String, Integer, Integer> {

	/**
	 * Result codes: 0 failure, 2 data in the buffer; other values come from decryptFileToFile.
	 */
	final FileDownload download;

	public DecryptTask(final FileDownload download) {
		this.download = download;
	}
	
	@Override
	protected Integer doInBackground(final String... params) {
		return decrypt(params);
	}

	@Override
	protected void onPostExecute(final Integer result) {
		handleDecryptResult(result);
	}

	/**
	 * Function that performs the decryption in the background.
	 * 
	 * @param params
	 *            The encrypted file path.
	 */
	protected Integer decrypt(final String... params) {
		// Any exception, including a missing params[0], ends as 0.
		int decryptResult = 0;
		try {
			// create RijndaelCrypt object
			RijndaelCrypt rijndaelCrypt = new RijndaelCrypt();
			// attempt to decrypt the requested encrypted file based on
			// whether it is opened externally
			if (FileDownload.isOpenExternally(download)) {
				decryptResult = rijndaelCrypt.decryptFileToFile(download.context, params[0]);
			} else {
				FileDownload.setBuffer(download, rijndaelCrypt.decryptFileToMemory(download.context, params[0]));
				// 2 only for a non-null buffer; a null buffer leaves 0.
				if (FileDownload.getBuffer(download) != null) {
					decryptResult = 2;
				}
			}
		} catch (final Exception e) {
			decryptResult = 0;
		}
		return decryptResult;
	}

	/**
	 * Decryption in the background ended so handle the result appropriately.
	 * 
	 * @param result
	 *            The result of the decryption.
	 */
	protected void handleDecryptResult(final Integer result) {
		try {
			// check task cancellation
			if (UserMemoryCache.getInstance().getOperationCancelled() ||	download.context == null) {
				return;

			} else {
				Bitmap thumbnail = null;
				// switch on the decryption result
				switch (result) {
				// 1 counts as success with no buffer handling.
				case 1:
					// task completed
					break;
				case 2:
					// task completed with data in the buffer
					if (FileDownload.getDownloadType(download) == 3) {
						try {
							// decode a bitmap
							thumbnail = BitmapFactory.decodeByteArray(FileDownload.getBuffer(download), 0, FileDownload.getBuffer(download).length);
							FileDownload.setBuffer(download, null);
						} catch (final OutOfMemoryError e) {
							LogManager.add(FileDownload.getTag(), "OutOfMemoryError", null, false, null);
						}
						// A failed decode or OutOfMemoryError leaves the bitmap null, and the task
						// aborts with 5.
						if (thumbnail != null) {
							// set the thumbnail on the matching file in the list
							List<AllFilesModel> allFiles = FileMemoryCache.getInstance().getAllFilesList();
							if (allFiles != null && !allFiles.isEmpty()) {
								for (AllFilesModel listedFile: allFiles) {
									// Only the first list entry with the same item id gets the
									// thumbnail.
									if (FileDownload.getFile(download).getItem_id() == listedFile.getItem_id()) {
										listedFile.getLocalData().setThumbnail(thumbnail);
										break;
									}
								}
							}
						} else {
							download.abortTask(5);
							return;
						}
					} else {
						// the file viewer reads the decrypted bytes from the memory cache
						FileMemoryCache.getInstance().setDecryptedByteArray(FileDownload.getBuffer(download));
					}
					break;
				// Any other result, including 0, retries through resolveConflict(1).
				default:
					// task failed, try again
					download.resolveConflict(1);
					return;
				}
				// add file to cache
				if (FileDownload.getFile(download) != null) {
					CacheManager.addCacheFile(download.context, FileDownload.getFile(download).getItem_name(), FileDownload.getFile(download).getItem_date(), FileDownload.getFile(download).getItem_id(),
							FileDownload.getFile(download).getLocalData().getEncName(), FileDownload.getFile(download).getLocalData().getFileSize(), FileDownload.getDownloadType(download));
				}
				// proceed to the next task stage
				FileDownload.setSubStep(download, 4);
				download.performNextOperation();
			}
		} catch (final Exception e) {
			// An exception while handling uses 2, unlike the 1 used for a failed decrypt.
			download.resolveConflict(2);
		}
	}

}
