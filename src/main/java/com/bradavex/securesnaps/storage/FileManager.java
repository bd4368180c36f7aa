package com.bradavex.securesnaps.storage;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileManager {

	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	private static final String LOG_TAG = "SecureSnaps:"
			+ FileManager.class.getSimpleName();

	/** Create a File for saving an image or video */
	public static File getOutputMediaFile(Context context,
			int type) {

		// Returns null when storage is not mounted, the directory cannot be created, or type is
		// neither image nor video. Only the path is built; no file is created.
		File outputMediaFile = null;
		String externalStorageState = Environment.getExternalStorageState();

		// only mounted means full read/write access
		if (externalStorageState.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {

			File mediaStorageDir = context.getExternalFilesDir(null);
			if (mediaStorageDir != null) {
				// Create the storage directory if it does not exist
				if (!mediaStorageDir.exists()) {
					if (!mediaStorageDir.mkdirs()) {
						LogManager.add(LOG_TAG,
								"failed to create directory", null, false, null);

						return outputMediaFile;
					}
				}

				// Create a media file name
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
						.format(new Date());

				// Names resolve to the second, so two calls of the same type within one second
				// return the same path.
				if (type == MEDIA_TYPE_IMAGE) {
					outputMediaFile = new File(mediaStorageDir.getPath()
							+ File.separator + "IMG_" + timeStamp + ".jpg");

				} else if (type == MEDIA_TYPE_VIDEO) {
					outputMediaFile = new File(mediaStorageDir.getPath()
							+ File.separator + "VID_" + timeStamp + ".mp4");
				}
			}
		}

		return outputMediaFile;
	}

	/**
	 * Returns the app's external files directory, creating it if needed. Returns null when storage
	 * is not mounted or the directory cannot be created.
	 */
	public static String getMediaStoragePath(Context context) {
		String path = null;
		String externalStorageState = Environment.getExternalStorageState();
		
		// only mounted means full read/write access
		if (externalStorageState.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			File mediaStorageDir = context.getExternalFilesDir(null);
			if (mediaStorageDir != null) {
				// Create the storage directory if it does not exist
				if (!mediaStorageDir.exists()) {
					if (!mediaStorageDir.mkdirs()) {
						LogManager.add(LOG_TAG,
								"failed to create directory", null,
								false, null);
						
						return path;
					}
				}
				
				path = mediaStorageDir.getAbsolutePath();
			}
		}
		
		return path;
	}

	/**
	 * Reads file contents into a byte array
	 * 
	 * @param file
	 *            File to read
	 * @return byte array with the file contents, or null if it does not fit
	 *         into memory
	 * @throws IOException
	 */
	public static byte[] readFile(File file) throws IOException {

		byte[] data = null;
		// Opening outside the try lets FileNotFoundException reach the caller; only
		// OutOfMemoryError turns into null.
		RandomAccessFile f = new RandomAccessFile(file, "r");

		try {
			long longlength = f.length();
			int length = (int) longlength;

			// A length that does not fit in an int changes on the cast: 2147483648 bytes becomes
			// -2147483648, so the check throws, while 2147483647 still passes.
			if (length != longlength) {
				throw new IOException("File size >= 2 GB");
			}

			data = new byte[length];
			f.readFully(data);

		} catch (OutOfMemoryError e) {
			LogManager.add(LOG_TAG, e.getMessage(), null, false, null);
			return null;

		} finally {
			f.close();
		}

		return data;
	}

	/**
	 * Writes file contents
	 * 
	 * @param file
	 *            filename to write
	 * @param data
	 *            byte data to write
	 * @return true if the data was written
	 */
	public static boolean writeFile(File file, byte[] data) {

		boolean result = false;

		try {
			// FileOutputStream truncates an existing file before writing. Any exception, including
			// one from a null data array, yields false.
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			result = true;

		} catch (OutOfMemoryError e) {
			LogManager.add(LOG_TAG,
					e.getMessage(), null, false, null);

		} catch (FileNotFoundException err) {
			LogManager.add(LOG_TAG, "writeFile", err, false, null);

		} catch (Exception err) {
			LogManager.add(LOG_TAG, "writeFile", err, false, null);
		}

		return result;
	}

	public static String getGalleryImagePath(Context context, Intent data) {

		String imagePath = null;
		try {

			// A null intent or uri ends in the catch and returns null.
			Uri imageUri = data.getData();
			String[] proj = { MediaStore.Images.Media.DATA };

			Cursor cursor = context.getContentResolver().query(imageUri, proj,
					null, null, null);

			if (cursor != null) {
				try {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					if (cursor.moveToFirst()) {
						imagePath = cursor.getString(column_index);
					}
				} finally {
					cursor.close();
				}
			}

			// fall back to the uri path if the media store has no file path
			if (imagePath == null) {
				imagePath = imageUri.getPath();
			}

		} catch (Exception err) {
		}

		return imagePath;
	}
}
