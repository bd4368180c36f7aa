/*
 * Drives whole file round trips through ActionManager against the StubServer backend and the
 * CloudStandIn clouds, all under Robolectric. Each test logs a new user in on one cloud, starts an
 * upload, download or delete, then pumps the main looper through await until the expected reply or
 * cloud state shows up. Backend replies are collected in a Replies instance and consumed by
 * reply(), which also keeps the latest one in last so that upload() can read the folder listing
 * from it. idle() also plays the system download service, so any DownloadManager request the app
 * enqueues is fetched and reported complete. Flags on the static cloud objects and the
 * ServerDataCache singleton outlive a test, so tearDown resets them.
 */
package com.bradavex.securesnaps.clouds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Pair;

import com.bradavex.securesnaps.api.Replies;
import com.bradavex.securesnaps.api.ServerApiMethod;
import com.bradavex.securesnaps.api.ServerApiRequestManager;
import com.bradavex.securesnaps.api.ServerApiSyncMessage;
import com.bradavex.securesnaps.api.model.clouds.UserCloudsModel;
import com.bradavex.securesnaps.api.model.file.AllFilesModel;
import com.bradavex.securesnaps.api.response.GetFolderContentResponse;
import com.bradavex.securesnaps.cache.FileMemoryCache;
import com.bradavex.securesnaps.cache.ServerDataCache;
import com.bradavex.securesnaps.manager.ActionManager;
import com.bradavex.securesnaps.manager.CloudThrottleManager;
import com.bradavex.securesnaps.manager.model.CloudItem;
import com.bradavex.securesnaps.manager.model.UploadItem;
import com.bradavex.securesnaps.storage.UserManager;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import stubserver.CloudStandIn;
import stubserver.StubServer;

/**
 * Files through the app's own tasks (ActionManager → FileUpload / FileDownload / FileDelete →
 * CloudManager and the providers) against the cloud stand-ins and the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTransferTest {

    private Context context;
    private Replies replies;
    private ActionManager actions;
    /**
     * The next DownloadManager id that idle() still has to serve; every id below it is either
     * already served or is the one enqueued in setUp.
     */
    private long downloadsServed;
    /** The reply that reply() found last. */
    private ServerApiSyncMessage last;

    @Before
    public void setUp() {
        StubServer.start();
        context = RuntimeEnvironment.getApplication();
        // The shadowed ConnectivityManager reports a connected Wi-Fi network for the whole test.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // External storage reports as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        replies = new Replies();
        actions = ActionManager.getInstance(context);
        // Robolectric's download ids start at 0, which the app takes for "none"; a device's never do.
        context.getSystemService(DownloadManager.class).enqueue(new DownloadManager.Request(Uri.parse("https://service.example/")));
        // Id 0 went to the request just enqueued, so idle() starts serving at id 1.
        downloadsServed = 1;
    }

    @After
    public void tearDown() {
        // The throttling and chunk flags sit on static cloud objects and the cache is a singleton,
        // so without these resets they would carry into the next test.
        replies.stop();
        CloudStandIn.DRIVE.throttling = false;
        CloudStandIn.DROPBOX.throttling = false;
        CloudStandIn.DROPBOX.unreadableChunks = false;
        ServerDataCache.getInstance().clear();
    }

    @Test
    public void eachCloudStoresAFileThatComesBackDecryptedAndIsDeleted() throws Exception {
        CloudStandIn[] clouds = {CloudStandIn.DROPBOX, CloudStandIn.DRIVE, CloudStandIn.ONEDRIVE, CloudStandIn.S3};
        for (CloudStandIn cloud : clouds) {
            logIn(cloud);
            // Each cloud starts empty, so the counts below refer only to this round.
            cloud.files.clear();
            // over 4 MB, Dropbox and Google Drive take their chunked upload
            int[] sizes = cloud == CloudStandIn.DROPBOX || cloud == CloudStandIn.DRIVE ? new int[] {70_000, 4_500_000} : new int[] {70_000};
            for (int size : sizes) {
                String what = cloud.getClass().getSimpleName() + " " + size;
                byte[] video = random(size);
                AllFilesModel file = upload("clip" + size + ".mp4", video);
                // Each upload is expected to leave two objects in the cloud's store.
                assertEquals(what, 2, cloud.files.size());

                // With the cached path cleared, the file must not count as downloaded, so the wait
                // below sees this download and not the previous size's.
                FileMemoryCache.getInstance().setFilePath(null);
                assertFalse(what, FileMemoryCache.getInstance().isFileDownloaded(file));
                actions.startDownload(1, file, null);
                await(what + " download", () -> FileMemoryCache.getInstance().isFileDownloaded(file));
                // The decrypted file on disk must match the random input byte for byte.
                assertArrayEquals(what, video, Files.readAllBytes(new File(FileMemoryCache.getInstance().getFilePath()).toPath()));

                actions.startDelete(file);
                // The wait ends only when the cloud is empty and the backend has confirmed
                // DELETE_FILE. reply() consumes that reply, so the next size starts clean.
                await(what + " delete", () -> cloud.files.isEmpty() && reply(ServerApiMethod.DELETE_FILE));
            }
        }
    }

    /** A Dropbox chunk whose reply names no upload id fails the upload, which ends in the task list as failed. */
    @Test
    public void anUnreadableChunkReplyFailsTheUpload() throws Exception {
        logIn(CloudStandIn.DROPBOX);
        CloudStandIn.DROPBOX.unreadableChunks = true;
        startUpload("lost.mp4", random(4_500_000));
        // The test takes status 4 on the first activity-list entry as the failed state.
        await("failed upload", () -> UserManager.getInstance(context).getCurrentUserActivityList().get(0).getStatus() == 4);
    }

    /** A bearer token goes as the cloud issued it, + / = included. */
    @Test
    public void theBearerTokenIsSentAsIssued() {
        CloudManager manager = new CloudManager(context, null);
        // The token holds +, / and =, and each of them must reach the Authorization header
        // unchanged.
        assertTrue(manager.setProvider(context, new Gson().fromJson("{\"id\":3,\"client_id\":\"c\",\"client_secret\":\"s\","
                + "\"access_token\":\"EwB+a/b==\",\"refresh_token\":\"r\"}", UserCloudsModel.class)));
        assertEquals("Bearer EwB+a/b==", manager.getDownloadRequestHeader().get("Authorization"));
    }

    @Test
    public void aRecordWithABackupFileButNoBackupCopiesIsDeletedWithOneBackupRequest() throws Exception {
        logIn(CloudStandIn.DROPBOX);
        // A second cloud with is_primary 0 gives the account a backup cloud next to the primary
        // one.
        ServerDataCache.getInstance().getUserClouds().add(new Gson().fromJson("{\"id\":9,\"is_primary\":0}", UserCloudsModel.class));
        AllFilesModel file = upload("primary.mp4", random(5_000));
        AllFilesModel backup = upload("backup.mp4", random(6_000));
        // a failed upload's record: its backup server file was made, its backup copies never were
        CloudItem item = new CloudItem();
        // The primary and backup server ids come from two real uploads, so both DELETE_FILE calls
        // hit existing backend records.
        item.setId(file.getItem_id());
        item.setServerIdPrimary(file.getItem_id());
        item.setServerIdBackup(backup.getItem_id());
        item.setType(2);
        item.setStatusUploadOverall(2);

        actions.startDelete(item);
        // The counter lives in an array so the lambda can change it. reply() consumes each reply,
        // so every DELETE_FILE is counted once: the first brings the count to 1, and the second to
        // 2, which ends the wait.
        int[] deletes = {0};
        await("both server files deleted", () -> (reply(ServerApiMethod.DELETE_FILE) ? ++deletes[0] : deletes[0]) == 2);
        // settle() gives a stray third delete time to arrive; take() returning null shows that
        // none did.
        settle();
        assertNull("no more deletes", replies.take(ServerApiMethod.DELETE_FILE));
    }

    @Test
    public void anExpiredCloudTokenIsRefreshedAndTheUploadGoesOn() throws Exception {
        for (CloudStandIn cloud : new CloudStandIn[] {CloudStandIn.DROPBOX, CloudStandIn.DRIVE, CloudStandIn.ONEDRIVE, CloudStandIn.S3}) {
            logIn(cloud);
            String token = ServerDataCache.getInstance().getUserClouds().get(0).getAccess_token();
            // The token read just above is the one the cloud now refuses.
            cloud.expireTokens();
            cloud.files.clear();

            // a camera photo's size: the cloud reads it all before it refuses the token
            upload("late.mp4", random(1_500_000));
            // Two stored objects show that the upload completed after the refresh, and the cached
            // access token must differ from the expired one.
            assertEquals(cloud.getClass().getSimpleName(), 2, cloud.files.size());
            assertNotEquals(token, ServerDataCache.getInstance().getUserClouds().get(0).getAccess_token());

            // the user's clouds loaded again afterwards, as another screen may load them, start no refresh
            String refreshed = ServerDataCache.getInstance().getUserClouds().get(0).getAccess_token();
            // The clouds are loaded again the way another screen would load them; afterwards the
            // cached token must still be the refreshed one.
            ServerApiRequestManager.getInstance(context).getUserClouds("", null);
            await("clouds", () -> reply(ServerApiMethod.GET_USER_CLOUDS));
            settle();
            assertEquals(cloud.getClass().getSimpleName(), refreshed, ServerDataCache.getInstance().getUserClouds().get(0).getAccess_token());
        }
    }

    @Test
    public void aThrottledCallWaitsThenResumes() throws Exception {
        CloudStandIn drive = CloudStandIn.DRIVE;
        logIn(drive);
        drive.files.clear();
        AllFilesModel file = upload("busy.mp4", random(5_000));

        // While throttling is on, the delete meets a throttle reply and CloudThrottleManager
        // starts its pause.
        drive.throttling = true;
        actions.startDelete(file);
        await("throttle", () -> CloudThrottleManager.getInstance(context).isRunning());
        // Throttling is off again, yet 20 looper passes without moving the clock must leave both
        // objects in place.
        drive.throttling = false;
        for (int i = 0; i < 20; i++) {
            idle();
        }
        assertEquals("no retry before the pause", 2, drive.files.size());

        // Moving the main looper's clock on by 2 s passes the pause, so the delayed retry can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await("delete after the pause", () -> drive.files.isEmpty() && reply(ServerApiMethod.DELETE_FILE));

        // Dropbox names its pause in Retry-After, which an upload's reply carries too
        CloudStandIn dropbox = CloudStandIn.DROPBOX;
        logIn(dropbox);
        dropbox.files.clear();
        dropbox.throttling = true;
        startUpload("wait.mp4", random(5_000));
        await("upload throttle", () -> CloudThrottleManager.getInstance(context).isRunning());
        // The pause taken from Retry-After is expected to be 1000 ms.
        assertEquals(1000L, CloudThrottleManager.getInstance(context).getMiliSecPause());
        dropbox.throttling = false;
        for (int i = 0; i < 20; i++) {
            idle();
        }
        assertTrue("no upload before the pause", dropbox.files.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The upload resumes: UPDATE_FILE succeeds and both objects are stored.
        await("upload after the pause", () -> reply(ServerApiMethod.UPDATE_FILE) && dropbox.files.size() == 2);
    }

    /** Uploads a video as the camera does and returns it as the folder listing shows it. */
    private AllFilesModel upload(String name, byte[] video) throws Exception {
        startUpload(name, video);
        // A successful UPDATE_FILE reply is what this helper treats as the end of the upload.
        await(name + " upload", () -> reply(ServerApiMethod.UPDATE_FILE));

        // Lists the camera system folder. Because await returns only once reply() has seen
        // GET_FOLDER_CONTENT, last holds that listing.
        String camera = ServerDataCache.getInstance().getSystemFolders().getCamera_id() + "";
        ServerApiRequestManager.getInstance(context).getUserContent(camera, "0", "f", camera, null);
        await("listing", () -> reply(ServerApiMethod.GET_FOLDER_CONTENT));
        List<AllFilesModel> files = ((GetFolderContentResponse) last.getWhat()).getData();
        // The match is taken from FileMemoryCache's list after setAllItemsList, not from the raw
        // reply, so later download and delete calls get the cache's entry.
        FileMemoryCache.getInstance().setAllItemsList(files, 1);
        for (AllFilesModel file : FileMemoryCache.getInstance().getAllFilesList()) {
            if (file.getItem_name().equals(name)) {
                return file;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private void startUpload(String name, byte[] video) throws Exception {
        // The video is first written to the cache directory, because UploadItem is given a path.
        File raw = new File(context.getCacheDir(), name);
        Files.write(raw.toPath(), video);
        // random(2_000) is seeded by its size, so it yields the same bytes on every call.
        UploadItem item = new UploadItem(2, 2, random(2_000), raw.getPath());
        item.setNameOriginal(name);
        actions.startUpload(item);
    }

    /** Registers a new user, whose cloud is on the given stand-in, and logs in as the login screens do. */
    private void logIn(CloudStandIn cloud) throws Exception {
        // The cloud is told to link new users before registration, so the new account's cloud
        // lands on it.
        cloud.linkNewUsers();
        replies.logInNewUser();
    }

    /** True once a successful reply to the method has arrived. */
    private boolean reply(ServerApiMethod method) {
        // take() consumes the reply, so each arrival is seen once. A non-zero message code fails
        // the test at once instead of timing out later.
        ServerApiSyncMessage m = replies.take(method);
        if (m != null) {
            assertEquals(method + " failed", 0, m.getMessageCode());
            last = m;
        }
        return m != null;
    }

    /** Runs the main looper, where replies and task results arrive, until the condition holds. */
    private void await(String what, BooleanSupplier condition) throws Exception {
        // Up to 3000 rounds of idle plus a 10 ms sleep, about 30 s of wall time, since replies
        // come in real time and not on the looper's clock.
        for (int i = 0; i < 3000; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out: " + what);
    }

    /** Runs the main looper for a second, so that a reply or request that should not come has time to come. */
    private void settle() throws Exception {
        // 100 rounds of 10 ms, roughly one second.
        for (int i = 0; i < 100; i++) {
            idle();
            Thread.sleep(10);
        }
    }

    /** Also plays the system's download service: fetches each new DownloadManager request and reports it done. */
    private void idle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDownloadManager downloads = shadowOf(context.getSystemService(DownloadManager.class));
        // Robolectric numbers requests from 0 upward, so the ids from downloadsServed up to the
        // request count are the ones not yet served.
        while (downloadsServed < downloads.getRequestCount()) {
            long id = downloadsServed++;
            ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
            // Fetches the URL with the headers the app set, such as the bearer token, then writes
            // the body to the destination the request names.
            HttpsURLConnection connection = (HttpsURLConnection) new URL(request.getUri().toString()).openConnection();
            for (Pair<String, String> header : request.getRequestHeaders()) {
                connection.setRequestProperty(header.first, header.second);
            }
            try (InputStream in = connection.getInputStream()) {
                Files.write(new File(request.getDestination().getPath()).toPath(), in.readAllBytes());
            }
            // The status is set before the broadcast, so it is already successful when the app's
            // receiver handles the completion.
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }

    /**
     * Seeding with the size makes equal sizes give equal bytes, so a failure repeats from run to
     * run.
     */
    private static byte[] random(int size) {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        return data;
    }
}
