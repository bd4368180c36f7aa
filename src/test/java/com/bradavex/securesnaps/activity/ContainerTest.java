/*
 * Tests both containers as reached from the launcher, with the stub server as the backend and
 * Replies taking the replies to requests the test sends itself through ServerApiRequestManager.
 * home builds the phone container, switches to the tablet one when the phone container hands over,
 * answers the login it starts and returns to the container; phoneHome then waits for the root
 * grid. Requests from the app run on other threads and their replies land on the main looper. So
 * every check after an action goes through waitFor, which idles the looper until the expected
 * listing shows. setUp makes Wi-Fi the active network.
 */
package com.bradavex.securesnaps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.api.Replies;
import com.bradavex.securesnaps.api.ServerApiMethod;
import com.bradavex.securesnaps.api.ServerApiRequestManager;
import com.bradavex.securesnaps.api.model.file.AllFilesModel;
import com.bradavex.securesnaps.api.response.FileCreateResponse;
import com.bradavex.securesnaps.cache.AppStateCache;
import com.bradavex.securesnaps.cache.ServerDataCache;
import com.bradavex.securesnaps.fragments.AllFilesFragment;
import com.bradavex.securesnaps.fragments.TaskListFragment;
import com.bradavex.securesnaps.fragments.ViewFoldersFragment;
import com.bradavex.securesnaps.fragments.ViewThumbnailsAllFragment;
import com.bradavex.securesnaps.fragments.ViewThumbnailsImagesFragment;
import com.bradavex.securesnaps.manager.ActionManager;
import com.bradavex.securesnaps.manager.model.UploadItem;
import com.bradavex.securesnaps.service.SyncManager;
import com.bradavex.securesnaps.storage.SharedPreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubserver.CloudStandIn;
import stubserver.StubServer;

/**
 * The container on a phone and on a tablet's screen, from the launcher: listings, folders, refresh and paging, the
 * menu items, the session's end and thumbnails, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ContainerTest {
    private static final String TABLET = "sw800dp-w1280dp-h800dp-land";
    private final Context context = RuntimeEnvironment.getApplication();
    private ServerApiRequestManager api;
    private Replies replies;

    @Before
    public void setUp() {
        StubServer.start();
        // Observers left on the SyncManager singleton by earlier tests' screens are removed, so
        // only this test's container hears sync notifications.
        SyncManager.getInstance().deleteObservers();
        // Wi-Fi is the default network; a test that switches to mobile data switches back itself.
        network(ConnectivityManager.TYPE_WIFI);
        replies = new Replies();
        api = ServerApiRequestManager.getInstance(context);
    }

    @After
    public void tearDown() {
        // Each test gets its own Replies, which is stopped here so that none outlives its test.
        replies.stop();
    }

    private ContainerActivity container;

    /**
     * Runs the launcher as the host does (on a tablet it hands over to the tablet container), logs a
     * registered user in when the container asks for login, and returns the container.
     */
    private <T extends ContainerActivity> T home(Class<T> type) throws Exception {
        // create alone runs onCreate, where the phone container decides whether to finish and hand
        // over.
        ActivityController<? extends ContainerActivity> controller = Robolectric.buildActivity(ContainerPhoneActivity.class).create();
        // Under the tablet qualifier the phone container finishes in onCreate after starting the
        // tablet container; that intent is replayed on a new controller, as the host would start
        // it.
        if (controller.get().isFinishing()) {
            Intent next = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(ContainerTabletActivity.class.getName(), next.getComponent().getClassName());
            controller.destroy();
            controller = Robolectric.buildActivity(ContainerTabletActivity.class, next).create();
        }
        // The rest of the lifecycle runs only on the container that stayed, so the login screen it
        // starts is the one found next.
        container = controller.start().postCreate(null).resume().visible().get();
        Intent login = assertStarted(LoginActivity.class);
        // logInNewUser logs a new user in through the server directly, with no login screen
        // running.
        replies.logInNewUser();
        // Result code 1 with no data is delivered between stop and restart, the order in which a
        // container returning from the login screen receives it.
        controller.pause().stop();
        shadowOf(container).receiveResult(login, 1, null);
        controller.restart().resume();
        // Idling lets the container act on the result and send its first listing request.
        idle();
        return type.cast(container);
    }

    // ---- phone ----

    private ContainerPhoneActivity phone;
    private ViewThumbnailsAllFragment grid;

    private void phoneHome() throws Exception {
        phone = home(ContainerPhoneActivity.class);
        grid = (ViewThumbnailsAllFragment) phone.getSupportFragmentManager().findFragmentByTag(ViewThumbnailsAllFragment.TAG);
        waitFor(() -> names(grid).contains("Camera"));
    }

    @Test
    public void launcherShowsLoginThenTheRootListing() throws Exception {
        phoneHome();
        // After login the grid fragment is the active one, and it shows the root folder.
        assertEquals(ViewThumbnailsAllFragment.TAG, phone.fragmentHandler.getFragmentActiveTag());
        assertTrue(grid.isRootFolder());
        assertEquals(View.VISIBLE, phone.findViewById(R.id.folder_content).getVisibility());
    }

    @Test
    public void aFolderOpensAndTheSpinnerUpAndBackGoUp() throws Exception {
        phoneHome();
        String camera = cameraId();
        // Each round opens the Camera folder and climbs back to the root another way: the title
        // spinner, the home item, and Back.
        for (int way = 0; way < 3; way++) {
            openCamera(grid);
            assertEquals(camera, grid.getCurrentDir().getItem_id() + "");
            if (way == 0) {
                Spinner spinner = (Spinner) phone.getSupportActionBar().getCustomView().findViewById(R.id.spinner_title);
                // One level deep the spinner lists two entries; position 1 is passed straight to
                // its listener, after which the grid must be at the root.
                assertEquals(2, spinner.getCount());
                spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 1, 1);
            } else if (way == 1) {
                shadowOf(phone).clickMenuItem(android.R.id.home);
            } else {
                phone.onBackPressed();
            }
            waitFor(() -> grid.isRootFolder() && names(grid).contains("Camera"));
        }
        // At the root Back has nothing to go up to, so it finishes the container.
        phone.onBackPressed();
        assertTrue(phone.isFinishing());
    }

    @Test
    public void pullAndTheMenuItemRefreshAndScrollingLoadsTheNextPage() throws Exception {
        phoneHome();
        // 51 files plus the Camera folder make more than one page of 50.
        for (int i = 0; i < 51; i++) createFile("0", "a" + i + ".jpg");
        // The pull starts the spinner, then onRefresh: on mobile data (Wi-Fi only) nothing is sent and it stops.
        network(ConnectivityManager.TYPE_MOBILE);
        // The pull is simulated by setting refreshing and calling onRefresh by hand, as the layout
        // would.
        grid.mSwipeRefreshLayout.setRefreshing(true);
        grid.onRefresh();
        assertFalse(grid.mSwipeRefreshLayout.isRefreshing());
        network(ConnectivityManager.TYPE_WIFI);
        grid.mSwipeRefreshLayout.setRefreshing(true);
        grid.onRefresh();
        waitFor(() -> names(grid).size() == 50); // one page: Camera and 49 files
        // A file created after the first page was loaded shows only after a later refresh or page.
        createFile("0", "b.jpg");
        shadowOf(phone).clickMenuItem(R.id.refresh);
        // The menu refresh counts as done once the swipe spinner stops.
        waitFor(() -> !grid.mSwipeRefreshLayout.isRefreshing());

        GridView view = (GridView) phone.findViewById(R.id.folder_content);
        // Selecting the last item and then reporting an idle scroll state asks the fragment for
        // the next page.
        view.setSelection(view.getCount() - 1);
        idle();
        grid.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The full listing is Camera, the 51 files and b.jpg, so 1 + 51 + 1 = 53 names.
        waitFor(() -> names(grid).size() == 53 && names(grid).contains("b.jpg"));
    }

    @Test
    public void homeItemGoesBackToTheRootListingAndLockEndsTheSession() throws Exception {
        phoneHome();
        openCamera(grid);
        // The tasks item replaces the grid with TaskListFragment and puts its title on the action
        // bar.
        shadowOf(phone).clickMenuItem(R.id.action_tasks);
        idle();
        assertEquals(TaskListFragment.TAG, phone.fragmentHandler.getFragmentActiveTag());
        assertEquals(phone.getString(R.string.menu_tasks), phone.getSupportActionBar().getTitle());
        shadowOf(phone).clickMenuItem(R.id.action_oriented);
        idle();
        assertEquals(ViewThumbnailsAllFragment.TAG, phone.fragmentHandler.getFragmentActiveTag());
        // The home item brings back a grid at the root, which is looked up again by tag instead of
        // reusing grid.
        ViewThumbnailsAllFragment home = (ViewThumbnailsAllFragment) phone.getSupportFragmentManager()
                .findFragmentByTag(ViewThumbnailsAllFragment.TAG);
        waitFor(() -> home.isRootFolder() && names(home).contains("Camera"));

        // Lock starts the login screen and clears the logged-in flag.
        shadowOf(phone).clickMenuItem(R.id.action_lock);
        assertStarted(LoginActivity.class);
        assertFalse(SharedPreferencesManager.getInstance(context).isUserSuccessfullyLogged());
    }

    @Test
    public void logoutBroadcastEndsAndScreenOffLocksTheSession() throws Exception {
        phoneHome();
        // The broadcast goes through the application context, and idling delivers it to the
        // container's receiver.
        context.sendBroadcast(new Intent("logoutUser"));
        idle();
        assertStarted(LoginActivity.class);
        assertEquals(AppStateCache.LOGIN, AppStateCache.getInstance().getState());

        // Each broadcast below starts from the ACTIVE state, because the one before it left the
        // state changed.
        AppStateCache.getInstance().setState(AppStateCache.ACTIVE);
        SharedPreferencesManager.getInstance(context).setPasscodeLockActivated(true);
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // With the passcode lock on, screen off starts PasscodeUnlockActivity with requestCode 9
        // instead of the login screen.
        assertEquals(9, assertStarted(PasscodeUnlockActivity.class).getIntExtra("requestCode", 0));

        AppStateCache.getInstance().setState(AppStateCache.ACTIVE);
        SharedPreferencesManager.getInstance(context).setPasscodeLockActivated(false);
        // With the lock off, ACTION_DREAMING_STARTED leads to the login screen.
        context.sendBroadcast(new Intent(Intent.ACTION_DREAMING_STARTED));
        idle();
        assertStarted(LoginActivity.class);
    }

    @Test
    public void aFilesThumbnailShowsInTheGridOnceItsDownloadFinishes() throws Exception {
        CloudStandIn.S3.linkNewUsers(); // its client downloads by itself, with no DownloadManager to play
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the SD card
        phoneHome();
        // A 5000-byte file of zeros in the cache directory is the upload's video, and a 40x30 JPEG
        // is its thumbnail.
        File video = new File(context.getCacheDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[5000]);
        ByteArrayOutputStream thumb = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", thumb);
        // The item carries the thumbnail bytes and the video's path; startUpload begins the upload
        // before the Camera folder is opened.
        UploadItem item = new UploadItem(2, 2, thumb.toByteArray(), video.getPath());
        item.setNameOriginal("clip.mp4");
        ActionManager.getInstance(context).startUpload(item);
        openCamera(grid);

        GridView view = (GridView) phone.findViewById(R.id.folder_content);
        // The check repeats until the Camera folder holds only clip.mp4, its row is laid out, the
        // model has a thumbnail bitmap, and the row's ImageView shows that very bitmap.
        waitFor(() -> {
            // the only file in the camera folder; its row shows the placeholder until the thumbnail arrives
            Bitmap thumbnail = names(grid).equals(List.of("clip.mp4")) && view.getChildCount() == 1
                    ? ((AllFilesModel) view.getItemAtPosition(0)).getLocalData().getThumbnail() : null;
            Drawable shown = thumbnail == null ? null : ((ImageView) view.getChildAt(0).findViewById(R.id.folder_image)).getDrawable();
            // A placeholder drawable or a different bitmap both fail this identity test, so the
            // wait ends only when the downloaded thumbnail reaches the row.
            return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap() == thumbnail;
        });
    }

    @Test
    public void aFolderInARowThatShowedAnUploadingPhotoIsNotDimmed() throws Exception {
        phoneHome();
        // A file created in the root and fetched by refresh gives a file row next to the Camera
        // folder row.
        createFile("0", "up.jpg");
        grid.onRefresh();
        waitFor(() -> names(grid).contains("up.jpg"));
        GridView view = (GridView) phone.findViewById(R.id.folder_content);
        AllFilesModel up = (AllFilesModel) view.getItemAtPosition(names(grid).indexOf("up.jpg"));
        // A thumbnail and status 2 set on its local data change how the adapter draws up.jpg's
        // row.
        up.getLocalData().setThumbnail(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        up.getLocalData().setStatus(2);
        // A fresh row is built for up.jpg and then handed back as convertView for the Camera row,
        // the way a GridView reuses rows while scrolling.
        View row = view.getAdapter().getView(names(grid).indexOf("up.jpg"), null, view);
        row = view.getAdapter().getView(names(grid).indexOf("Camera"), row, view);
        // The folder's image must come out at full alpha 255, so whatever alpha the file row set
        // has to be reset when the row is reused.
        assertEquals(255, ((ImageView) row.findViewById(R.id.folder_image)).getImageAlpha());
    }

    // ---- tablet ----

    @Test
    @Config(qualifiers = TABLET)
    public void onATabletTheLauncherShowsLoginThenFoldersAndThumbnailsInTwoPanes() throws Exception {
        // Under the tablet qualifier, home goes through the hand-over and returns the tablet
        // container.
        ContainerTabletActivity activity = home(ContainerTabletActivity.class);
        ViewFoldersFragment folders = (ViewFoldersFragment) activity.getSupportFragmentManager().findFragmentByTag(ViewFoldersFragment.TAG);
        ViewThumbnailsImagesFragment thumbs = (ViewThumbnailsImagesFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ViewThumbnailsImagesFragment.TAG);
        waitFor(() -> names(folders).contains("Camera"));
        // Folders sit in the first frame and thumbnails in the second; isIn checks this by walking
        // up the parents.
        assertTrue(isIn(folders.getView(), activity.findViewById(R.id.containerTabletFirstFrame)));
        assertTrue(isIn(thumbs.getView(), activity.findViewById(R.id.containerTabletSecondFrame)));

        // The folder opens on the left; the right pane follows it.
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Clicking the folder list opens Camera on the left; the right pane must then point at the
        // same directory object, compared with ==.
        list.performItemClick(null, names(folders).indexOf("Camera"), 0);
        waitFor(() -> !folders.isRootFolder() && thumbs.getCurrentDir() == folders.getCurrentDir());

        // Expanded preview: the left pane hides, then refresh and Back bring it back.
        View left = activity.findViewById(R.id.containerTabletFirstFrame);
        activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_tablet_show_hide).performClick();
        assertEquals(View.GONE, left.getVisibility());
        // Back first restores the hidden pane.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, left.getVisibility());
        activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_tablet_show_hide).performClick();
        // Hidden a second time, the pane comes back from the refresh button alone.
        activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_tablet_refresh).performClick();
        assertEquals(View.VISIBLE, left.getVisibility());

        // The home item shows the root in both panes again.
        shadowOf(activity).clickMenuItem(R.id.action_oriented);
        // The home item replaces both fragments, so they are found again by tag and waited on
        // until the folders are at the root and the thumbnails share their directory.
        ViewFoldersFragment rootFolders = (ViewFoldersFragment) activity.getSupportFragmentManager().findFragmentByTag(ViewFoldersFragment.TAG);
        ViewThumbnailsImagesFragment rootThumbs = (ViewThumbnailsImagesFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ViewThumbnailsImagesFragment.TAG);
        waitFor(() -> rootFolders.isRootFolder() && names(rootFolders).contains("Camera")
                && rootThumbs.getCurrentDir() == rootFolders.getCurrentDir());
        assertTrue(isIn(rootThumbs.getView(), activity.findViewById(R.id.containerTabletSecondFrame)));
    }

    // ---- helpers ----

    private static List<String> names(AllFilesFragment fragment) {
        List<String> names = new ArrayList<>();
        // A folders fragment keeps its items in android.R.id.list and every other fragment in
        // folder_content; adapter entries that are not AllFilesModel are skipped.
        AdapterView<?> view = (AdapterView<?>) (fragment instanceof ViewFoldersFragment
                ? fragment.getView().findViewById(android.R.id.list) : fragment.getView().findViewById(R.id.folder_content));
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            Object item = view.getAdapter().getItem(i);
            if (item instanceof AllFilesModel) names.add(((AllFilesModel) item).getItem_name());
        }
        return names;
    }

    private static boolean isIn(View view, View parent) {
        // The walk climbs one parent at a time and stops at null or at the first parent that is
        // not a View, the top of the hierarchy.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == parent) return true;
        }
        return false;
    }

    private void openCamera(ViewThumbnailsAllFragment fragment) throws Exception {
        GridView view = (GridView) fragment.getView().findViewById(R.id.folder_content);
        // The Camera row is clicked by its position in the current listing.
        view.performItemClick(null, names(fragment).indexOf("Camera"), 0);
        // The click counts as handled once the fragment is no longer at the root.
        waitFor(() -> !fragment.isRootFolder());
    }

    private void network(int type) {
        // The shadow ConnectivityManager reports a connected network of the given type as the
        // active one.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, where the server's replies arrive, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of a 50 ms sleep and a looper idle, about 15 seconds in all; the sleep
        // gives server threads time to post their replies.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // The condition is checked once more, so a timeout fails the test instead of passing
        // silently.
        assertTrue(condition.getAsBoolean());
    }

    /** The last screen started, which must be of the given class. */
    private Intent assertStarted(Class<?> screen) {
        // All started intents are drained and only the last one kept, so screens started earlier
        // do not affect the check; if none was started, intent is null and the test fails at
        // getComponent.
        Intent intent = shadowOf(container).getNextStartedActivity();
        while (shadowOf(container).peekNextStartedActivity() != null) intent = shadowOf(container).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private String cameraId() {
        // The Camera folder's id comes from the cached system folders and is turned into a string
        // to compare with getItem_id.
        return ServerDataCache.getInstance().getSystemFolders().getCamera_id() + "";
    }

    private void createFile(String folder, String name) throws Exception {
        // A file takes two requests, create then update, each answered through Replies before the
        // next; files created in folder "0" appear in the root listing in these tests.
        api.createFile(folder, "", "1", name, "enc-" + name, "0", "t", null);
        // The id from the CREATE_FILE reply names the file to update.
        int id = replies.<FileCreateResponse>reply(ServerApiMethod.CREATE_FILE).getData().getFile_id();
        // The update gives the file the cloud id "c-" plus its name and a media description with
        // one ORIGINAL item under that id, so a0.jpg gets c-a0.jpg.
        api.updateFile(id + "", "c-" + name, "1", name, "enc-" + name, "sha", "1",
                "{\"type\":\"IMAGE\",\"mediaItems\":[{\"cloudFileId\":\"c-" + name + "\",\"size\":\"ORIGINAL\"}]}", "t", null);
        replies.reply(ServerApiMethod.UPDATE_FILE);
    }
}
