/*
 * Touch handler that lets the user peek at the passphrase field of the passphrase login screen. It
 * switches that field's input type between visible and masked password text.
 */
package unnamed;

import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

import com.bradavex.securesnaps.activity.LoginPassphraseActivity;

public class PassphrasePreviewTouchListener implements View.OnTouchListener{
	final LoginPassphraseActivity activity;
	public PassphrasePreviewTouchListener(LoginPassphraseActivity activity) {
		this.activity = activity;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();

		// Reveals the passphrase field while pressed; on release the masked password type is
		// restored.
		if (action == MotionEvent.ACTION_DOWN) {		
			// TYPE_CLASS_TEXT is combined with the variation because setInputType replaces the
			// whole type. The variation alone would leave the field without the text class.
			LoginPassphraseActivity.getPassphraseField(activity).setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
		} else if (action == MotionEvent.ACTION_UP) {		
			LoginPassphraseActivity.getPassphraseField(activity).setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		}
		// Consuming every event means the touched view receives no click or long press.
		return true;
	}
}
