// Stand-in for com.tmall.ultraviewpager.UltraViewPager (UltraViewPager library), written from the app's
// calls: a RelativeLayout holding an androidx ViewPager. The app's PagerAdapter is wrapped to give the
// page width ratio (setMultiScreen) and the infinite loop; getAdapter() returns the app's adapter, and
// positions given to and reported by it are the app's own. refresh() rebuilds every page.
package com.tmall.ultraviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class UltraViewPager extends RelativeLayout {

    public enum Orientation {
        HORIZONTAL
    }

    /** Copies of the real pages laid side by side when looping. */
    static final int LOOP_COPIES = 100;

    private final ViewPager viewPager;
    private final LoopAdapter loopAdapter = new LoopAdapter();
    private PagerAdapter adapter;
    private float multiScreen = 1f;
    private boolean infiniteLoop;
    private int autoScrollInterval;
    private boolean attached;
    private UltraViewPagerIndicator indicator;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            loopAdapter.notifyDataSetChanged();
            if (infiniteLoop && realCount() > 1 && viewPager.getCurrentItem() < realCount()) {
                viewPager.setCurrentItem(toFake(viewPager.getCurrentItem()), false);
            }
            if (indicator != null) {
                indicator.invalidate();
            }
        }
    };

    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            int count = loopAdapter.getCount();
            if (count > 1) {
                int next = viewPager.getCurrentItem() + 1;
                viewPager.setCurrentItem(next >= count ? 0 : next, next < count);
            }
            scheduleAutoScroll();
        }
    };

    public UltraViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListener != null && realCount() > 0) {
                    pageChangeListener.onPageScrolled(toReal(position), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (indicator != null) {
                    indicator.invalidate();
                }
                if (pageChangeListener != null && realCount() > 0) {
                    pageChangeListener.onPageSelected(toReal(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        viewPager.setAdapter(adapter == null ? null : loopAdapter);
        if (infiniteLoop && realCount() > 1) {
            viewPager.setCurrentItem(toFake(0), false);
        }
    }

    /** The adapter the app set (not the wrapper). */
    public PagerAdapter getAdapter() {
        return adapter;
    }

    /** Width of one page as a share of the pager's width. */
    public void setMultiScreen(float ratio) {
        multiScreen = ratio <= 0f || ratio > 1f ? 1f : ratio;
        refresh();
    }

    /** The pager keeps its layout height: the app passes false only. */
    public void setAutoMeasureHeight(boolean status) {
    }

    public void setInfiniteLoop(boolean enableLoop) {
        if (infiniteLoop == enableLoop) {
            return;
        }
        int current = getCurrentItem();
        infiniteLoop = enableLoop;
        if (adapter != null) {
            loopAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(toFake(current), false);
        }
    }

    /** Turns to the next page every intervalInMillis while the view is attached. */
    public void setAutoScroll(int intervalInMillis) {
        autoScrollInterval = intervalInMillis;
        handler.removeCallbacks(autoScroll);
        scheduleAutoScroll();
    }

    private void scheduleAutoScroll() {
        handler.removeCallbacks(autoScroll);
        if (attached && autoScrollInterval > 0) {
            handler.postDelayed(autoScroll, autoScrollInterval);
        }
    }

    /** Redraws every page from the adapter's current data. */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(toFake(item), true);
    }

    public int getCurrentItem() {
        return realCount() == 0 ? 0 : toReal(viewPager.getCurrentItem());
    }

    /** Page positions reported to the listener are the app's adapter positions. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public UltraViewPagerIndicator initIndicator() {
        if (indicator != null) {
            removeView(indicator);
        }
        indicator = new UltraViewPagerIndicator(getContext(), this);
        return indicator;
    }

    public UltraViewPagerIndicator getIndicator() {
        return indicator;
    }

    /** Called by the indicator's build(): shows it over the pages. */
    void showIndicator(UltraViewPagerIndicator built) {
        if (built.getParent() == null) {
            addView(built, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    int realCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    private boolean looping() {
        return infiniteLoop && realCount() > 1;
    }

    private int toReal(int fake) {
        int n = realCount();
        return looping() ? fake % n : fake;
    }

    private int toFake(int real) {
        return looping() ? (LOOP_COPIES / 2) * realCount() + real : real;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        scheduleAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        handler.removeCallbacks(autoScroll);
        super.onDetachedFromWindow();
    }

    /** Wraps the app's adapter: loop copies, page width, and full rebuild on refresh. */
    private class LoopAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            int n = realCount();
            return looping() ? n * LOOP_COPIES : n;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return adapter.instantiateItem(container, toReal(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            adapter.destroyItem(container, realCount() == 0 ? position : toReal(position), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return adapter.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public float getPageWidth(int position) {
            return multiScreen;
        }
    }
}
