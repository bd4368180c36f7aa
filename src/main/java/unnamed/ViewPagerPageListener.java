package unnamed;

import android.support.v4.view.ViewPager;

import com.bradavex.securesnaps.fragments.ViewFileFragment;

/**
 * Osluskuje promjene stranice u viewPager-u i prosljedjuje
 * zahtjev za sledecim ili prethodnim fajlom
 */
public class ViewPagerPageListener implements ViewPager.OnPageChangeListener {
    final ViewFileFragment fragment;

    public ViewPagerPageListener(ViewFileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Kad je izabrana stranica 0 ili 2, prelazi se na drugi fajl
     * i viewPager se vraca na srednju stranicu (1).
     *
     * @param position izabrana stranica
     */
    @Override
    public void onPageSelected(int position) {
        // The pager has three pages with the current file in the middle. Reaching page 0 calls
        // swipeFile with 2, and reaching page 2 calls it with 1.
        if (position != 1) { // 1 je srednja page
            if (position == 0) {
                ViewFileFragment.swipeFile(fragment, 2);
            } else if (position == 2) {
                ViewFileFragment.swipeFile(fragment, 1);
            }
            // Going back to page 1 selects page 1 again, and that is ignored by the check above.
            ViewFileFragment.getPager(fragment).setCurrentItem(1); // nazad na srednju stranicu
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
