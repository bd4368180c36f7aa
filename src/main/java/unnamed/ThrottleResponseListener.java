/*
 * Relays the outcome of a cloud throttle resolve to the CloudThrottleManager's listener: success
 * as onCloudThrottleResolveSuccess, failure with its error code. The success id and result are not
 * used.
 */
package unnamed;

import com.bradavex.securesnaps.clouds.CloudManager.OnCloudResponse;
import com.bradavex.securesnaps.manager.CloudThrottleManager;

/**
 * Class to return result of cloud throttle resolve.
 */

public class ThrottleResponseListener implements OnCloudResponse {
	final CloudThrottleManager manager;
	
	public ThrottleResponseListener(final CloudThrottleManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void onOperationSuccess(final long successId, final String result) {
		CloudThrottleManager.getListener(manager).onCloudThrottleResolveSuccess();
	}

	@Override
	public void onOperationFailed(final int errorCode) {
		CloudThrottleManager.getListener(manager).onCloudThrottleResolveError(errorCode);
	}
	
	/**
	 * Token-expired and throttle notifications are ignored by this listener.
	 */
	@Override
	public void onTokenExpired(final int cloudId) {
		return;
	}

	@Override
	public void onCloudThrottle(final int cloudId) {
		return;
	}
}
