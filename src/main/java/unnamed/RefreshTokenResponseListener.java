/*
 * Forwards the result of a cloud token refresh to its RefreshCloudTokenManager. On success it
 * passes the returned id to handleRefreshResult, and on failure it reports onTokenRefreshError to
 * the manager's listener. Token-expired and throttle callbacks are ignored.
 */
package unnamed;

import com.bradavex.securesnaps.clouds.CloudManager.OnCloudResponse;
import com.bradavex.securesnaps.manager.RefreshCloudTokenManager;

public class RefreshTokenResponseListener implements OnCloudResponse {

	final RefreshCloudTokenManager manager;
	
	
	public RefreshTokenResponseListener(final RefreshCloudTokenManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void onOperationSuccess(final long folderId, final String result) {
		RefreshCloudTokenManager.handleRefreshResult(manager, folderId);
	}

	@Override
	public void onOperationFailed(final int errorCode) {
		
		RefreshCloudTokenManager.getListener(manager).onTokenRefreshError();
	}
	
	@Override
	public void onTokenExpired(final int cloudId) {
		return;
	}

	@Override
	public void onCloudThrottle(final int cloudId) {
		return;
	}
}
