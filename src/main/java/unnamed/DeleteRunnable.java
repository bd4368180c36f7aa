/*
 * Starts deletion, through the ActionManager, of the file held by the thread's download.
 */
package unnamed;

import com.bradavex.securesnaps.manager.ActionManager;
import com.bradavex.securesnaps.manager.task.FileDownload;

class DeleteRunnable implements Runnable {

	final DeleteMissingFileThread thread;

	DeleteRunnable(final DeleteMissingFileThread thread) {
		this.thread = thread;
	}

	public void run() {
		ActionManager.getInstance(thread.download.context).startDelete(FileDownload.getFile(thread.download));
	}
}
