package unnamed;

import com.bradavex.securesnaps.cache.UserMemoryCache;
import com.bradavex.securesnaps.clouds.download.DownloadFileAsyncTask;
import com.bradavex.securesnaps.manager.task.FileDownload;

/**
 * This task is used to download a file.
 */
public class DownloadCompleteTask extends DownloadFileAsyncTask {

	final FileDownload download;

	public DownloadCompleteTask(final FileDownload download) {
		this.download = download;
	}
	
	/**
	 * Progress is ignored.
	 */
	@Override
	protected void onProgressUpdate(final Integer... values) {
		// do nothing for now
	}

	/**
	 * Download finished, the result can either be a file path (task
	 * succeeded), or null (task failed). Handle it accordingly.
	 * 
	 * @param result
	 *            The file path, if the file downloaded successfully, null
	 *            otherwise.
	 */
	@Override
	protected void onPostExecute(final String result) {
		// check task cancellation
		if (UserMemoryCache.getInstance().getOperationCancelled()) {
			return;
		}
		if (result != null) {
			// The path is stored under the current download type before sub-step 4 runs.
			FileDownload.getFile(download).getLocalData().setEncFilePath(FileDownload.getDownloadType(download), result);
			// proceed with next step
			FileDownload.setSubStep(download, 4);
			download.performNextOperation();
		} else {
			// A null result retries with code 1, like other download failures.
			download.resolveConflict(1);
		}
	}

}
