package com.bradavex.securesnaps.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.bradavex.securesnaps.api.ServerApiSyncMessage;
import com.bradavex.securesnaps.service.SyncManager;
import com.bradavex.securesnaps.storage.UserManager;
import com.bradavex.securesnaps.manager.model.UploadItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.annotation.ConscryptMode;

import stubserver.CloudStandIn;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FilesDebugTest {
    @Test
    public void debug() throws Exception {
        StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the SD card
        CloudStandIn.registerAll();
        CloudStandIn.DROPBOX.linkNewUsers();
        Screens screens = new Screens();
        screens.signIn();
        SyncManager.getInstance().addObserver((o, d) -> { if (d instanceof ServerApiSyncMessage) System.out.println("MSG " + ((ServerApiSyncMessage) d).getApiMethod() + " " + ((ServerApiSyncMessage) d).getMessageCode()); });
        ContainerPhoneActivity phone = (ContainerPhoneActivity) screens.top();
        java.io.File jpeg = new java.io.File(phone.getCacheDir(), "x.jpg");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, 1), "jpg", jpeg);
        UploadItem item = new UploadItem(1, 2, null, jpeg.getPath());
        item.setNameOriginal("x.jpg");
        com.bradavex.securesnaps.manager.ActionManager.getInstance(phone).startUpload(item);
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            Screens.idle();
        }
        for (UploadItem u : UserManager.getInstance(phone).getCurrentUserActivityList()) System.out.println("ROW " + u.getNameOriginal() + " " + u.getStatus() + " " + u.getStatusUploadOverall() + " " + u.getStatusUploadCurrent());
        System.out.println("CLOUD " + CloudStandIn.DROPBOX.files.keySet());
    }
}
