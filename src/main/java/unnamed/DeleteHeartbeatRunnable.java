/*
 * Keeps a server heartbeat going for the item that a FileDelete task works on. It sends the item's
 * id as a string and reschedules itself on the task's own handler.
 */
package unnamed;

import com.bradavex.securesnaps.api.ServerApiRequestManager;
import com.bradavex.securesnaps.manager.task.FileDelete;

public class DeleteHeartbeatRunnable implements Runnable {
	
	final FileDelete task;

	public DeleteHeartbeatRunnable(final FileDelete task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		ServerApiRequestManager.getInstance(task.context).heartbeat(FileDelete.getItem(task).getId() + "");
		// Reposts itself every 15 s (1000 * 15 ms) until removed from the handler.
		FileDelete.getHandler(task).postDelayed(this, 1000 * 15);
	}

}
