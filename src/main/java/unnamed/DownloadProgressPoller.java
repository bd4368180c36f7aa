package unnamed;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;

/**
* Klasa koja prati progres download-a preko DownloadManager-a
*/
class DownloadProgressPoller implements Runnable {
    final ViewFileBroadcastReceiver receiver;
    final long enqueueId;

    DownloadProgressPoller(ViewFileBroadcastReceiver receiver, long enqueueId) {
        this.receiver = receiver;
        this.enqueueId = enqueueId;
    }

    /**
     * Runs on its own thread and polls DownloadManager every 200 ms until the download reports
     * success or failure, or is removed.
     */
    @Override
    public void run() {
        // preko enqueueId se iz DownloadManager-a prati progress

        Activity activity = receiver.fragment.getActivity();
        // a fragment that is already gone has no progress bar to update
        if (activity == null) return;
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        boolean keepPolling = true;

        while(keepPolling) {
            if (dm != null) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(enqueueId);
                Cursor cursor = dm.query(query);
                // Both counts are reset on each pass, so a missing row or a failed read skips the
                // update for that pass.
                int progress = 0;
                int progressTotal = 0;
                if(cursor!=null) {
                    if (cursor.moveToFirst()) {
                        try {
                            progress = cursor.getInt(cursor
                                    .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            progressTotal = cursor.getInt(cursor
                                    .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            int dlStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            // Pending, running and paused states keep the loop going. Only success
                            // or failure ends it.
                            if (dlStatus == DownloadManager.STATUS_SUCCESSFUL || dlStatus == DownloadManager.STATUS_FAILED) {
                                keepPolling = false;
                            }
                        }
                        catch (Exception e) {

                        }
                    } else {
                        // the download was removed (cancelled), so there is nothing left to follow
                        keepPolling = false;
                    }
                    // The cursor is closed on every pass, whether or not a row was found.
                    cursor.close();
                }

                // Nothing is posted while either count is zero, for example while the total size
                // is still unknown.
                activity = receiver.fragment.getActivity();
                if (progressTotal > 0 && progress > 0 && activity != null) {
                    // The math is done in double so that progress * 100 cannot overflow an int.
                    // For example, 512 of 2048 bytes gives 25, and the cast truncates.
                    activity.runOnUiThread(new ProgressBarUpdater(this, (int) ((double) progress * 100 / progressTotal)));
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    keepPolling = false;
                }
            }
        }
    }
}
