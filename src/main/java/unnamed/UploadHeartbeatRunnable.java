/*
 * Sends a heartbeat for the upload item's id, then reposts itself on the upload's handler 15
 * seconds later. It keeps repeating for as long as that handler runs it.
 */
package unnamed;

import com.bradavex.securesnaps.api.ServerApiRequestManager;
import com.bradavex.securesnaps.manager.task.FileUpload;

public class UploadHeartbeatRunnable implements Runnable  {

	final FileUpload upload;

	public UploadHeartbeatRunnable(final FileUpload upload) {
		this.upload = upload;
	}
	
	@Override
	public void run() {
		ServerApiRequestManager.getInstance(upload.context).heartbeat(FileUpload.getUploadItem(upload).getId() + "");
		FileUpload.getHandler(upload).postDelayed(this, 1000 * 15);
	}
}
