/*
 * Shows a list of images full screen in a pager with an "n / total" counter in the title, starting
 * at the index passed in the intent. onCreate must read the extras before initViews, because
 * initPager needs imageList, patientId and loadParams.
 */
package com.draralor.vitaphone.activity.archives;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.adapter.ImagePagerAdapter;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.ImageDetail;
import com.draralor.vitaphone.views.FixViewPager;

import java.util.HashMap;
import java.util.List;

/**
 * 查看大图
 * 
 */
public class ScanImageCaseActivity extends BaseTitleActivity {

    private FixViewPager viewPager;
    private int position;
    private List<ImageDetail> imageList;
    private long patientId;
    private HashMap<String, String> loadParams;

    /**
     * Two pages on each side are kept alive only when there are more than two images. The listener
     * is called once for 0 to set the title, for example "1 / 5". setCurrentItem then moves to the
     * start page and updates the title again unless that page is 0.
     */
    private void initPager(int position) {
        if (imageList.size() > 2) {
            viewPager.setOffscreenPageLimit(2);
        }
        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(ScanImageCaseActivity.this, patientId, loadParams, imageList);
        viewPager.setAdapter(pagerAdapter);
        ViewPager.OnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                setTitleText((i+1) + " / " +imageList.size());
            }
        };
        viewPager.addOnPageChangeListener(listener);
        listener.onPageSelected(0);
        viewPager.setCurrentItem(position);
    }

    /**
     * A missing id or position defaults to 0.
     */
    private void loadExtras() {
        imageList = (List<ImageDetail>) getIntent().getSerializableExtra("list");
        patientId = getIntent().getLongExtra("id", 0);
        position = getIntent().getIntExtra("position", 0);
        loadParams = (HashMap<String, String>) getIntent().getSerializableExtra("map");
    }

    private void initViews() {
        viewPager = (FixViewPager) findViewById(R.id.view_pager);
        initPager(position);
    }

    private void initTitleBar() {
        bindLeftButton();
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_picture);
        initTitleBar();
        loadExtras();
        initViews();
    }

}
