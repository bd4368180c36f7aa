/*
 * Tests the account flows through the Screens helper, which drives the app's activities against
 * the Backend singleton served by the stub server. Each test starts from a fresh Screens and reads
 * the shared preferences singleton for the logged-in and device-registered flags. Tests set
 * Backend's maintenance and failNext fields to make replies fail, and end resets them. Success is
 * judged by assertHome, which checks the app state, the top screen and the decrypted key in
 * ServerDataCache together.
 */
package com.bradavex.securesnaps.activity;

import static com.bradavex.securesnaps.activity.Screens.PASSPHRASE;
import static com.bradavex.securesnaps.activity.Screens.PASSWORD;
import static com.bradavex.securesnaps.activity.Screens.lastMessage;
import static com.bradavex.securesnaps.activity.Screens.type;
import static com.bradavex.securesnaps.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.InputType;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.cache.AppStateCache;
import com.bradavex.securesnaps.cache.ServerDataCache;
import com.bradavex.securesnaps.storage.SharedPreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Backend;

/**
 * The ways in and out of an account (registration, the logins, the security question, maintenance, logout), from
 * the app's start against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private Screens screens;
    private SharedPreferencesManager prefs;

    @Before
    public void start() throws Exception {
        screens = new Screens();
        prefs = SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Backend.INSTANCE outlives each test, so a flag left set here would carry into the next
     * test's replies.
     */
    @After
    public void end() {
        Backend.INSTANCE.maintenance = false;
        Backend.INSTANCE.failNext = 0;
    }

    /**
     * True while any shown ProgressDialog is still on screen; tests wait for it to close to know a
     * request's reply has been handled.
     */
    private static boolean spinning() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    private void assertHome() {
        // State 3, a ContainerActivity on top and a decrypted key must all hold together after a
        // successful login.
        assertEquals(3, AppStateCache.getInstance().getState());
        assertTrue(screens.top() instanceof ContainerActivity);
        assertNotNull(ServerDataCache.getInstance().getKeyDecrypted());
    }

    @Test
    public void registerThenLogInWithPassphrase() throws Exception {
        screens.signIn();
        assertHome();
        assertTrue(prefs.isUserSuccessfullyLogged());
    }

    @Test
    public void registrationChecksTheConfirmationAndRegistersOnARetryAfterAFailedReply() throws Exception {
        // nanoTime gives a user name that no earlier test has registered on the shared backend.
        String user = "user" + System.nanoTime();
        RegisterPassphraseActivity passphrase = screens.openPassphraseRegistration(user);
        type(passphrase, R.id.register_passphrase_edit_text, PASSPHRASE);
        type(passphrase, R.id.confirm_register_passphrase_edit_text, PASSPHRASE + "!");
        passphrase.findViewById(R.id.register_passphrase_create_button).performClick();
        // The mismatched confirmation is reported at once, with no waiting, before anything is
        // sent.
        assertEquals(passphrase.getString(R.string.passphrases_mismatch), lastMessage());

        // A failed reply takes the spinner away; the next press registers the typed password.
        type(passphrase, R.id.confirm_register_passphrase_edit_text, PASSPHRASE);
        Backend.INSTANCE.failNext = 500;
        passphrase.findViewById(R.id.register_passphrase_create_button).performClick();
        // Waiting until no spinner shows makes the second press start only after the failed
        // request's reply was handled.
        waitFor(() -> !spinning());
        passphrase.findViewById(R.id.register_passphrase_create_button).performClick();
        // The registration screen finishes once the backend accepts the passphrase.
        waitFor(passphrase::isFinishing);
        screens.back();
        screens.back();
        screens.logInWithPassphrase(user);
        assertHome();
    }

    @Test
    public void logInThroughTheSecurityQuestion() throws Exception {
        String user = screens.register();
        // With the device marked unregistered, the password login goes on to the security question
        // screen.
        prefs.setDeviceRegistered(false);
        screens.logIn(user, PASSWORD);
        SecurityQuestionActivity question = screens.open(SecurityQuestionActivity.class);
        ((Spinner) question.findViewById(R.id.question_spinner)).setSelection(1);
        // Running the looper lets the spinner's selection reach its listener before the answer is
        // typed and sent.
        Screens.idle();
        type(question, R.id.answer_edit_text, PASSPHRASE);
        question.findViewById(R.id.login_button).performClick();
        waitFor(question::isFinishing);
        screens.back();
        screens.back();
        assertHome();
        // A correct answer marks this device as registered again.
        assertTrue(prefs.isDeviceRegistered());
    }

    @Test
    public void logInOnThePassphraseLoginScreen() throws Exception {
        String user = screens.register();
        // The passphrase button on the current top screen leads to LoginPassphraseActivity, where
        // user, password and passphrase are all typed on one screen.
        screens.top().findViewById(R.id.login_button_passphrase).performClick();
        LoginPassphraseActivity login = screens.open(LoginPassphraseActivity.class);
        type(login, R.id.passphraseUserName, user);
        type(login, R.id.passphrasePassword, PASSWORD);
        type(login, R.id.passPhrasePassphrase, PASSPHRASE);
        // Each eye icon shows its own field while pressed.
        login.findViewById(R.id.passphraseShowView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Only the passphrase field's eye was touched, so only that field's input type is checked
        // for the visible-password variation.
        int shown = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT;
        assertEquals(shown, ((EditText) login.findViewById(R.id.passPhrasePassphrase)).getInputType());
        // A failed reply takes the spinner away, and the next press logs in.
        Backend.INSTANCE.failNext = 500;
        login.findViewById(R.id.passphraseLogin).performClick();
        waitFor(() -> !spinning());
        login.findViewById(R.id.passphraseLogin).performClick();
        waitFor(login::isFinishing);
        screens.back();
        screens.back();
        assertHome();
    }

    @Test
    public void wrongCredentialsAndEmptyFieldsGiveTheirMessage() throws Exception {
        Activity login = screens.top();
        // Pressing login with every field empty gives the missing-credentials message right away.
        login.findViewById(R.id.login_button_login).performClick();
        assertEquals(login.getString(R.string.alert_missing_credentials_body), lastMessage());

        String user = screens.register();
        screens.logIn(user, "wrong password");
        // The wrong password's reply arrives asynchronously, so the test waits for any message
        // other than the earlier missing-credentials one.
        waitFor(() -> lastMessage() != null && !lastMessage().equals(login.getString(R.string.alert_missing_credentials_body)));
        // The rejected login must not have started any next screen.
        assertNull(shadowOf(login).peekNextStartedActivity());

        screens.logIn(user, PASSWORD);
        PassphraseActivity passphrase = screens.open(PassphraseActivity.class);
        type(passphrase, R.id.passPhraseText, "not my passphrase");
        passphrase.findViewById(R.id.passphraseLoginButton).performClick();
        // The check runs right after the click, with no waiting: the alert's title carries the key
        // error, the screen stays open and the logged-in flag stays false.
        assertEquals(passphrase.getString(R.string.msg_enc_key_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertFalse(passphrase.isFinishing());
        assertFalse(prefs.isUserSuccessfullyLogged());
    }

    @Test
    public void passphraseScreenOpensWithoutExtras() {
        // As the container opens it in state 2 (navigateByState), with no user or password.
        AppStateCache.getInstance().setState(2);
        // setup runs the activity through create, start, resume and visible; the screen must not
        // finish itself for lack of a user name or password.
        assertFalse(Robolectric.buildActivity(PassphraseActivity.class).setup().get().isFinishing());
    }

    @Test
    public void maintenanceShowsItsScreenAndReconnectReturns() throws Exception {
        String user = screens.register();
        // With maintenance on, the login ends on the maintenance screen instead of home.
        Backend.INSTANCE.maintenance = true;
        screens.logIn(user, PASSWORD);
        MaintenanceActivity maintenance = screens.open(MaintenanceActivity.class);
        maintenance.findViewById(R.id.reconnect).performClick();
        // The first reconnect, still in maintenance, only closes its dialog and leaves the screen
        // open; once maintenance is off, the second reconnect finishes the screen.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(maintenance.isFinishing());
        Backend.INSTANCE.maintenance = false;
        maintenance.findViewById(R.id.reconnect).performClick();
        waitFor(maintenance::isFinishing);
    }

    @Test
    public void logoutEndsTheSessionAndShowsLogin() throws Exception {
        screens.signIn();
        // The logout item is clicked by its numeric resource id; afterwards, state 1, the login
        // screen and a cleared access token show the session has ended.
        shadowOf(screens.top()).clickMenuItem(2131296470);
        assertEquals(1, AppStateCache.getInstance().getState());
        screens.open(LoginActivity.class);
        assertFalse(prefs.isUserSuccessfullyLogged());
        assertNull(ServerDataCache.getInstance().getAccessToken());
    }
}
