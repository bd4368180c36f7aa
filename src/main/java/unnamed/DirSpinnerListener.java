package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.bradavex.securesnaps.fragments.AllFilesFragment;

/**
 * Listener za promjenu izabranog elementa liste foldera.
 * Za poziciju vecu od nule postavlja trenutni folder i osvjezava njegov sadrzaj.
 */
public class DirSpinnerListener implements AdapterView.OnItemSelectedListener {
    final AllFilesFragment fragment;

    public DirSpinnerListener(AllFilesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        // Position 0 is skipped, so choosing the first entry neither changes currentDir nor
        // refreshes anything.
        if (position > 0) {
            // The navigation list must be indexed the same way as the spinner entries.
            fragment.currentDir = fragment.getNavigationList().get(position);
            fragment.getContentRefresh(fragment.currentDir, 1);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parentView) {

    }
}
