/*
 * View click handler that passes the security question activity to its static submit trigger when
 * the action button is tapped.
 */
package unnamed;

import android.view.View;

import com.bradavex.securesnaps.activity.SecurityQuestionActivity;

public class SecurityQuestionActionClickListener implements View.OnClickListener{
	final SecurityQuestionActivity activity;
	public SecurityQuestionActionClickListener(SecurityQuestionActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		SecurityQuestionActivity.triggerSubmit(activity);
	}
}
