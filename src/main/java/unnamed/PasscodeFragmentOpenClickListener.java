/*
 * Dialog button listener that opens the passcode screen. It puts a new passcode fragment into the
 * container, sets the action bar to page mode with the title mapped to that fragment's tag, and
 * only then cancels the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.bradavex.securesnaps.activity.ContainerActivity;
import com.bradavex.securesnaps.activity.handler.ActionBarHandler;
import com.bradavex.securesnaps.fragments.PasscodeFragment;
import com.bradavex.securesnaps.util.AppTitleMap;

public class PasscodeFragmentOpenClickListener implements DialogInterface.OnClickListener{
	final ContainerActivity activity;
	public PasscodeFragmentOpenClickListener(ContainerActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.fragmentHandler.setFragment(new PasscodeFragment(), PasscodeFragment.TAG);
		activity.setActionBar(ActionBarHandler.PAGE, 1, new AppTitleMap(activity.getApplicationContext()).getTitleByViewTag(PasscodeFragment.TAG));
		dialog.cancel();
	}	
}
