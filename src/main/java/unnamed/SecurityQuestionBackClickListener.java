/*
 * Back button handler for the security question screen. It delegates to SecurityQuestionActivity's
 * static triggerFinish with status 4 and keeps no state apart from the activity.
 */
package unnamed;

import android.view.View;

import com.bradavex.securesnaps.activity.SecurityQuestionActivity;

public class SecurityQuestionBackClickListener implements View.OnClickListener{
	final SecurityQuestionActivity activity;
	public SecurityQuestionBackClickListener(SecurityQuestionActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		// Finishes with status 4 without submitting the selected question or answer.
		SecurityQuestionActivity.triggerFinish(activity, 4);
	}
}
