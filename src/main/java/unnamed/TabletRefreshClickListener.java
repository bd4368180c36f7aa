/*
 * Tablet click handler that only forwards to the container activity's static hidePreviewFor
 * routine for this activity.
 */
package unnamed;

import android.view.View;

import com.bradavex.securesnaps.activity.ContainerTabletActivity;

public class TabletRefreshClickListener implements View.OnClickListener{
	final ContainerTabletActivity activity;
	public TabletRefreshClickListener(ContainerTabletActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		ContainerTabletActivity.hidePreviewFor(activity);	
	}
}
