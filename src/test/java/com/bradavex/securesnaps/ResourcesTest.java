/*
 * Robolectric checks that the resources the app code relies on exist and have the right shape.
 * Layouts must inflate under the app theme and hold views of the classes the code casts them to.
 * Menus must hold their items, arrays must have the expected lengths, and numeric ids written in
 * the code must resolve. The LAYOUTS table drives one loop through find, which fails with the
 * resource's entry name. Cases that need an extra step are checked separately, and a run with the
 * sw600dp qualifier checks the bools that change on large screens.
 */
package com.bradavex.securesnaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.bradavex.securesnaps.R.id.*;
import static com.bradavex.securesnaps.R.layout.*;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.*;

import com.bradavex.securesnaps.image.ExtendedViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Every layout the code uses inflates, and holds the views the code looks up, of the classes it
 * casts them to; numeric ids written in the code resolve to the resources they stand for.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /** Layout (as the code names it), then pairs of view id and the class the code casts it to. */
    private static final Object[][] LAYOUTS = {
        {2130903066, contentFragment, FrameLayout.class},
        {activity_tablet_container, containerTabletFirstFrame, FrameLayout.class, containerTabletSecondFrame,
            FrameLayout.class, contentFragment, FrameLayout.class},
        {activity_login, login_username, EditText.class, login_password, EditText.class, login_error, TextView.class,
            login_button_login, Button.class, login_button_register, Button.class, login_button_passphrase, Button.class},
        {activity_passphrase_login, passphrasePassword, EditText.class, passPhrasePassphrase, EditText.class,
            passphraseLogin, Button.class, passphraseShowView, ImageView.class, passwordShowView, ImageView.class},
        {activity_passphrase, passPhraseText, EditText.class, passphraseNextButton, Button.class},
        {activity_passcode_unlock, passcodeUnlockField, EditText.class},
        {activity_maintenance, versionNumber, TextView.class, reconnect, Button.class, finishApp, Button.class},
        {register, username_edit_text, EditText.class, next_button, Button.class, register_passphrase_edit_text,
            EditText.class, register_passphrase_create_button, Button.class, register_status_text_label, TextView.class},
        {security_question, back_button, Button.class, login_button, Button.class, question_spinner, Spinner.class},
        {activity_camera, btnRecord, ImageButton.class, btnSwitch, ImageButton.class, spinnerFlash, Spinner.class,
            zoomLayout, RelativeLayout.class, zoomSeekBar, SeekBar.class, cameraPreview, FrameLayout.class},
        {actionbar_logo}, {actionbar_spinner, spinner_title, Spinner.class},
        {actionbar_logo_button, actionbar_tablet_show_hide, ImageButton.class},
        {actionbar_spinner_button, actionbar_tablet_spinner, Spinner.class},
        {actionbar_title_button, actionbar_tablet_subtitle, TextView.class, actionbar_tablet_title, TextView.class},
        {actionbar_extended_preview_button, actionbar_tablet_refresh, ImageButton.class},
        {fragment_content, swipe_refresh, SwipeRefreshLayout.class, folder_content, GridView.class,
            folderContentEmpty, TextView.class},
        {fragment_view_folders, swipe_refresh_layout, SwipeRefreshLayout.class, android.R.id.list, ListView.class},
        {fragment_dialog_loader}, {load_more_view}, {row_layout}, {2130903090}, {flash_spinner_item},
        {list_item_folder, tv_folder_name, TextView.class, iv_folder_arrow, ImageView.class},
        {grid_item, folder_image, ImageView.class, uploading_progressbar, ProgressBar.class},
        {fragment_view_file, view_file_progress_layout, RelativeLayout.class, view_video_file, VideoView.class,
            view_gallery_image, ExtendedViewPager.class, view_file_progressbar, ProgressBar.class},
        {row_account_base, txtAccountBase, TextView.class, imgAccountBaseCheck, ImageView.class},
        {fragment_settings, android.R.id.list, ListView.class},
        {list_item_settings, view_margin_top, View.class, item_settings_row, RelativeLayout.class},
        {fragment_settings_mobile_data, Switch_Wifi_Only, CompoundButton.class, Rel_Mobile_Data, RelativeLayout.class},
        {fragment_settings_passcode_lock, Switch_PasscodeLock, CompoundButton.class},
        {fragment_about, Button_Clevertap, Button.class, TextView_versionNumber, TextView.class},
        {fragment_task_list, android.R.id.list, ListView.class, task_list_empty_text_view, RelativeLayout.class},
        {list_item_task, btn_task_item_retry, ImageButton.class, btn_task_item_cancel, ImageButton.class},
        {list_item_task_sector, tv_task_sector, TextView.class},
        {spinner_flash_modes_row, imgFlashIcon, ImageView.class, txtFlashMode, TextView.class},
    };

    /**
     * The theme wrapper lets layouts that use theme attributes inflate, which a bare application
     * context may not.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    private final LayoutInflater inflater = LayoutInflater.from(context);

    @Test
    public void layoutsHoldTheViewsTheCodeLooksUp() {
        for (Object[] spec : LAYOUTS) {
            // Passing a parent with attachToRoot false gives the view FrameLayout layout params
            // without adding it to the parent. The call returns the layout's own root, so ids are
            // searched from there.
            View root = inflater.inflate((Integer) spec[0], new FrameLayout(context), false);
            // i steps by two from 1, so an entry of length 7 checks the pairs at 1 and 2, 3 and 4,
            // and 5 and 6. An entry that holds only a layout checks no pairs and passes once it
            // inflates.
            for (int i = 1; i < spec.length; i += 2)
                find(root, (Integer) spec[i], (Class<?>) spec[i + 1]);
        }
        // The spinner adapters cast the row itself to TextView.
        View nav = inflater.inflate(spinner_all_files_navigation_row, null);
        // assertSame proves the lookup returned the root itself, so the row's root view must carry
        // the txtRow id and be a TextView.
        assertSame(nav, find(nav, txtRow, TextView.class));

        // TaskListBaseAdapter reads the holder from the button's parent's parent.
        View row = inflater.inflate(list_item_task_base, new FrameLayout(context), false);
        find(row, pb_task_item_uploading, ProgressBar.class);
        find(row, tv_task_sector, TextView.class);
        // Each button must sit exactly two levels below the row root. Adding or removing a wrapper
        // layout around the buttons fails this check.
        for (int id : new int[] {btn_task_item_retry, btn_task_item_cancel, btn_task_item_delete})
            assertSame(row, ((View) find(row, id, ImageButton.class).getParent()).getParent());

        // MyAccountFragment finds its header views from its root after adding the header to the list.
        ListView clouds = (ListView) find(inflater.inflate(fragment_my_account, null), list, ListView.class);
        // With a non-null root and no attach flag, inflate attaches the header to the new
        // LinearLayout and returns that LinearLayout, so the wrapper is what becomes the list
        // header.
        clouds.addHeaderView(inflater.inflate(account_edit_info_layout, new LinearLayout(context)));
        // ListView's lookup also searches its header views, so these ids are found even though the
        // list has no adapter and lays out nothing.
        find(clouds, Rel_MyAccountHeader, RelativeLayout.class);
        find(clouds, TextView_MyAccount_Subscription, TextView.class);
        find(clouds, TextView_MyAccount_Email, TextView.class);
    }

    @Test
    public void menusArraysAndNumericIds() {
        // Menus are looked up by raw numeric resource ids as well as by R names, so a renumbered
        // resource fails here.
        Menu phone = menu(2131558400);
        for (int id : new int[] {action_lock, refresh, action_encrypt, action_import,
                action_tasks, action_settings, 2131296470, action_oriented})
            assertNotNull(phone.findItem(id));
        assertNotNull(menu(R.menu.menu_view_all_files).findItem(action_view_file_to_device));
        assertNotNull(menu(2131558402).findItem(saveButton));

        // Both arrays are checked for the same length of five, one for the titles and one for the
        // images.
        assertEquals(5, context.getResources().getStringArray(R.array.main_activity_settings_titles).length);
        assertEquals(5, context.getResources().obtainTypedArray(R.array.main_activity_settings_images).length());
        // This bool must be false in the default configuration. tabletBoolsOnLargeScreens checks
        // that it turns true under sw600dp.
        assertEquals(false, context.getResources().getBoolean(2131099654));
        // getColor throws Resources.NotFoundException for an id that does not resolve, so the call
        // alone acts as the assertion.
        for (int id : new int[] {2131165216, 2131165217, 2131165218, 2131165219})
            context.getResources().getColor(id);
        // Each of these string ids must resolve to a non-empty string.
        for (int id : new int[] {2131427365, 2131427366, 2131427375, 2131427376, 2131427384, 2131427385,
                2131427386, 2131427387, 2131427394, 2131427395, 2131427398, 2131427399, 2131427414, 2131427418,
                2131427419, 2131427427, 2131427431, 2131427432, 2131427433, 2131427434, 2131427448, 2131427460,
                2131427461, 2131427469, 2131427484, 2131427485, 2131427490, 2131427492, 2131427496, 2131427497, 2131427500})
            assertTrue(context.getString(id).length() > 0);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletBoolsOnLargeScreens() {
        // This is the same bool that the default configuration requires to be false; here it must
        // be true, as must R.bool.tablet.
        assertTrue(context.getResources().getBoolean(2131099654));
        assertTrue(context.getResources().getBoolean(R.bool.tablet));
    }

    /**
     * A PopupMenu anchored on a detached view serves only to supply an empty Menu to inflate into.
     * The popup is never shown.
     */
    private Menu menu(int res) {
        Menu menu = new PopupMenu(context, new View(context)).getMenu();
        new android.view.MenuInflater(context).inflate(res, menu);
        return menu;
    }

    /**
     * Looks up id under root and asserts that the view exists and is an instance of type. Failure
     * messages name the resource entry, and the view is returned for further checks.
     */
    private static View find(View root, int id, Class<?> type) {
        View v = root.findViewById(id);
        // getResourceEntryName throws if the id is not a resource at all, which fails the test
        // before the null check runs.
        assertNotNull(root.getResources().getResourceEntryName(id), v);
        // isInstance accepts subclasses, so a more specific widget such as an EditText passes
        // where a TextView is required.
        assertTrue(root.getResources().getResourceEntryName(id) + " is " + v.getClass().getName(), type.isInstance(v));
        return v;
    }
}
