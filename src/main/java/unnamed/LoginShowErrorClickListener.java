/*
 * Click handler that makes the login activity's error view visible. It reaches the view through
 * the activity's static getErrorView accessor.
 */
package unnamed;

import android.view.View;

import com.bradavex.securesnaps.activity.LoginActivity;

public class LoginShowErrorClickListener implements View.OnClickListener{
	final LoginActivity activity;
	public LoginShowErrorClickListener(LoginActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		// Only reveals the error view; nothing in this listener hides it again.
		LoginActivity.getErrorView(activity).setVisibility(View.VISIBLE);
	}
}
