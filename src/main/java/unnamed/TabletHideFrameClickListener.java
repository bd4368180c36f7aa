/*
 * Tablet click handler that hides the first container frame with GONE, so it takes no layout
 * space. It then sets the action bar to extended mode with an empty title and marks the preview as
 * visible.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.activity.ContainerTabletActivity;
import com.bradavex.securesnaps.activity.handler.ActionBarHandler;

public class TabletHideFrameClickListener implements View.OnClickListener{
	final ContainerTabletActivity activity;
	public TabletHideFrameClickListener(ContainerTabletActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		FrameLayout target = (FrameLayout) activity.findViewById(R.id.containerTabletFirstFrame);
		target.setVisibility(View.GONE);
		activity.setActionBar(ActionBarHandler.EXTENDED, -1, "");
		ContainerTabletActivity.setPreviewVisible(activity, true);		
	}
}
