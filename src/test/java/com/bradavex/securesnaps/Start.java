/*
 * Drives the app's launcher activity under Robolectric, once in the default phone configuration
 * and once under a landscape tablet qualifier, after starting the stub server. run follows the
 * chain of activities the app starts, building each one from the intent the previous one queued.
 * For each it prints the class name, whether it finished, and the visible texts of its window as
 * gathered by texts.
 */
package com.bradavex.securesnaps;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavex.securesnaps.activity.ContainerPhoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * The start command (not a test): runs the launcher as the host does, on a phone and on a tablet's
 * screen, with the stand-ins up, follows each activity the app starts and prints the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void phone() throws Exception {
        run("phone");
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tablet() throws Exception {
        run("tablet");
    }

    private void run(String device) throws Exception {
        StubServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerPhoneActivity.class);
        // At most five activities are followed, so screens that keep starting each other still end
        // the run; a null next intent ends it early.
        for (int i = 0; intent != null && i < 5; i++) {
            // The class is loaded by the name in the intent's component, which every followed
            // intent must carry.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
            Activity activity = controller.get();
            // As the host: an activity that finishes in onCreate is destroyed, any other one is shown.
            if (activity.isFinishing()) controller.destroy();
            else controller.start().postCreate(null).resume().visible();
            StringBuilder screen = new StringBuilder();
            texts(activity.getWindow().getDecorView(), screen);
            System.out.println(device + ": " + activity.getClass().getSimpleName()
                    + (activity.isFinishing() ? " (finished)" : "") + screen);
            // The first activity this one started, if any, is the next one to build.
            intent = Shadows.shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void texts(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with all its children, so texts in hidden
        // or gone subtrees never print.
        if (view.getVisibility() != View.VISIBLE) return;
        // Each non-empty TextView adds " | " and its text in depth-first order, so a screen with a
        // title and one button prints as its class name followed by " | title | button".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(" | ").append(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
    }
}
