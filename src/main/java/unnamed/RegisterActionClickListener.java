/*
 * View click handler that passes the register activity to its static validation routine when the
 * action button is tapped.
 */
package unnamed;

import android.view.View;

import com.bradavex.securesnaps.activity.RegisterActivity;

public class RegisterActionClickListener implements View.OnClickListener{
	final RegisterActivity activity;
	public RegisterActionClickListener(RegisterActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		RegisterActivity.runValidation(activity);
	}
}
