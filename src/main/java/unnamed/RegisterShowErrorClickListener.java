/*
 * Click handler on the registration screen that shows the error view obtained through
 * RegisterActivity's static getErrorView accessor.
 */
package unnamed;

import android.view.View;

import com.bradavex.securesnaps.activity.RegisterActivity;

public class RegisterShowErrorClickListener implements View.OnClickListener{
	final RegisterActivity activity;
	public RegisterShowErrorClickListener(RegisterActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		// Only shows the error view; nothing in this listener hides it again.
		RegisterActivity.getErrorView(activity).setVisibility(View.VISIBLE);
	}
}
