// Stand-in for the RollViewPager library's RollPagerView, written from this app's calls:
// a FrameLayout holding a ViewPager (setAdapter, getViewPager), turning pages by itself every
// setPlayDelay ms until pause(), with an optional dot hint view (setHintView, null for none).
package com.jude.rollviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.jude.rollviewpager.hintview.HintView;

/**
 * The library takes play delay, hint mode and related settings from XML attributes; this stub
 * ignores attrs, so pages turn by themselves only after setPlayDelay gets a positive value.
 */
public class RollPagerView extends FrameLayout {
    private final ViewPager pager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int playDelay;
    private int animationDuration;
    private boolean playing;
    private HintView hintView;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = pager.getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % adapter.getCount());
            }
            handler.postDelayed(this, playDelay);
        }
    };

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshHint();
        }
    };

    public RollPagerView(Context context) {
        this(context, null);
    }

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (hintView != null) {
                    hintView.setCurrent(position);
                }
            }
        });
    }

    public void setAdapter(PagerAdapter adapter) {
        PagerAdapter old = pager.getAdapter();
        if (old != null) {
            old.unregisterDataSetObserver(observer);
        }
        pager.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        refreshHint();
        if (playing) {
            startPlay();
        }
    }

    public ViewPager getViewPager() {
        return pager;
    }

    /** Turns to the next page every delay ms; 0 or less stops. */
    public void setPlayDelay(int delay) {
        playDelay = delay;
        playing = delay > 0;
        startPlay();
    }

    public void pause() {
        playing = false;
        handler.removeCallbacks(turn);
    }

    /** Only stored: page turns use the ViewPager's own scroll animation. */
    public void setAnimationDurtion(int duration) {
        animationDuration = duration;
    }

    public void setHintView(HintView hint) {
        if (hintView != null) {
            removeView((View) hintView);
        }
        hintView = hint;
        if (hint != null) {
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            lp.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density);
            addView((View) hint, lp);
            refreshHint();
        }
    }

    private void refreshHint() {
        if (hintView != null) {
            PagerAdapter adapter = pager.getAdapter();
            hintView.setPages(adapter == null ? 0 : adapter.getCount());
            hintView.setCurrent(pager.getCurrentItem());
        }
    }

    private void startPlay() {
        handler.removeCallbacks(turn);
        if (playing && isAttachedToWindow()) {
            handler.postDelayed(turn, playDelay);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}
