/*
 * Background thread whose only job is to hand a DeleteRunnable, built around this thread, to the
 * download's activity. The deletion code then runs on the UI thread.
 */
package unnamed;

import com.bradavex.securesnaps.manager.task.FileDownload;

/**
 * Simple thread used for invoking delete operation on the calling activity
 * thread.
 */
public class DeleteMissingFileThread extends Thread {

	final FileDownload download;

	public DeleteMissingFileThread(final FileDownload download) {
		this.download = download;
	}
	
	@Override
	public void run() {
		// Without an activity nothing is deleted. Otherwise the delete starts on the UI thread.
		if (FileDownload.getActivity(download) != null) {
			FileDownload.getActivity(download).runOnUiThread(new DeleteRunnable(this));
		}
	}
}
