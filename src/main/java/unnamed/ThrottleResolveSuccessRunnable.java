package unnamed;

import com.bradavex.securesnaps.manager.CloudThrottleManager;

/**
 * Runnable that reports a successful cloud throttle resolve to the listener.
 */

public class ThrottleResolveSuccessRunnable implements Runnable {
	final CloudThrottleManager manager;
	
	public ThrottleResolveSuccessRunnable(final CloudThrottleManager manager) {
		this.manager = manager;
	}

	/**
	 * Calls the manager's listener, which must be non-null when this runs.
	 */
	public void run() {
		// notify the listener
		CloudThrottleManager.getListener(manager).onCloudThrottleResolveSuccess();
	}
}
