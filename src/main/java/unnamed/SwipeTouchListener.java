/*
 * Turns a horizontal swipe on the file view into a move to another file. ACTION_DOWN stores the
 * start point in the ViewFileFragment, and ACTION_UP stores the end point and compares the two x
 * values against a fixed threshold.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.bradavex.securesnaps.fragments.ViewFileFragment;

/**
 * Ovaj listener provjerava je li detektovan touch swipe događaj
 * Horizontalnim swipeom prelazi se na drugi fajl
 */

public class SwipeTouchListener implements View.OnTouchListener {
    final ViewFileFragment fragment;

    public SwipeTouchListener(ViewFileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Swipe threshold in pixels: a horizontal travel of 50 or less in either direction moves
        // to no other file.
        final int minDis = 50;
        boolean handledHere = false;

        // getAction is used, not getActionMasked, so secondary-pointer events carry pointer index
        // bits and fall into the default branch.
        final int action = event.getAction();

        switch(action) {

            case MotionEvent.ACTION_DOWN: {
                ViewFileFragment.setStartX(this.fragment, event.getX());
                ViewFileFragment.setStartY(this.fragment, event.getY());
                handledHere = true;
                break;
            }

            case MotionEvent.ACTION_UP: {
                ViewFileFragment.setLastX(this.fragment, event.getX());
                ViewFileFragment.setLastY(this.fragment, event.getY());

                // A positive value means the finger moved left. Example: start 300 and end 200
                // give 100, which is above 50, so swipeFile gets 1; start 200 and end 300 give
                // -100, so it gets 2.
                final float xDistance = ViewFileFragment.getStartX(this.fragment) - ViewFileFragment.getLastX(this.fragment);
                final float yDistance = ViewFileFragment.getStartY(this.fragment) - ViewFileFragment.getLastY(this.fragment);

                if (xDistance < -minDis) {
                    ViewFileFragment.swipeFile(fragment, 2);
                } else if (xDistance > minDis) {
                    ViewFileFragment.swipeFile(fragment, 1);
                }

                handledHere = true;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Returning true for DOWN and MOVE keeps the gesture on this view, so the matching
                // UP event arrives here.
                handledHere = true;
                break;
            }

            default:
                // Other actions, such as cancel, are not consumed and leave the stored start point
                // as it was.
                handledHere = false;
                break;
        }

        return handledHere;
    }
}
