/*
 * Shows a carousel that pages through views inflated from layout ids, with one dot per page,
 * advancing every 4000 ms. setLayoutIds builds the pages and dots and arms the timer. Each page
 * change, including timer-driven ones, marks its dot and re-posts the timer, so auto-advance keeps
 * itself going and a manual swipe restarts the wait. Attaching re-arms and detaching cancels the
 * same Runnable on one Handler. LoopPagerAdapter maps each position to a page by modulo.
 */
package com.draralor.vitaphone.views;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.draralor.vitaphone.R;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAutoSlither extends FrameLayout implements ViewPager.OnPageChangeListener {
    private static final String simpleName = ViewPagerAutoSlither.class.getSimpleName();
    private CanScrollViewPager viewPager;
    private LinearLayout dotContainer;
    private List<Integer> layoutIds;
    private Context context;
    private Handler handler = new Handler();
    private OnAdClickListener adClickListener;

    public ViewPagerAutoSlither(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.viewpager_auto_slither, this);
        viewPager = (CanScrollViewPager) findViewById(R.id.pager);
        viewPager.setOnPageChangeListener(this);
        dotContainer = (LinearLayout) findViewById(R.id.ll_dot_container);
    }

    private void selectDot(int index) {
        // All dots are cleared first; an index past the last dot leaves none selected.
        for (int i = 0; i < dotContainer.getChildCount(); i++) {
            dotContainer.getChildAt(i).setSelected(false);
        }
        View dot = dotContainer.getChildAt(index);
        if (dot != null) {
            dot.setSelected(true);
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The position is taken modulo the page count: with 3 pages, position 7 selects dot 1.
        // layoutIds must be set before any page is selected.
        selectDot(position % layoutIds.size());
        // Removing before posting keeps at most one pending run.
        handler.removeCallbacks(autoSlideTask);
        handler.postDelayed(autoSlideTask, 4000);
    }

    private Runnable autoSlideTask = new Runnable() {
        @Override
        public void run() {
            // With one page or none, the task does nothing and does not re-post itself.
            if (layoutIds != null && layoutIds.size() > 1) {
                int currentItem = viewPager.getCurrentItem();
                // Moving to the next item fires onPageSelected, which schedules the next run.
                viewPager.setCurrentItem(++currentItem, true);
            }
        }
    };

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first means repeated attaches do not stack pending runs.
        handler.removeCallbacks(autoSlideTask);
        handler.postDelayed(autoSlideTask, 4000);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The pending run is cancelled so the handler stops advancing a detached pager.
        handler.removeCallbacks(autoSlideTask);
        super.onDetachedFromWindow();
    }

    public void setLayoutIds(List<Integer> layoutIds) {

        this.layoutIds = layoutIds;

        if (this.layoutIds != null) {
            dotContainer.removeAllViews();
            final List<View> pageViews = new ArrayList<>();
            for (int i = 0; i < this.layoutIds.size(); i++) {
                // Each page is inflated without a parent; the adapter adds it to the pager later.
                final View pageView = View.inflate(getContext(), this.layoutIds.get(i), null);
                // The list index is captured, so a click reports the page's place in layoutIds,
                // not the pager's looping position.
                final int index = i;
                pageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adClickListener != null) {
                            adClickListener.onAdClick(ViewPagerAutoSlither.this, pageView, index);
                        }
                    }
                });
                pageViews.add(pageView);
                dotContainer.addView(View.inflate(getContext(), R.layout.dot, null));
            }
            LoopPagerAdapter adapter = new LoopPagerAdapter(pageViews);
            viewPager.setAdapter(adapter);
            // The first dot is marked to match the pager's first page.
            selectDot(0);
            handler.removeCallbacks(autoSlideTask);
            handler.postDelayed(autoSlideTask, 4000);
        }

    }

    public void setOnAdClickListener(OnAdClickListener adClickListener) {
        this.adClickListener = adClickListener;
    }

    public void setScanScroll(boolean flag){
        viewPager.setScanScroll(flag);
    }

    public interface OnAdClickListener {
        void onAdClick(ViewGroup pager, View adView, int index);
    }

    static class LoopPagerAdapter extends PagerAdapter {
        private List<View> pageViews;
        public LoopPagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public int getCount() {
            // With more than one page, Integer.MAX_VALUE lets the pager keep moving forward; a
            // single page has a count of 1 and does not loop.
            return pageViews.size() > 1 ? Integer.MAX_VALUE : pageViews.size();
        }


        /**
         * Nothing is removed here, so a page view stays in the container once added.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same View serves every position with the same remainder. Adding one that already
            // has a parent throws IllegalStateException, and the catch ignores it, so the existing
            // view is returned.
            try {
                ((ViewPager) container).addView(pageViews.get(position % pageViews.size()), 0);
            }catch (Exception e){

            }
            return pageViews.get(position % pageViews.size());
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison
            // matches.
            return view == object;
        }


    }

}
