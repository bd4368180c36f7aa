/*
 * Reconnect button handler on the maintenance screen. It shows a progress dialog with the
 * connecting message, then asks the shared server API request manager to retry the connection.
 */
package unnamed;

import android.view.View;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.activity.MaintenanceActivity;
import com.bradavex.securesnaps.api.ServerApiRequestManager;

public class MaintenanceReconnectClickListener implements View.OnClickListener{
	final MaintenanceActivity activity;
	public MaintenanceReconnectClickListener(MaintenanceActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		MaintenanceActivity.getProgressManager(activity).displayProgressDialog(activity.getString(R.string.msg_connect));
		ServerApiRequestManager.getInstance(activity.getApplicationContext()).tryReconnect();
	}
}
