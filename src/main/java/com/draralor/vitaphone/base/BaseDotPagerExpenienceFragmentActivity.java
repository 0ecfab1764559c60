/*
 * Shows fragments from createTabFragments in a swipeable pager with one dot per page, and marks
 * the dot of the current page as selected. onCreate builds the dots from pages, attaches the
 * adapter and listens for page changes, so onPageSelected keeps the dots in step with swipes. When
 * createTabFragments returns null, no dots or adapter are set up. showHintText reveals a hint view
 * that starts in whatever visibility the layout gives it.
 */
package com.draralor.vitaphone.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralor.vitaphone.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDotPagerExpenienceFragmentActivity extends BaseTitleActivity implements
                ViewPager.OnPageChangeListener {
    static final String TAG = BaseDotPagerExpenienceFragmentActivity.class.getSimpleName();
    private ViewPager viewPager;
    /**
     * Replaced in onCreate by createTabFragments(). The adapter reads this field on every call,
     * not a copy.
     */
    protected List<Fragment> pages = new ArrayList<Fragment>();
    private LinearLayout dotContainer;
    private TextView hintView;

    /**
     * Serves fragments straight from pages, so its count equals the number of dots built in
     * buildDots.
     */
    private class ExperiencePageAdapter extends FragmentPagerAdapter {

        public ExperiencePageAdapter(FragmentManager fm) {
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
        setContentView(R.layout.activity_base_tab_fragment3);
        hintView = (TextView) findViewById(R.id.tv_experience_hint);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        dotContainer = (LinearLayout) findViewById(R.id.ll_dot_container);
        pages = createTabFragments();
        if (pages != null) {
            buildDots();
            ExperiencePageAdapter dotPageAdapter =
                            new ExperiencePageAdapter(getSupportFragmentManager());
            viewPager.setAdapter(dotPageAdapter);
            viewPager.setOnPageChangeListener(this);
            // Marks the first dot, matching the pager's starting page.
            selectDot(0);
        }
    }

    /**
     * Clears every dot first so at most one stays selected. An index with no dot leaves all of
     * them cleared, since getChildAt returns null.
     */
    private void selectDot(int index) {
        for (int i = 0; i < dotContainer.getChildCount(); i++) {
            dotContainer.getChildAt(i).setSelected(false);
        }
        View dot = dotContainer.getChildAt(index);
        if (dot != null) {
            dot.setSelected(true);
        }
    }

    /**
     * Removing old children first keeps the dot count equal to pages.size() if this runs again.
     */
    private void buildDots() {
        dotContainer.removeAllViews();
        for (int i = 0; i < pages.size(); i++) {
            View child = View.inflate(this, R.layout.dot, null);
            dotContainer.addView(child);
        }
    }

    protected abstract List<Fragment> createTabFragments();

    @Override
    public void onPageSelected(int position) {
        selectDot(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    public void showHintText() {
        hintView.setVisibility(View.VISIBLE);
    }

}
