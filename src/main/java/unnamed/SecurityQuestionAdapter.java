/*
 * String adapter for the security question spinner that sets the Roboto regular font on every row
 * it returns. The closed view and the drop-down rows are both built by the base getView, so they
 * share one item layout. Drop-down rows also get extra padding.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bradavex.securesnaps.activity.SecurityQuestionActivity;
import com.bradavex.securesnaps.cache.RobotoFont;

import java.util.List;

public class SecurityQuestionAdapter extends ArrayAdapter<String>{
	final SecurityQuestionActivity activity;
	public SecurityQuestionAdapter(SecurityQuestionActivity activity, Context context, int resource, List objects) {
		super(context, resource, objects);	
		this.activity = activity;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast relies on the item resource producing a TextView.
		TextView textView = (TextView)super.getView(position, convertView, parent);
		RobotoFont.getInstance().setRobotoFont(textView, RobotoFont.ROBOTO_REGULAR_ID);
		return textView;
	}
	@Override
	public View getDropDownView(int position, View convertView,ViewGroup parent) {
		// The base getView is used here too, not getDropDownView, so drop-down rows use the main
		// item resource.
		TextView textView = (TextView)super.getView(position, convertView, parent);
		// Padding is in pixels: 10 left and right, 20 top and bottom.
		textView.setPadding(10, 20, 10, 20);
		RobotoFont.getInstance().setRobotoFont(textView, RobotoFont.ROBOTO_REGULAR_ID);
		return textView;
	}
}
