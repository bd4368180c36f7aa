package unnamed;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.bradavex.securesnaps.manager.task.FileDownload;
import com.bradavex.securesnaps.storage.LogManager;

import java.io.File;

/**
 * Receiver that handles download completion, either from the
 * {@link DownloadManager} or from the custom downloader.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {

	/**
	 * Handles the system ACTION_DOWNLOAD_COMPLETE and the "customDownloadCompleted" action.
	 */
	final FileDownload download;

	public DownloadCompleteReceiver(final FileDownload download) {
		this.download = download;
	}
	
	/**
	 * Handle the result of the downloaded file.
	 * 
	 * @param context
	 *            The application's environment.
	 * @param intent
	 *            The Intent being received.
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// get the received broadcast's intent action
		String action = intent.getAction();
		if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
			// download manager intent

			// check if the download manager is initialized and that the
			// operation has been initialized successfully, and that the finished download is this task's
			if (FileDownload.getDownloadManager(download) != null && FileDownload.getDownloadId(download) != 0
					&& intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0) == FileDownload.getDownloadId(download)) {
				Cursor c;
				DownloadManager.Query dmq = new DownloadManager.Query();
				dmq.setFilterById(FileDownload.getDownloadId(download));
				c = FileDownload.getDownloadManager(download).query(dmq);
				if (c != null) {
					if (c.moveToFirst()) {
						int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
						// Other statuses (pending, running, paused) are ignored, so the task waits
						// for a later broadcast.
						switch (status) {
						case DownloadManager.STATUS_SUCCESSFUL:
							// file downloaded successfully, save the
							// downloaded file path in the holder
							String uristring = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
							if (uristring != null) {
								// The local URI becomes an absolute file path before it is stored
								// for this download type.
								FileDownload.getFile(download).getLocalData().setEncFilePath(FileDownload.getDownloadType(download), new File(Uri.parse(uristring).getPath()).getAbsolutePath());
								// proceed with next step
								FileDownload.setSubStep(download, 4);
								download.performNextOperation();
							} else {
								LogManager.add(FileDownload.getTag(), "Download manager returns empty uri. Trying again...", null, false, null);
								download.resolveConflict(1);
							}
							break;
						// The failure reason is only logged; the retry uses the same code 1.
						case DownloadManager.STATUS_FAILED:
							int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
							LogManager.add(FileDownload.getTag(), "Download manager status failed" + reason, null, false, null);
							download.resolveConflict(1);
							break;
						}
					} else {
						LogManager.add(FileDownload.getTag(), "Download manager cursor empty. Trying again...", null, false, null);
						download.resolveConflict(1);
					}
					// Closed on every path once the cursor is non-null.
					c.close();
				}
			}
		} else if ("customDownloadCompleted".equals(action)) {
			// custom java downloader intent
			String fileId = intent.getStringExtra("fileId");
			// Broadcasts without fileId or for another file are ignored, since every receiver gets
			// this action.
			if (fileId != null) {
				// check if the action intent is associated with this task by
				// checking the transmitted file id with the task's file id
				if (fileId.equals(FileDownload.getFile(download).getLocalData().getEncName())) {
					// proceed with next step
					FileDownload.setSubStep(download, 4);
					download.performNextOperation();
				}
			}
		}
	}
	
}
