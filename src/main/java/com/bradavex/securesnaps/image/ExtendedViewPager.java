/*
 * ViewPager whose horizontal-scroll check asks a TouchImageView child, through
 * canScrollHorizontallyFroyo, whether it can still pan. When it can, the pager does not take the
 * drag, and other views keep ViewPager's default check.
 */
package com.bradavex.securesnaps.image;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/*
 * View pager that lets TouchImageView pages decide whether they can scroll horizontally.
 */
public class ExtendedViewPager extends ViewPager {

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof TouchImageView) { 
            // dx is negated to match the direction convention ViewPager's own default check uses.
            return ((TouchImageView) v).canScrollHorizontallyFroyo(-dx);    
        } else {
            return super.canScroll(v, checkV, dx, x, y);
        }
    }
    
    public ExtendedViewPager(Context context) {
        super(context);
    }

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
