/*
 * View click handler that passes the login activity to its static validate-and-login routine when
 * the login action is tapped.
 */
package unnamed;

import android.view.View;

import com.bradavex.securesnaps.activity.LoginActivity;

public class LoginActionClickListener implements View.OnClickListener{
	final LoginActivity activity;
	public LoginActionClickListener(LoginActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		LoginActivity.validateAndLoginFor(activity);
	}

}
