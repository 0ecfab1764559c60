/*
 * Presents fragments in a pager under a row of titled tabs, with a scroller thumb marking the
 * current tab. Subclasses supply fragments, titles and an offscreen limit, and onCreate builds the
 * tabs only when both lists have equal length. Taps go through switchTab to the pager, whose
 * onPageSelected calls onTabSelected. onTabSelected notifies listeners, highlights the tab, moves
 * the thumb and, with more than four tabs, scrolls the tab row so the tab sits near its centre.
 * The soft keyboard is hidden after each switch.
 */
package com.draralor.vitaphone.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.util.DensityUtils;
import com.draralor.vitaphone.views.ScrollerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseTabFragmentActivity extends BaseTitleActivity implements ViewPager.OnPageChangeListener {
    private ViewPager pager;
    protected List<Fragment> pages = new ArrayList<Fragment>();
    private LinearLayout tabContainer;
    private List<View> tabViews = new ArrayList<View>();
    /**
     * A set, so a listener is held once and the order of notification is not fixed.
     */
    private Set<TabListener> tabListeners = new HashSet<TabListener>();
    private ViewGroup tabRoot;
    private String[] titles;
    private ScrollerView scroller;
    private ViewGroup tabContainerRoot;
    InputMethodManager inputMethodManager;
    private HorizontalScrollView tabScroll;
    private PopupWindow popupWindow;

    public interface TabListener {
        void onTabSelected(int position);
    }

    private class TabPageAdapter extends FragmentPagerAdapter {

        public TabPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_tab_fragment);
        inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        tabContainerRoot = (ViewGroup) findViewById(R.id.fr_head_container);

        scroller = (ScrollerView) findViewById(R.id.srollerview);

        tabRoot = (ViewGroup) findViewById(R.id.rl_tab1);
        tabContainer = (LinearLayout) findViewById(R.id.ll_tab_container);

        scroller.setThumb(R.drawable.img_ddl_tri);
        pager = (ViewPager) findViewById(R.id.viewpager);
        pages = createTabFragments();
        titles = getTabTitles();
        // If the counts differ or pages is null, no tabs, adapter or page listener are set up.
        if (pages != null && titles.length == pages.size()) {
            // 超过4个标签时改用可横向滚动的标签栏
            if (pages.size() > 4) {
                tabRoot.setVisibility(View.GONE);
                // tabContainer and scroller are reassigned to the scrolling row's views, so every
                // later tab and thumb call targets that row.
                tabScroll = (HorizontalScrollView) findViewById(R.id.h_scrollView);
                tabContainer = (LinearLayout) findViewById(R.id.ll_tab_container2);
                scroller = (ScrollerView) findViewById(R.id.srollerview2);
                scroller.setThumb(R.drawable.img_ddl_tri);

                tabScroll.setVisibility(View.VISIBLE);

            }
            scroller.setMenuContainer(tabContainer);
            buildTabs();
            TabPageAdapter gallFragmentAdapter = new TabPageAdapter(getSupportFragmentManager());
            pager.setAdapter(gallFragmentAdapter);
            // The subclass value sets how many pages on each side of the current one the pager
            // keeps alive.
            pager.setOffscreenPageLimit(getOffscreenPageLimit());
            pager.setOnPageChangeListener(this);
            // Highlights the first tab; only listeners added before this point are told about it.
            onTabSelected(0);
            createPopup();

        }
    }

    /**
     * Listeners run before the highlight changes; position must be a valid index into tabViews.
     */
    private void onTabSelected(int position) {
        onGranted(position);
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setSelected(false);
            tabViews.get(i).findViewById(R.id.tv_title).setSelected(false);
        }
        tabViews.get(position).setSelected(true);
        tabViews.get(position).findViewById(R.id.tv_title).setSelected(true);
        scroller.selectMenuItem(position);
        if (pages.size() > 4) {
            int scrollX = 0;
            View child = tabViews.get(position);
            int[] location = new int[2];
            child.getLocationInWindow(location);
            // Example: a tab whose left edge is at 300 px in the window and is 210 px wide, in a
            // 1080 px wide header, gives 300 + 105 - 540 = -135, so the row scrolls back by 135
            // px.
            scrollX = (location[0] + child.getWidth() / 2) - tabContainerRoot.getWidth() / 2;
            tabScroll.smoothScrollBy(scrollX, 0);
        }
    }

    private void onGranted(int position) {
        if (!tabListeners.isEmpty()) {
            for (TabListener tabListener : tabListeners) {
                tabListener.onTabSelected(position);
            }
        }
    }

    private void buildTabs() {
        tabViews.clear();
        for (int i = 0; i < pages.size(); i++) {
            View tabView = View.inflate(this, R.layout.fragment_tab, null);
            // Each click listener captures its own index, so tapping tab i switches to page i.
            final int index = i;
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchTab(index);
                }
            });
            TextView tv_title = (TextView) tabView.findViewById(R.id.tv_title);
            tv_title.setText(titles[i]);
            tv_title.setTextSize(17);
            tv_title.setTextColor(getResources().getColor(R.color.text_color_15));
            tabViews.add(tabView);

            // With more than four tabs, each tab gets a fixed width of 105 dp in the scrolling
            // row; four or fewer tabs share the width equally through weight 1.
            if (pages.size() > 4) {

                tabContainer.addView(tabView, new LinearLayout.LayoutParams(DensityUtils.dipToPx(this,
                                105), LinearLayout.LayoutParams.MATCH_PARENT));

            } else {
                tabContainer.addView(tabView, new LinearLayout.LayoutParams(0,
                                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

            }

        }
        // Widens the thumb track to cover every tab; six tabs give 630 dp, converted to pixels.
        if (tabViews.size() > 4) {
            RelativeLayout.LayoutParams scrollerParams = (RelativeLayout.LayoutParams) scroller.getLayoutParams();
            scrollerParams.width = DensityUtils.dipToPx(this, 105) * tabViews.size();
            scroller.setLayoutParams(scrollerParams);
            scroller.requestLayout();
        }
    }

    protected abstract int getOffscreenPageLimit();

    protected abstract List<Fragment> createTabFragments();

    /**
     * Must return as many titles as createTabFragments returns fragments, in page order.
     */
    protected abstract String[] getTabTitles();

    @Override
    public void onPageSelected(int position) {
        onTabSelected(position);
        // Hides the keyboard using the window token of the selected tab's view.
        inputMethodManager.hideSoftInputFromWindow(tabViews.get(position).getWindowToken(), 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    public void switchTab(int index) {
        // A change of page highlights the tab through onPageSelected.
        if (index == pager.getCurrentItem()) {
            onTabSelected(index);
        }
        pager.setCurrentItem(index);
        // Hides the keyboard even when the tab was already current.
        inputMethodManager.hideSoftInputFromWindow(tabViews.get(index).getWindowToken(), 0);
    }

    /**
     * Repeated adds of the same listener are ignored.
     */
    public void addTabListener(TabListener tabListener) {
        if (!tabListeners.contains(tabListener))
            tabListeners.add(tabListener);
    }

    /**
     * Builds a popup from the popupwindow layout, as wide as the screen and 40 px high; this
     * method does not show it.
     */
    private void createPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow, null);
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        popupWindow = new PopupWindow(view, screenWidth, 40);


    }
}
