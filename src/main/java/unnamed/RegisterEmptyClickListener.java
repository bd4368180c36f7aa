/*
 * View click handler for the register screen whose click handler performs no action.
 */
package unnamed;

import android.view.View;

import com.bradavex.securesnaps.activity.RegisterActivity;

public class RegisterEmptyClickListener implements View.OnClickListener{
	final RegisterActivity activity;
	public RegisterEmptyClickListener(RegisterActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		
	}
}
