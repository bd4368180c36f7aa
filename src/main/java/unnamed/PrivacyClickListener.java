/*
 * Click handler on the about screen that hands a fixed privacy web address to an ACTION_VIEW
 * intent. The intent is started from the fragment, which has to be attached.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.bradavex.securesnaps.fragments.AboutFragment;

public class PrivacyClickListener implements View.OnClickListener{
	final AboutFragment fragment;
	public PrivacyClickListener(AboutFragment fragment){
		this.fragment = fragment;
	}
	@Override
	public void onClick(View v) {
		// Opens the privacy policy page in the browser.
		fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/privacy/")));
	}
}
