/*
 * Spinner selection listener that maps the chosen position to a security question model and
 * records its id as the activity's selected question.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.bradavex.securesnaps.activity.SecurityQuestionActivity;
import com.bradavex.securesnaps.api.model.login.QuestionsModel;

import java.util.List;

public class SecurityQuestionSelectionListener implements AdapterView.OnItemSelectedListener{
	final SecurityQuestionActivity activity;
	final List<QuestionsModel> items;
	public SecurityQuestionSelectionListener(SecurityQuestionActivity activity, List<QuestionsModel> items){
		this.activity = activity;
		this.items = items;
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is ignored, and other positions are offset by one into items; for example,
		// position 3 reads items.get(2). Nothing is recorded when the list or that item's id is
		// null.
		if(position > 0 && items != null && items.get(position-1).getId() != null){
			SecurityQuestionActivity.setSelectedQuestion(activity, Integer.valueOf(items.get(position-1).getId()));
		}
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {	}
}
