/*
 * Tests the settings screen inside the logged-in container. The tests cover the rows of the
 * settings list, the account and about pages, and setting, changing and removing a passcode lock.
 * They also cover the lock on returning to the app, the end of the session after three wrong
 * codes, and the mobile data page. Before each test, signIn builds a fresh Screens stack,
 * registers and logs in a new user, and keeps the container and the preferences singleton.
 * Settings pages are fragments in the container, reached by menu clicks and list taps followed by
 * idling the main looper so that fragment transactions run; the passcode screen is a separate
 * activity, pushed with open and popped with back so that its result reaches the container.
 */
package com.bradavex.securesnaps.activity;

import static com.bradavex.securesnaps.activity.Screens.idle;
import static com.bradavex.securesnaps.activity.Screens.lastMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.cache.AppStateCache;
import com.bradavex.securesnaps.cache.ServerDataCache;
import com.bradavex.securesnaps.fragments.AboutFragment;
import com.bradavex.securesnaps.fragments.MobileDataFragment;
import com.bradavex.securesnaps.fragments.MyAccountFragment;
import com.bradavex.securesnaps.fragments.PasscodeFragment;
import com.bradavex.securesnaps.fragments.SettingsFragment;
import com.bradavex.securesnaps.settings.Settings;
import com.bradavex.securesnaps.settings.SettingsDataModel;
import com.bradavex.securesnaps.storage.SharedPreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The settings list and its pages (my account, about, passcode lock, mobile data), from the container once a new
 * user has logged in at the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Screens screens;
    private ContainerActivity container;
    private SharedPreferencesManager prefs;
    private String user;

    @Before
    public void signIn() throws Exception {
        screens = new Screens();
        user = screens.signIn();
        // signIn leaves the container on top; the tests read its fragment handler and views
        // through this field.
        container = (ContainerActivity) screens.top();
        prefs = SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private ListView openSettings() {
        // The menu click queues the settings fragment, and idle runs the transaction before the
        // list is looked up.
        shadowOf(container).clickMenuItem(R.id.action_settings);
        idle();
        return (ListView) container.findViewById(android.R.id.list);
    }

    private void tap(ListView list, int row) {
        // No row view is passed; the row number serves as both position and id.
        list.performItemClick(null, row, row);
        idle();
    }

    private void enter(PasscodeUnlockActivity unlock, String... codes) {
        // Each code replaces the field's whole text in one call, and the tests rely on the unlock
        // screen treating each call as one complete entry.
        for (String code : codes) {
            ((EditText) unlock.findViewById(R.id.passcodeUnlockField)).setText(code);
        }
    }

    @Test
    public void settingsListOpensEachRow() {
        ListView list = openSettings();
        List<Settings> rows = SettingsDataModel.getInstance().getSettingsList();
        assertEquals(5, list.getAdapter().getCount());
        // Indexed by row. Row 3 has no fragment tag because it opens an outside page, so the loop
        // skips it and the test checks it last.
        String[] tags = {MyAccountFragment.TAG, PasscodeFragment.TAG, MobileDataFragment.TAG, null, AboutFragment.TAG};
        for (int row : new int[] {0, 1, 2, 4}) {
            tap(list, row);
            assertEquals(tags[row], container.fragmentHandler.getFragmentActiveTag());
            // Going back rebuilds the settings list view, so the list is looked up again before
            // the next tap.
            container.onBackPressed();
            idle();
            list = (ListView) container.findViewById(android.R.id.list);
        }
        // The passcode text sits on the Passcode lock row, when loaded as when refreshed.
        assertNull(rows.get(0).getText());
        // Row 1 holds the off text because the new user has no passcode.
        assertEquals(container.getString(R.string.main_activity_settings_my_account_off_description), rows.get(1).getText());

        // Support opens the FAQ page; coming back from it ends the session.
        tap(list, 3);
        // The FAQ page is started for a result, as an ACTION_VIEW Intent.
        Intent faq = shadowOf(container).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals("https://app.example/faq/", faq.getDataString());
    }

    @Test
    public void myAccountShowsTheUserFromTheBackend() throws Exception {
        tap(openSettings(), 0);
        ListView clouds = (ListView) container.findViewById(R.id.list);
        assertEquals(user, ((TextView) container.findViewById(R.id.TextView_MyAccount_UserName)).getText().toString());
        assertEquals(user + "@mail.example", ((TextView) container.findViewById(R.id.TextView_MyAccount_Email)).getText().toString());
        assertEquals("FREE FOREVER", ((TextView) container.findViewById(R.id.TextView_MyAccount_Subscription)).getText().toString());
        // The list has one row more than the cached clouds; the next line makes sure the cache
        // isn't empty, so this count isn't trivially 1.
        assertEquals(1 + ServerDataCache.getInstance().getUserClouds().size(), clouds.getAdapter().getCount());
        assertTrue(ServerDataCache.getInstance().getUserClouds().size() > 0);
    }

    @Test
    public void aboutShowsVersionAndOpensPages() {
        tap(openSettings(), 4);
        assertTrue(((TextView) container.findViewById(R.id.TextView_versionNumber)).getText().toString()
                .startsWith(container.getString(R.string.version) + " "));
        int[] buttons = {R.id.Button_TermsAndServices, R.id.Button_Privacy, R.id.Button_Clevertap};
        for (int button : buttons) {
            container.findViewById(button).performClick();
            // getNextStartedActivity removes the Intent it returns, so each round sees only the
            // page its own button started.
            Intent page = shadowOf(container).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertTrue(page.getDataString().startsWith("https://"));
        }
    }

    @Test
    public void passcodeIsSetChangedAndRemoved() throws Exception {
        tap(openSettings(), 1);
        container.findViewById(R.id.Switch_PasscodeLock).performClick();
        PasscodeUnlockActivity unlock = screens.open(PasscodeUnlockActivity.class);
        // Two different codes don't match, so the lock stays off and the screen stays open for
        // another pair.
        enter(unlock, "1234", "4321");
        assertFalse(prefs.isPasscodeLockActivated());
        enter(unlock, "1234", "1234");
        // back hands the unlock screen's result to the container, which then shows the on text in
        // row 1.
        screens.back();
        assertTrue(prefs.isPasscodeLockActivated());
        assertEquals(container.getString(R.string.main_activity_settings_my_account_on_description),
                SettingsDataModel.getInstance().getSettingsList().get(1).getText());
        // The test expects the app state cache to read 3 once the lock is set.
        assertEquals(3, AppStateCache.getInstance().getState());

        container.findViewById(R.id.TextView_PasscodeLock).performClick();
        // Changing the code takes the current code first, then the new one twice.
        enter(screens.open(PasscodeUnlockActivity.class), "1234", "5678", "5678");
        screens.back();
        assertEquals("5678", prefs.getPasscodeLock());

        container.findViewById(R.id.Switch_PasscodeLock).performClick();
        // Turning the lock off needs only the current code.
        enter(screens.open(PasscodeUnlockActivity.class), "5678");
        screens.back();
        assertFalse(prefs.isPasscodeLockActivated());
        assertFalse(((CompoundButton) container.findViewById(R.id.Switch_PasscodeLock)).isChecked());
    }

    @Test
    public void lockAsksForPasscodeOnReturn() throws Exception {
        prefs.setPasscodeLock("1234");
        prefs.setPasscodeLockActivated(true);
        // With the lock on, coming back from the background must start the unlock screen, which
        // open asserts.
        screens.leaveAndReturn();
        PasscodeUnlockActivity unlock = screens.open(PasscodeUnlockActivity.class);
        enter(unlock, "1234");
        screens.back();
        assertEquals(3, AppStateCache.getInstance().getState());
    }

    @Test
    public void threeWrongPasscodesEndTheSession() throws Exception {
        prefs.setPasscodeLock("1234");
        prefs.setPasscodeLockActivated(true);
        screens.leaveAndReturn();
        PasscodeUnlockActivity unlock = screens.open(PasscodeUnlockActivity.class);
        // After two wrong codes the screen stays open; the third wrong code shows the blocked
        // dialog.
        enter(unlock, "1111", "2222");
        assertFalse(unlock.isFinishing());
        enter(unlock, "3333");
        AlertDialog blocked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(unlock.getString(R.string.passcode_blocked_text), shadowOf(blocked).getMessage());
        // Confirming the dialog finishes the unlock screen so that back can pop it; the lock is
        // off afterwards.
        blocked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        screens.back();
        assertFalse(prefs.isPasscodeLockActivated());
        // Logged out: the login screen again; the next login shows the "turned off" notice.
        screens.open(LoginActivity.class);
        // The ended session leaves the login screen on top, so the usual login flow with a
        // passphrase runs again.
        screens.logInWithPassphrase(user);
        // The notice is compared with the string at that raw resource id, read through the
        // container.
        assertEquals(container.getString(2131427431), lastMessage());
    }

    @Test
    public void mobileDataIsSavedAndHonoured() throws Exception {
        tap(openSettings(), 2);
        CompoundButton wifiOnly = (CompoundButton) container.findViewById(R.id.Switch_Wifi_Only);
        CompoundButton warning = (CompoundButton) container.findViewById(R.id.Switch_Mobile_Data_Warning);
        // The defaults for a new user: Wi-Fi only is on, so the warning switch is disabled.
        assertTrue(wifiOnly.isChecked() && !warning.isEnabled());
        wifiOnly.performClick();
        // Turning Wi-Fi only off enables the warning switch, which comes on checked.
        assertTrue(warning.isChecked() && warning.isEnabled());
        // Leaving with unsaved changes asks to save them.
        container.onBackPressed();
        // The positive button saves both switches and returns to the settings list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(prefs.isWifiOnly());
        assertTrue(prefs.isMobileDataWarningActivated());
        assertEquals(SettingsFragment.TAG, container.fragmentHandler.getFragmentActiveTag());

        // On mobile data, the user is told once; a change of these settings lets it tell again.
        Screens.network(container, ConnectivityManager.TYPE_MOBILE);
        // Two clicks on mobile data produce a single toast, since the warning is shown once for
        // the saved settings.
        shadowOf(container).clickMenuItem(R.id.action_oriented);
        shadowOf(container).clickMenuItem(R.id.action_oriented);
        idle();
        assertEquals(container.getString(R.string.mobile_data_in_use), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        tap(openSettings(), 2);
        // Turning the warning off and on again counts as a change, so the next click warns again.
        container.findViewById(R.id.Switch_Mobile_Data_Warning).performClick();
        container.findViewById(R.id.Switch_Mobile_Data_Warning).performClick();
        shadowOf(container).clickMenuItem(R.id.action_oriented);
        idle();
        assertEquals(2, ShadowToast.shownToastCount());

        tap(openSettings(), 2);
        wifiOnly = (CompoundButton) container.findViewById(R.id.Switch_Wifi_Only);
        assertFalse(wifiOnly.isChecked());
        wifiOnly.performClick();
        // Saving through the menu writes the preference at once and shows the saved dialog.
        shadowOf(container).clickMenuItem(R.id.saveButton);
        assertTrue(prefs.isWifiOnly());
        AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(container.getString(R.string.settings_saved), shadowOf(saved).getTitle());
        assertEquals(container.getString(R.string.alert_status_changed_message), shadowOf(saved).getMessage());

        // On mobile data with Wi-Fi only, the next login asks first.
        shadowOf(container).clickMenuItem(2131296470);
        LoginActivity login = screens.open(LoginActivity.class);
        // The login screen checks its own context's network; mobile data with Wi-Fi only saved
        // makes it ask before logging in.
        Screens.network(login, ConnectivityManager.TYPE_MOBILE);
        ((EditText) login.findViewById(R.id.login_username)).setText("ann");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret");
        login.findViewById(R.id.login_button_login).performClick();
        assertEquals(login.getString(R.string.alert_backup_settings_body), lastMessage());
    }
}
