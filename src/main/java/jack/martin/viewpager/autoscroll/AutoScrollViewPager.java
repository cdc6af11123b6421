/*
 * startAutoScroll posts one runnable that moves the page by one step and reposts itself every
 * INTERVAL ms, so it keeps running. Calling startAutoScroll again removes the pending run first,
 * so repeated calls don't start a second loop. Touches go to a gesture detector as well as to the
 * pager, which turns a single tap into performClick.
 */
package jack.martin.viewpager.autoscroll;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A ViewPager that, once started, moves one page every few seconds: towards the last page in
 * direction 1, towards the first in direction 0. A tap reaches its OnClickListener.
 */
public class AutoScrollViewPager extends ViewPager {
    /**
     * Milliseconds between page moves.
     */
    static final int INTERVAL = 3000;
    private int direction = 1;

    private final Runnable scroller = new Runnable() {
        @Override
        public void run() {
            setCurrentItem(getCurrentItem() + (direction == 1 ? 1 : -1));
            postDelayed(this, INTERVAL);
        }
    };

    private final GestureDetector tapDetector = new GestureDetector(getContext(),
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return performClick();
                }
            });

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        removeCallbacks(scroller);
        postDelayed(scroller, INTERVAL);
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector only watches; the pager still gets every event, so swiping keeps working.
        tapDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }
}
