/*
 * Dialog button listener that cancels the dialog rather than just dismissing it, so any cancel
 * listener set on it also runs.
 */
package unnamed;

import android.content.DialogInterface;

import com.bradavex.securesnaps.activity.ContainerActivity;

public class DialogCancelClickListener implements DialogInterface.OnClickListener{
	final ContainerActivity activity;
	public DialogCancelClickListener(ContainerActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
