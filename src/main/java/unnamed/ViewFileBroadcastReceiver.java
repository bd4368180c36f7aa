/*
 * Routes three broadcasts to the file viewer. updateProgressBar sets the title and starts
 * following a download, downloadAborted reports a failed download of the shown file, and updateUI
 * with a broadcastAction of 3 refreshes the cached state. Progress is followed by one
 * DownloadProgressPoller thread per enqueue id, and that thread posts ProgressBarUpdater tasks
 * back to the UI thread.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bradavex.securesnaps.fragments.ViewFileFragment;

/**
* BroadcastReceiver osluskuje zahtjeve promjena u UI-ju
*/
public class ViewFileBroadcastReceiver extends BroadcastReceiver {
   final ViewFileFragment fragment;

   public ViewFileBroadcastReceiver(ViewFileFragment fragment) {
       this.fragment = fragment;
   }

   @Override
   public void onReceive(final Context context, Intent intent) {
       String action = intent.getAction();
       // intent za iscrtavanje progres bara
       if (action.equals("updateProgressBar")) {
           if (intent.hasExtra("message")) {
               if (ViewFileFragment.getTitleView(fragment) != null) {
                   ViewFileFragment.getTitleView(fragment).setText(intent.getStringExtra("message"));
               }
           }

           // nepoznato vrijeme za download
           if (ViewFileFragment.getProgressBar(fragment) != null) {
               // The bar spins with no percentage until the poller reads a nonzero byte count and
               // total size.
               ViewFileFragment.getProgressBar(fragment).setIndeterminate(true);

               // ako je vec poznat enqueueId
               if (intent.hasExtra("enqueue")) {
                   long enqueueId = intent.getLongExtra("enqueue", 0);
                   // A missing or zero id leaves no DownloadManager entry to query, so no thread
                   // starts. Each broadcast with a valid id starts its own thread.
                   if (enqueueId > 0) {
                       // pokreni novi thread za azuriranje download bara na frontu
                       new Thread(new DownloadProgressPoller(this, enqueueId)).start();
                   }
               }
           }
       }
       // intent je prekinuto skidanje fajla
       else if (action.equals("downloadAborted")) {
           if (intent.hasExtra("broadcastError")) {
               int errorCode = intent.getIntExtra("broadcastError", -1);
               if (intent.hasExtra("fileId")) {
                   int appId = intent.getIntExtra("fileId", -1);
                   // The error is applied only when it concerns the file now shown, so aborts of
                   // other files are ignored, and so is a broadcast without fileId.
                   if (ViewFileFragment.getCurrentFile(fragment).getItem_id() == appId)
                       fragment.downloadCancelled(errorCode);
               }

           }
       }
       // intent je promjenjen keš korisnika
       else if (action.equals("updateUI")) {
           // Other broadcastAction values, such as 1 and 2 used by the list receivers, are ignored
           // here.
           if (intent.hasExtra("broadcastAction") && intent.getIntExtra("broadcastAction", -1) == 3)
               ViewFileFragment.refreshCachedState(fragment);
       }
   }


}
