package com.bradavex.securesnaps.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.adapters.AccountBaseAdapter;
import com.bradavex.securesnaps.api.model.clouds.UserCloudsModel;
import com.bradavex.securesnaps.api.model.login.UserProfileModel;
import com.bradavex.securesnaps.cache.RobotoFont;
import com.bradavex.securesnaps.cache.ServerDataCache;

import java.util.List;

/**
 * Fragment for My Account
 */
public class MyAccountFragment extends Fragment {

	public static final String TAG = "SecureSnaps:" + MyAccountFragment.class.getSimpleName();
	private Context context;
	
	// The fragment's list view
	private ListView cloudsListView;

	// Header view layout
	private RelativeLayout headerLayout;

	private TextView subscriptionView;
	private TextView usernameView;
	TextView emailView;

	// The fragment's current position
	private int savedPosition = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// If activity recreated (such as from screen rotate), restore
		// the previous list item position
		if (savedInstanceState != null) {
			savedPosition = savedInstanceState.getInt("position");
		}

		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_my_account, container, false);

		// Get the context
		if (getActivity() != null) {
			// context stays null if the fragment isn't attached. It is used for the header parent
			// and the adapter.
			context = getActivity().getApplicationContext();
		}

		// Inflating into a new LinearLayout attaches the header to it, so the header view is that
		// wrapper. The header is added here, before onStart sets the adapter.
		cloudsListView = (ListView) view.findViewById(R.id.list);

		// Create item for the top of the list to hold details of users
		View item = inflater.inflate(R.layout.account_edit_info_layout, new LinearLayout(context));
		// Add as header
		cloudsListView.addHeaderView(item);

		// initialize views
		subscriptionView = (TextView) view.findViewById(R.id.TextView_MyAccount_Subscription);
		usernameView = (TextView) view.findViewById(R.id.TextView_MyAccount_UserName);
		headerLayout = (RelativeLayout) view.findViewById(R.id.Rel_MyAccountHeader);
		emailView = (TextView) view.findViewById(R.id.TextView_MyAccount_Email);

		// Adjust height of header
		adjustHeaderHeight();

		// Set font
		RobotoFont.getInstance().setRobotoFont(subscriptionView, RobotoFont.ROBOTO_REGULAR_ID);
		RobotoFont.getInstance().setRobotoFont(usernameView, RobotoFont.ROBOTO_CONDENSED_BOLD_ID);
		RobotoFont.getInstance().setRobotoFont(emailView, RobotoFont.ROBOTO_REGULAR_ID);

		return view;
	}

	/**
	 * Phones only: header height is 48.75% of screen width. For example, a width of 1080 gives
	 * 526. Tablets, or any exception, keep the layout's height.
	 */
	private void adjustHeaderHeight() {

		try {
			if (!getActivity().getResources().getBoolean(R.bool.tablet)) {
				// get screen width
				int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
				// set height of header to the set percentage of the screen
				// width
				ViewGroup.LayoutParams layoutParams = headerLayout.getLayoutParams();
				layoutParams.height = (int) (screenWidth * 0.4875);
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Runs before super.onStart. Every start installs a new adapter over the cached clouds.
	 */
	@Override
	public void onStart() {
		// Update account info
		updateAccountInfo();

		// Call super
		super.onStart();
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save the current position
		outState.putInt("position", savedPosition);
	}

	// Update account information
	private void updateAccountInfo() {
		// get userProfile info
		UserProfileModel user = ServerDataCache.getInstance().getUserProfile();

		// With no cached profile, the text views keep their previous contents, but the adapter is
		// still replaced.
		if (user != null) {

			if (usernameView != null) {
				usernameView.setText(user.getUsername());
			}

			// Select subscription badge image
			if (user.getSubscription() != null) {
				// The name must be non-null, since a switch on a null String throws. Only "Free"
				// changes the label text; unknown names leave the badge unchanged.
				switch (user.getSubscription().getName()) {
					case "Free":
						subscriptionView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.free_badge, 0, 0);
						subscriptionView.setText("FREE FOREVER");
	
						break;
					case "Premium":
						subscriptionView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.premium_badge, 0, 0);
						break;
					case "Ultimate":
						subscriptionView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ultimate_badge, 0, 0);
						break;
					default:
	
						break;
				}
			}

			if (emailView != null) {
				emailView.setText(user.getEmail_address());
			}
		}

		// List of user clouds cached at login
		List<UserCloudsModel> userCloudsList = ServerDataCache.getInstance().getUserClouds();

		// Initialize the list adapter
		AccountBaseAdapter adapter = new AccountBaseAdapter(context, userCloudsList);

		// Attach data adapter to the ListView
		cloudsListView.setAdapter(adapter);
	}
}
