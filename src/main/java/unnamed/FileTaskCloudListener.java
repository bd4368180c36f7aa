package unnamed;

import com.bradavex.securesnaps.clouds.CloudManager.OnCloudResponse;
import com.bradavex.securesnaps.manager.task.FileTask;

/**
 * Listener class that receives file operation results from the clouds. It
 * passes data forward to the corresponding task or notifies about failures.
 */
public class FileTaskCloudListener implements OnCloudResponse {

	/**
	 * All cloud callbacks for one task come through here.
	 */
	final FileTask task;

	public FileTaskCloudListener(final FileTask task) {
		this.task = task;
	}
	
	/**
	 * Process a successful result from the cloud operation.
	 * 
	 * @param fileId
	 *            The id returned by the operation.
	 * @param result
	 *            The response of the operation.
	 */
	@Override
	public void onOperationSuccess(final long fileId, final String result) {
		// Forwarded unchanged; the task interprets the id and result.
		task.processCloudOperationSuccess(fileId, result);
	}

	/**
	 * Process a failed result from the cloud operation.
	 * 
	 * @param errorCode
	 *            The error code describing what exactly happened.
	 */
	@Override
	public void onOperationFailed(final int errorCode) {
		task.processCloudOperationFailed(errorCode);
	}
	
	/**
	 * The cloud access token has expired. Pass it to the task's callback.
	 */
	@Override
	public void onTokenExpired(final int cloudId) {
		// Token expiry and throttle skip the task and go straight to task.callback, which must be
		// set.
		task.callback.onTokenExpired(cloudId);
	}

	/**
	 * Cloud has been throttled. Pass it to the task's callback.
	 */
	@Override
	public void onCloudThrottle(final int cloudId) {
		task.callback.onCloudThrottle(cloudId);
	}
	
}
