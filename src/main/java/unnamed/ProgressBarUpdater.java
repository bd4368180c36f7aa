/*
 * DownloadProgressPoller posts this to the UI thread to show one download percentage on the
 * ViewFileFragment's progress bar.
 */
package unnamed;

import com.bradavex.securesnaps.fragments.ViewFileFragment;

/**
 * Klasa koja postavlja progress download progress bara
 */
class ProgressBarUpdater implements Runnable {
    final DownloadProgressPoller poller;
    final int percent;

    ProgressBarUpdater(DownloadProgressPoller poller, int percent) {
        this.poller = poller;
        this.percent = percent;
    }

    @Override
    public void run() {
        // The bar may be gone by the time this runs, and a null bar skips the update. Otherwise
        // indeterminate mode is switched off so that the percentage shows.
        if (ViewFileFragment.getProgressBar(poller.receiver.fragment) != null) {
            ViewFileFragment.getProgressBar(poller.receiver.fragment).setIndeterminate(false);
            ViewFileFragment.getProgressBar(poller.receiver.fragment).setProgress(percent);
        }
    }
}
