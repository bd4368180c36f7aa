/*
 * Touch handler that lets the user peek at the password field of the passphrase login screen. It
 * mirrors PassphrasePreviewTouchListener but acts on getPasswordField.
 */
package unnamed;

import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

import com.bradavex.securesnaps.activity.LoginPassphraseActivity;

public class PasswordPreviewTouchListener implements View.OnTouchListener{
	final LoginPassphraseActivity activity;
	public PasswordPreviewTouchListener(LoginPassphraseActivity activity) {
		this.activity = activity;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();

		// Shows the password in plain text while pressed and masks it again on release.
		if (action == MotionEvent.ACTION_DOWN) {
			LoginPassphraseActivity.getPasswordField(activity).setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
		} else if (action == MotionEvent.ACTION_UP) {
			// Setting the password variation again restores the masking. TYPE_CLASS_TEXT is
			// repeated because setInputType replaces the whole type, not just the variation.
			LoginPassphraseActivity.getPasswordField(activity).setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		}
		// Returning true consumes every event, so the view gets no click from this touch.
		return true;
	}
}
