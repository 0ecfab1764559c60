/*
 * Pages between two inflated intro layouts in a ViewPager and keeps a row of dot indicators in
 * step with the page shown. initPager builds the page list and the adapter, and initDots takes one
 * ImageView per page from the ll_page_point row, enabling only the first. Each page change goes
 * through onPageSelected to selectPage, which moves the enabled state from the old dot to the new
 * one and records currentPage.
 */
package com.draralor.vitaphone.activity.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.adapter.ViewPagerAdapter;
import com.draralor.vitaphone.base.BaseTitleActivity;

import java.util.ArrayList;
import java.util.List;

public class AppRecommendActivity extends BaseTitleActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;// 页卡内容
    private List<View> pages;// Tab页面列表
    private View customerPage = null;// 用户版本介绍
    private View doctorPage = null;// 医生版本介绍

    private LayoutInflater inflater;

    private int currentPage;// 当前页卡编号
    private ImageView[] pageDots;

    private ViewPagerAdapter pagerAdapter;

    private void selectPage(int position) {
        // A position outside 0..pages.size()-1, or equal to the current page, is ignored, so dots
        // never go out of range and no dot is disabled right after being enabled.
        if ((position < 0) || (position > pages.size() - 1) || position == currentPage) {
            return;
        }
        // 设置底部小点选中状态
        pageDots[position].setEnabled(true);
        pageDots[currentPage].setEnabled(false);

        currentPage = position;
    }

    @SuppressLint("ResourceAsColor")
    private void initTitle() {
        setTitleText(getString(R.string.setting_app_recommended));
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
    }

    @SuppressLint("NewApi")
    private void initPager() {
        // ViewPager视图
        viewPager = (ViewPager) findViewById(R.id.vp_app_major_recommend);

        pages = new ArrayList<View>();
        inflater = getLayoutInflater();
        customerPage = inflater.inflate(R.layout.activity_app_customer_recommend, null);
        doctorPage = inflater.inflate(R.layout.activity_app_doctor_recommend, null);
        // 绑定子布局
        pages.add(customerPage);
        pages.add(doctorPage);

        pagerAdapter = new ViewPagerAdapter(pages);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setPaddingRelative(0, 0, 0, 0);
        viewPager.setOnPageChangeListener(this);
    }

    private void initDots() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_page_point);
        // 初始化容器数量
        pageDots = new ImageView[pages.size()];

        for (int i = 0; i < pages.size(); i++) {
            // The first pages.size() children of the dot row are cast to ImageView, so the layout
            // needs at least that many ImageView children in page order.
            pageDots[i] = (ImageView) linearLayout.getChildAt(i);
            pageDots[i].setEnabled(false);
        }

        currentPage = 0;
        pageDots[currentPage].setEnabled(true);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_major_recommend);
        initTitle();
        initPager();
        // initDots must follow initPager because the dot array is sized from pages.
        initDots();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        selectPage(position);
    }
}
