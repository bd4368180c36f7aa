/*
 * Click handler for the maintenance screen whose single action is finishAffinity on the activity
 * given at construction.
 */
package unnamed;

import android.view.View;

import com.bradavex.securesnaps.activity.MaintenanceActivity;

public class MaintenanceCloseClickListener implements View.OnClickListener{
	final MaintenanceActivity activity;
	public MaintenanceCloseClickListener(MaintenanceActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		// Closes the app: the maintenance screen and the app's screens below it in the task.
		activity.finishAffinity();
	}
}
