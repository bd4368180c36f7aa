/*
 * On click, marks the refresh as started by the user and reloads the current folder with mode 3.
 */
package unnamed;

import android.view.View;

import com.bradavex.securesnaps.fragments.AllFilesFragment;

/**
 * Listener za klik na dugme za osvjezavanje
 * Zahtijeva osvjezavanje sadrzaja trenutnog foldera.
 */
public class RefreshClickListener implements View.OnClickListener {
    final AllFilesFragment fragment;

    public RefreshClickListener(AllFilesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.isRefreshBtnClicked = true;
        // The swipe-refresh spinner starts only when getContentRefresh returns true; a false
        // result leaves it off.
        boolean remote = fragment.getContentRefresh(fragment.currentDir, 3);
        if (remote)
            fragment.mSwipeRefreshLayout.setRefreshing(true);
    }
}
