/*
 * Drives the signed-in app through its user-file features end to end under Robolectric: importing
 * gallery images, listing them in the grid, viewing and swiping, playing video, handing other
 * files to another app, deleting, the upload task list and the file limit. Each test starts from
 * fresh singletons and a signed-in phone screen, then acts through menus, grid clicks and dialog
 * buttons. The helpers poll with waitFor, which also plays the download service through
 * serveDownloads and idles the main looper, so downloads started by the app finish while the test
 * waits. Assertions read the grid adapter, the task-list adapter, FileMemoryCache and the cloud's
 * file list.
 */
package com.bradavex.securesnaps.activity;

import static com.bradavex.securesnaps.activity.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.api.model.file.AllFilesModel;
import com.bradavex.securesnaps.cache.FileMemoryCache;
import com.bradavex.securesnaps.cache.UserMemoryCache;
import com.bradavex.securesnaps.fragments.ViewThumbnailsAllFragment;
import com.bradavex.securesnaps.image.TouchImageView;
import com.bradavex.securesnaps.manager.ActionManager;
import com.bradavex.securesnaps.manager.model.UploadItem;
import com.bradavex.securesnaps.storage.DatabaseManager;
import com.bradavex.securesnaps.storage.model.CacheItem;
import com.bradavex.securesnaps.storage.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDownloadManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;

import stubserver.CloudStandIn;
import stubserver.StubServer;

/**
 * The user's files from the container: import, listing, viewing, playing, deleting, the task list and the file
 * limit, against the backend and the cloud stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    private Screens screens;
    private ContainerPhoneActivity phone;
    private ViewThumbnailsAllFragment grid;
    /**
     * Download ids this test has already fetched, so serveDownloads fetches each request only once
     * even though the download shadow keeps its requests.
     */
    private final Set<Long> served = new HashSet<>();

    @Before
    public void setUp() throws Exception {
        // singletons that hold an earlier test's context (receivers, downloads, database) start anew
        for (Class<?> c : new Class<?>[] {ActionManager.class, UserManager.class, DatabaseManager.class, FileMemoryCache.class, UserMemoryCache.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the SD card
        CloudStandIn.DROPBOX.files.clear();
        CloudStandIn.DROPBOX.throttling = false;
        screens = new Screens();
        // The signed-in top screen is the container phone activity, and setUp casts it as such.
        screens.signIn();
        phone = (ContainerPhoneActivity) screens.top();
        // Registered on the files directory, so a free-space check on it sees room for the
        // decrypted file.
        ShadowStatFs.registerStats(phone.getFilesDir(), 100_000, 100_000, 100_000); // free space for opened files
        grid = (ViewThumbnailsAllFragment) phone.getSupportFragmentManager().findFragmentByTag(ViewThumbnailsAllFragment.TAG);
        // The listing has loaded once the Camera folder appears in the grid adapter.
        waitFor(() -> names().contains("Camera"));
    }

    @Test
    public void galleryImagesAreUploadedListedViewedSwipedAndOpenOfflineFromTheCache() throws Exception {
        importImage("first.jpg", 400, 300);
        importImage("second.jpg", 300, 400);
        waitForUploads();

        open("Camera");
        waitFor(() -> names().contains("first.jpg") && names().contains("second.jpg"));

        open("first.jpg");
        // shown asserts that the pager sits on item 1, so item 2 is the next file and item 0 the
        // previous one.
        ViewPager pager = shown("first.jpg");
        // The grid order of the two files is not fixed, so the swipe direction comes from their
        // adapter positions. For example, if second.jpg is listed after first.jpg, page 2 shows it
        // and page 0 goes back.
        boolean secondIsNext = names().indexOf("second.jpg") > names().indexOf("first.jpg");
        pager.setCurrentItem(secondIsNext ? 2 : 0);
        shown("second.jpg");
        pager.setCurrentItem(secondIsNext ? 0 : 2);
        shown("first.jpg");

        // offline, the cached copy opens once the user agrees, even one cached before the file changed
        phone.onBackPressed();
        idle();
        cacheBeforeAChange();
        home();
        open("Camera");
        waitFor(() -> names().contains("first.jpg"));
        // No active network makes the app treat the device as offline.
        shadowOf(phone.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Clearing the decrypted bytes keeps the viewer from reusing the image still in memory, so
        // the cached copy has to be opened.
        FileMemoryCache.getInstance().setDecryptedByteArray(null);
        open("first.jpg");
        assertEquals(phone.getString(R.string.open_cached_version), Screens.lastMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shown("first.jpg");

        // both show in the listing with their thumbnails
        phone.onBackPressed();
        // Thumbnails are filled in on the listing's local data, so the test polls until both files
        // have one.
        waitFor(() -> file("first.jpg").getLocalData().getThumbnail() != null && file("second.jpg").getLocalData().getThumbnail() != null);
    }

    @Test
    public void aGalleryImageByContentUriIsUploadedAndItsQueriesClosed() throws Exception {
        File jpeg = jpeg("picked.jpg", 400, 300);
        List<Cursor> cursors = new ArrayList<>();
        // Answers every query on the media authority with a single-row cursor. When the first
        // projected column is the data column, the row holds the JPEG's path, otherwise 90, and
        // each cursor is kept to check later.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(projection);
                cursor.addRow(new Object[] {MediaStore.Images.Media.DATA.equals(projection[0]) ? jpeg.getPath() : 90});
                cursors.add(cursor);
                return cursor;
            }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        importImage(Uri.parse("content://media/external/images/media/1"));
        waitForUploads();
        // The import queries the provider exactly twice, and each cursor must have been closed
        // afterwards.
        assertEquals(2, cursors.size());
        for (Cursor cursor : cursors) assertTrue(cursor.isClosed());
    }

    @Test
    public void aVideoPlaysInTheVideoViewAndAnotherFileGoesToAnotherApp() throws Exception {
        upload("clip.mp4");
        upload("notes.pdf");
        open("Camera");
        waitFor(() -> names().contains("clip.mp4") && names().contains("notes.pdf"));

        open("clip.mp4");
        // Opening a non-image file first asks the user, so the test confirms before waiting for
        // the player.
        confirm();
        waitFor(() -> phone.findViewById(R.id.view_video_file) != null
                && phone.findViewById(R.id.view_video_file).getVisibility() == View.VISIBLE);
        // The video view plays the decrypted copy at the path FileMemoryCache holds.
        assertEquals(FileMemoryCache.getInstance().getFilePath(), shadowOf((VideoView) phone.findViewById(R.id.view_video_file)).getVideoURIString());
        phone.onBackPressed();
        idle();

        open("notes.pdf");
        confirm();
        // A PDF is not shown in the app. The started activity carries the view intent in its
        // EXTRA_INTENT, as a chooser does.
        waitFor(() -> shadowOf(phone).peekNextStartedActivity() != null);
        Intent view = shadowOf(phone).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Compared as File objects, so the view intent's URI path and the cached path match
        // however each is spelled.
        assertEquals(new File(FileMemoryCache.getInstance().getFilePath()), new File(view.getData().getPath()));

        // a copy cached before the file changed is fetched again, also once the user has declined to open it
        cacheBeforeAChange();
        home();
        open("Camera");
        waitFor(() -> names().contains("notes.pdf"));
        open("notes.pdf");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The negative button declines the stale copy. The second open below must still start a
        // fresh download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        open("notes.pdf");
        confirm();
        idle();
        // Exactly one new download request is served after the second open, so the changed file is
        // fetched once.
        assertEquals(1, serveDownloads());
    }

    @Test
    public void theViewerWithNoFileToOpenShowsItsFinishText() {
        FileMemoryCache.getInstance().setFileToOpen(null);
        // With no file to open, the viewer falls back to its finish text in the title view.
        phone.onFileOpenRequest();
        idle();
        assertEquals(phone.getString(R.string.file_display_finish_text),
                ((TextView) phone.findViewById(R.id.view_file_content_title)).getText().toString());
    }

    @Test
    public void aLongPressedFileIsDeletedFromTheBackendTheCloudAndTheListing() throws Exception {
        importImage("gone.jpg", 400, 300);
        waitForUploads();
        open("Camera");
        waitFor(() -> names().contains("gone.jpg"));

        GridView view = (GridView) grid.getView().findViewById(R.id.folder_content);
        // The grid's long-click listener is called directly with the file's adapter position. The
        // view argument is null, so only the position matters to it.
        view.getOnItemLongClickListener().onItemLongClick(view, null, names().indexOf("gone.jpg"), 0);
        assertEquals("Delete file?", Screens.lastMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The delete has reached the cloud once its file list is empty.
        waitFor(() -> CloudStandIn.DROPBOX.files.isEmpty());
        grid.onRefresh();
        // After a manual refresh, the test also waits for the swipe spinner to stop, so the check
        // reads the refreshed adapter.
        waitFor(() -> !names().contains("gone.jpg") && !grid.mSwipeRefreshLayout.isRefreshing());
    }

    @Test
    public void theTaskListShowsUploadsAndItsRowsRetryCancelAndDelete() throws Exception {
        // while the cloud throttles, the first import waits as active and the next as pending
        CloudStandIn.DROPBOX.throttling = true;
        importImage("busy.jpg", 400, 300);
        importImage("queued.jpg", 400, 300);
        shadowOf(phone).clickMenuItem(R.id.action_tasks);
        idle();
        ListView list = (ListView) phone.findViewById(android.R.id.list);
        assertEquals(Arrays.asList("busy.jpg", "queued.jpg"), rows(list));
        // The button order is retry, cancel, delete. The active upload shows none, and the pending
        // one shows only delete.
        assertEquals(Arrays.asList(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE), buttons(list, "busy.jpg"));
        assertEquals(Arrays.asList(View.INVISIBLE, View.INVISIBLE, View.VISIBLE), buttons(list, "queued.jpg"));
        // a deleted pending upload never runs
        row(list, "queued.jpg").findViewById(R.id.btn_task_item_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("busy.jpg"), rows(list));
        CloudStandIn.DROPBOX.throttling = false;
        waitFor(() -> {
            // Each poll moves the main looper clock 2 s ahead, so delayed work on it runs once
            // throttling is off.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return rows(list).isEmpty();
        });

        // without network, an import fails at once and waits in the list
        shadowOf(phone.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        importImage("again.jpg", 400, 300);
        // Wifi is restored only after the import has failed offline, so the retry below can
        // upload.
        Screens.network(phone, ConnectivityManager.TYPE_WIFI);
        // A failed upload with status 4 is written straight into the database, so the list has a
        // failed row the app did not make.
        row("failed.jpg", 4, jpeg("other.jpg", 400, 300));
        shadowOf(phone).clickMenuItem(R.id.action_tasks);
        idle();
        ListView failed = (ListView) phone.findViewById(android.R.id.list);
        assertEquals(Arrays.asList("again.jpg", "failed.jpg"), rows(failed));
        // A failed upload offers retry and cancel but not delete.
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.INVISIBLE), buttons(failed, "again.jpg"));
        row(failed, "failed.jpg").findViewById(R.id.btn_task_item_cancel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("again.jpg"), rows(failed));
        row(failed, "again.jpg").findViewById(R.id.btn_task_item_retry).performClick();
        waitFor(() -> rows(failed).isEmpty());

        home();
        open("Camera");
        waitFor(() -> names().contains("again.jpg"));
        // Compared as sets because the grid order is not fixed. queued.jpg was deleted before it
        // ran, and failed.jpg was cancelled, so neither was uploaded.
        assertEquals(new HashSet<>(Arrays.asList("again.jpg", "busy.jpg")), new HashSet<>(names()));
    }

    @Test
    public void importAtTheBackendsFileLimitShowsTheLimitDialog() throws Exception {
        importImage("one.jpg", 400, 300);
        // Setting the current count to the maximum puts the account at its file limit, without
        // uploading up to it.
        UserMemoryCache.getInstance().setFileNumCurrent(UserMemoryCache.getInstance().getFileNumMax());
        shadowOf(phone).clickMenuItem(R.id.action_import);
        idle();
        assertEquals(phone.getString(R.string.file_limit_message), Screens.lastMessage());
        // The queue of started-for-result activities is drained. None may use request code 5, the
        // code importImage waits for with the pick chooser, so at the limit no picker opens.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(phone).getNextStartedActivityForResult()) != null; ) {
            assertTrue(started.requestCode != 5);
        }
    }

    // ---- helpers ----

    /** The image page shows once the file has downloaded and decrypted. */
    private ViewPager shown(String name) throws Exception {
        // The page counts as shown only when the file to open has this name, the pager is visible
        // and decrypted bytes exist. Any one of these alone can be true before the image is ready.
        waitFor(() -> name.equals(FileMemoryCache.getInstance().getFileToOpen().getItem_name())
                && phone.findViewById(R.id.view_gallery_image) != null
                && phone.findViewById(R.id.view_gallery_image).getVisibility() == View.VISIBLE
                && FileMemoryCache.getInstance().getDecryptedByteArray() != null);
        ViewPager pager = (ViewPager) phone.findViewById(R.id.view_gallery_image);
        assertEquals(1, pager.getCurrentItem());
        TouchImageView page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // A TouchImageView with content width above zero is a page that has drawn an image.
            // Empty neighbour pages are skipped.
            if (child instanceof TouchImageView && TouchImageView.getContentWidth((TouchImageView) child) > 0) page = (TouchImageView) child;
        }
        assertNotNull(page);
        return pager;
    }

    private File jpeg(String name, int width, int height) throws Exception {
        File jpeg = new File(phone.getCacheDir(), name);
        // A new BufferedImage is all black. ImageIO encodes it as a JPEG of the given size in the
        // app's cache directory.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        return jpeg;
    }

    /** An upload as the task list finds it in the database: 0 pending, 1 active, 4 failed. */
    private void row(String name, int status, File image) {
        UploadItem item = new UploadItem(1, 2, null, image.getPath());
        item.setNameOriginal(name);
        item.setStatus(status);
        // The database insert returns the new row id, which the item takes as its own. Its int
        // cast assumes the id fits in an int.
        item.setId((int) UserManager.getInstance(phone).setCurrentUserDbUploadInsert(item));
    }

    private static List<String> rows(ListView list) {
        List<UploadItem> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) items.add((UploadItem) list.getAdapter().getItem(i));
        // A status of -1 turns off the status filter, so every row's name is returned in adapter
        // order.
        return rows(items, -1);
    }

    /** The names of the uploads, or of those with the given status. */
    private static List<String> rows(List<UploadItem> items, int status) {
        List<String> rows = new ArrayList<>();
        for (UploadItem item : items) if (status < 0 || item.getStatus() == status) rows.add(item.getNameOriginal());
        return rows;
    }

    private static View row(ListView list, String name) {
        // Builds a fresh row view from the adapter at the name's position. The name must be
        // listed, since indexOf gives -1 for a missing one.
        return list.getAdapter().getView(rows(list).indexOf(name), null, list);
    }

    /** Visibility of the retry, cancel and delete buttons. */
    private static List<Integer> buttons(ListView list, String name) {
        View row = row(list, name);
        return Arrays.asList(row.findViewById(R.id.btn_task_item_retry).getVisibility(),
                row.findViewById(R.id.btn_task_item_cancel).getVisibility(), row.findViewById(R.id.btn_task_item_delete).getVisibility());
    }

    /** Uploads a file as the camera's video upload does, with a small thumbnail. */
    private void upload(String name) throws Exception {
        File raw = new File(phone.getCacheDir(), name);
        // The raw file is 5000 zero bytes and the thumbnail 500. The upload checks use only the
        // name and the file.
        Files.write(raw.toPath(), new byte[5000]);
        UploadItem item = new UploadItem(2, 2, new byte[500], raw.getPath());
        item.setNameOriginal(name);
        // Starts the upload through ActionManager directly, without the import menu and picker.
        ActionManager.getInstance(phone).startUpload(item);
        waitForUploads();
    }

    /** Agrees to the question asked before a file is opened. */
    private void confirm() throws Exception {
        // Waits for a dialog that is showing, since the question may appear only after background
        // work, then presses its positive button.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private void importImage(String name, int width, int height) throws Exception {
        importImage(Uri.fromFile(jpeg(name, width, height)));
    }

    private void importImage(Uri image) throws Exception {
        shadowOf(phone).clickMenuItem(R.id.action_import);
        Intent[] chooser = new Intent[1];
        // Other started-for-result activities are taken off the queue and dropped until the one
        // with request code 5 turns up.
        waitFor(() -> {
            ShadowActivity.IntentForResult started = shadowOf(phone).getNextStartedActivityForResult();
            if (started != null && started.requestCode == 5) chooser[0] = started.intent;
            return chooser[0] != null;
        });
        // The started intent is a chooser whose EXTRA_INTENT is a pick action.
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The chosen image comes back as the result's data URI, as the picker would return it.
        shadowOf(phone).receiveResult(chooser[0], Activity.RESULT_OK, new Intent().setData(image));
        idle();
    }

    /** The cached copies date from before their files last changed. */
    private void cacheBeforeAChange() {
        for (CacheItem cached : UserManager.getInstance(phone).getCurrentUserDbPreviewList()) {
            // An early modified date makes each cached copy look older than its file. The entry is
            // then written back through the same add call.
            cached.setDateModified("2000-01-01 00:00:00");
            UserManager.getInstance(phone).setCurrentUserDbAddCacheFile(cached);
        }
    }

    private void home() throws Exception {
        shadowOf(phone).clickMenuItem(R.id.action_oriented);
        idle();
        // The grid fragment is looked up again by its tag after going home, instead of keeping the
        // old reference.
        grid = (ViewThumbnailsAllFragment) phone.getSupportFragmentManager().findFragmentByTag(ViewThumbnailsAllFragment.TAG);
        waitFor(() -> names().contains("Camera"));
    }

    private void open(String name) throws Exception {
        GridView view = (GridView) grid.getView().findViewById(R.id.folder_content);
        // Clicks by adapter position, so the name must already be listed. The view argument is
        // null.
        view.performItemClick(null, names().indexOf(name), 0);
        idle();
    }

    private AllFilesModel file(String name) {
        // Returns null when no listed file has that name.
        for (AllFilesModel file : files()) if (name.equals(file.getItem_name())) return file;
        return null;
    }

    private List<AllFilesModel> files() {
        List<AllFilesModel> files = new ArrayList<>();
        // Reads the grid adapter directly, so the result reflects whatever the listing currently
        // holds, folders included.
        for (int i = 0; i < grid.adapter.getCount(); i++) files.add((AllFilesModel) grid.adapter.getItem(i));
        return files;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (AllFilesModel file : files()) names.add(file.getItem_name());
        return names;
    }

    /** Uploads are done once the task list has no row left. */
    private void waitForUploads() throws Exception {
        // The task list is empty once every upload has finished, failed rows included. The cloud
        // must then hold at least one file.
        waitFor(() -> UserManager.getInstance(phone).getCurrentUserActivityList().isEmpty());
        assertTrue(!CloudStandIn.DROPBOX.files.isEmpty());
    }

    private void waitFor(BooleanSupplier condition) throws Exception {
        // At most 1500 polls of 20 ms each, about 30 s plus the work in each poll. The sleep gives
        // work on other threads time to progress, and each poll serves new downloads and idles the
        // main looper.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            serveDownloads();
            idle();
        }
        // The condition is checked once more, so a timeout fails the test here.
        assertTrue(condition.getAsBoolean());
    }

    /** Plays the system's download service: fetches each new DownloadManager request and reports it done; returns their number. */
    private int serveDownloads() throws Exception {
        int count = 0;
        ShadowDownloadManager downloads = shadowOf(phone.getSystemService(DownloadManager.class));
        // ids go on from earlier tests; a removed request was cancelled
        for (long id = 1, found = 0; found < downloads.getRequestCount() && id < 1_000_000; id++) {
            if (downloads.getRequest(id) == null) continue;
            found++;
            // A live id already in served is counted as found but not fetched again.
            if (!served.add(id)) continue;
            ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
            HttpsURLConnection connection = (HttpsURLConnection) new URL(request.getUri().toString()).openConnection();
            // The request's headers are copied onto the connection, so the backend sees the same
            // request the app asked the download service to make.
            for (Pair<String, String> header : request.getRequestHeaders()) connection.setRequestProperty(header.first, header.second);
            try (InputStream in = connection.getInputStream()) {
                Files.write(new File(request.getDestination().getPath()).toPath(), in.readAllBytes());
            }
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            // The completion broadcast with the download id is what the app's receiver waits for
            // before it uses the file.
            phone.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            count++;
        }
        return count;
    }
}
