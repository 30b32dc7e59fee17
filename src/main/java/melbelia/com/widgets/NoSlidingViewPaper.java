/*
 * Keeps swipes and drags from turning the pages. Both touch hooks return false, so touches fall
 * through to the child views and to the views beneath the pager.
 */
package melbelia.com.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that ignores swipes; pages change only through setCurrentItem.
 */
public class NoSlidingViewPaper extends ViewPager {

    public NoSlidingViewPaper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }
}
