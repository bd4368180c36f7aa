/*
 * Drives the app's activities under Robolectric as a stack of ActivityControllers. The bottom
 * entry is the container, and each later entry is a screen started by the one below it. open takes
 * the Intent the top screen last started, checks its class and pushes a new controller. back pops
 * a finished screen and hands its result code and Intent to the screen beneath, in the pause,
 * restart and resume order a device uses. register, logIn, signIn and logInWithPassphrase chain
 * these calls through the registration and login forms, while waitFor and idle pump the main
 * looper so that server replies, which arrive on it, get handled; every call works on the top of
 * the shared stack, so calls must follow the order in which the app opens and closes screens.
 */
package com.bradavex.securesnaps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.cache.ServerDataCache;
import com.bradavex.securesnaps.service.SyncManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Test helper: runs the app's screens from the launcher as Android stacks them, each new screen
 * covering the one that started it, and each finished one handing its result back.
 */
class Screens {
    /**
     * Controllers from bottom to top. top() and open read the last entry; back needs at least two
     * entries, because after removing one it reads the new last entry.
     */
    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    static final String PASSWORD = "secret password", PASSPHRASE = "my passphrase";

    /** Starts the app on Wi-Fi and opens the login screen it shows first. */
    Screens() throws InterruptedException {
        StubServer.start();
        // Observers left on the SyncManager singleton from an earlier run are dropped so they
        // don't react to this test's replies, and the cache is cleared so no earlier login carries
        // over.
        SyncManager.getInstance().deleteObservers();
        ServerDataCache.getInstance().clear();
        network(RuntimeEnvironment.getApplication(), ConnectivityManager.TYPE_WIFI);
        // setup takes the container through create, start and resume; the container then starts
        // the login screen, which open checks and pushes.
        stack.add(Robolectric.buildActivity(ContainerPhoneActivity.class).setup());
        open(LoginActivity.class);
    }

    static void network(Context context, int type) {
        // Makes the given type the active, connected network, which is what the app's network
        // checks then see.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Registers a new account from the login screen, which the app then shows again. */
    String register() throws InterruptedException {
        // nanoTime keeps each username distinct, so repeated registrations in one run don't reuse
        // a name.
        String user = "user" + System.nanoTime();
        RegisterPassphraseActivity passphrase = openPassphraseRegistration(user);
        type(passphrase, R.id.register_passphrase_edit_text, PASSPHRASE);
        type(passphrase, R.id.confirm_register_passphrase_edit_text, PASSPHRASE);
        passphrase.findViewById(R.id.register_passphrase_create_button).performClick();
        // The server answers on the main looper, so the passphrase screen can only finish once
        // waitFor has idled it.
        waitFor(passphrase::isFinishing);
        // The first back returns to the account form. That form must finish on the passphrase
        // screen's result, because the second back asserts it is finishing before it reaches the
        // login screen.
        back();
        assertTrue(back() instanceof LoginActivity);
        return user;
    }

    /** From the login screen through the account form, as far as the passphrase screen of the registration. */
    RegisterPassphraseActivity openPassphraseRegistration(String user) throws InterruptedException {
        top().findViewById(R.id.login_button_register).performClick();
        RegisterActivity register = open(RegisterActivity.class);
        type(register, R.id.username_edit_text, user);
        type(register, R.id.email_edit_text, user + "@mail.example");
        type(register, R.id.password_edit_text, PASSWORD);
        type(register, R.id.confirm_password_edit_text, PASSWORD);
        register.findViewById(R.id.next_button).performClick();
        return open(RegisterPassphraseActivity.class);
    }

    /** Logs in on the login screen, as far as the screen that the login opens next. */
    void logIn(String user, String password) {
        type(top(), R.id.login_username, user);
        type(top(), R.id.login_password, password);
        top().findViewById(R.id.login_button_login).performClick();
    }

    /** Registers and logs in with username, password and passphrase; the app shows home. */
    String signIn() throws InterruptedException {
        String user = register();
        logInWithPassphrase(user);
        return user;
    }

    void logInWithPassphrase(String user) throws InterruptedException {
        logIn(user, PASSWORD);
        PassphraseActivity passphrase = open(PassphraseActivity.class);
        type(passphrase, R.id.passPhraseText, PASSPHRASE);
        passphrase.findViewById(R.id.passphraseLoginButton).performClick();
        waitFor(passphrase::isFinishing);
        // Two steps back: from the passphrase screen to login, then from login to the container,
        // which again requires the login screen to have finished on the result.
        back();
        back();
    }

    Activity top() {
        // The screen that view lookups and clicks in the flows go to.
        return stack.get(stack.size() - 1).get();
    }

    /** Opens the screen that the top one started. */
    <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        ActivityController<? extends Activity> parent = stack.get(stack.size() - 1);
        // peek leaves the Intent in place while waiting; get then removes it, so the next open
        // sees only later starts.
        waitFor(() -> shadowOf(parent.get()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(parent.get()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Pausing the parent before the child is set up, and stopping it afterwards, follows
        // Android's order when one activity covers another.
        parent.pause();
        // The child is built from the very Intent the parent sent, so its extras match and back
        // can later name it as the request being answered.
        ActivityController<T> child = Robolectric.buildActivity(screen, intent).setup();
        parent.stop();
        stack.add(child);
        return child.get();
    }

    /** The top screen has finished; the one below gets its result and comes back. */
    Activity back() {
        ActivityController<? extends Activity> child = stack.remove(stack.size() - 1);
        ActivityController<? extends Activity> parent = stack.get(stack.size() - 1);
        // A screen popped without finishing means the flow took another path, and the assertion
        // fails here rather than later.
        assertTrue(child.get().isFinishing());
        child.pause();
        // The parent is restarted before the result arrives, because Android delivers results
        // before onResume.
        parent.restart();
        shadowOf(parent.get()).receiveResult(child.getIntent(), shadowOf(child.get()).getResultCode(),
                shadowOf(child.get()).getResultIntent());
        // A screen that finishes on the result is not resumed (Android skips it), so its result stays.
        if (!parent.get().isFinishing()) {
            parent.resume();
        }
        // The child is torn down only after the parent is back, matching the device order; idle
        // then runs whatever the result handling posted.
        child.stop().destroy();
        idle();
        return parent.get();
    }

    /** The app goes to the background and comes back. */
    void leaveAndReturn() {
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        // Only the top screen goes through the cycle; the screens below it are already stopped and
        // stay so.
        top.pause().stop().restart().resume();
        idle();
    }

    static void idle() {
        // Runs every task queued on the paused main looper, including posted callbacks and server
        // replies.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (server replies arrive on it). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of 50 ms, so about 15 seconds plus looper time, before the final
        // assertion fails.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static CharSequence lastMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert dialog has been shown yet.
        return dialog == null ? null : shadowOf(dialog).getMessage();
    }
}
