/*
 * Click handler on the login screen that sets the app state to LOGIN and then opens the screen
 * class given at construction. It waits for that screen's result under request code 2.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.bradavex.securesnaps.activity.LoginActivity;
import com.bradavex.securesnaps.cache.AppStateCache;

public class LoginOpenClickListener implements View.OnClickListener{
	final LoginActivity activity;
	final Class<?> screen;
	public LoginOpenClickListener(LoginActivity activity, Class<?> screen){
		this.activity = activity;
		this.screen = screen;
	}
	@Override
	public void onClick(View v) {
		// The container sets state 4 once it is covered, and the opened screen requires state 1,
		// as AUTHORIZE sets 2 for the passphrase screen. Request 2 passes its result 1 up.
		AppStateCache.getInstance().setState(AppStateCache.LOGIN);
		// The state is written before the launch, so it is already set when the new screen starts.
		activity.startActivityForResult(new Intent(activity, screen), 2);
	}
}
