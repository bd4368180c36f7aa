/*
 * Supplies a ViewPager with three zoomable pages: the selected bitmap in the middle and another
 * bitmap on both sides. Each page is a fresh TouchImageView that is added to the pager container
 * and removed again when the pager destroys it.
 */
package com.bradavex.securesnaps.adapters;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bradavex.securesnaps.image.TouchImageView;

public class TouchImageAdapter extends PagerAdapter {

    /**
     * Static, so every instance shares it, and the latest constructor call decides what all
     * adapters show.
     */
    private static Bitmap[] bitmaps = new Bitmap[3];

    public TouchImageAdapter(Bitmap currentBitmap, Bitmap otherBitmap) {
        // First copy is outside bitmap
        bitmaps[0] = otherBitmap;

        // Second copy is the current selected bitmap
        bitmaps[1] = currentBitmap;

        // Third copy is outside bitmap
        bitmaps[2] = otherBitmap;
    }

    @Override
    public int getCount() {
        return bitmaps.length;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        TouchImageView img = new TouchImageView(container.getContext());
        img.setImageBitmap(bitmaps[position]);
        container.addView(img, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
        return img;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough.
        return view == object;
    }

}
