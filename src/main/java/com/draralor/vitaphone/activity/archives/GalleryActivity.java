/*
 * Previews the photos in BitmapUtils.selectedPhotos, one per page, and lets the user delete them.
 * initPager builds a PhotoView for each photo, opens at the intent's position extra and sets an
 * n/total label. onPageSelected keeps currentIndex on the visible page. The delete button shows a
 * bottom popup built in advance. Its confirm button removes the current photo from both the shared
 * list and the pages, and the screen closes once no photos are left. initViews must run before
 * initPager, which uses the pager and label it finds.
 */
package com.draralor.vitaphone.activity.archives;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.adapter.ViewPagerAdapter;
import com.draralor.vitaphone.util.BitmapUtils;
import com.draralor.vitaphone.zoom.PhotoView;
import com.draralor.vitaphone.zoom.ViewPagerFixed;

import java.util.ArrayList;

/**
 * <li>功能说明：图片预览
 */
public class GalleryActivity extends Activity implements View.OnClickListener {
    private Button backButton;
    private Button deleteButton;
    private ViewPagerFixed pager;
    /**
     * Index of the visible page, the one deleteCurrentPage removes.
     */
    private int currentIndex = 0;
    private ViewPagerAdapter adapter;
    private TextView pageNumber;
    private View parentView;

    /**
     * Page i shows BitmapUtils.selectedPhotos entry i. Deletes remove the same index from both lists
     * to keep them in step.
     */
    private ArrayList<View> pageViews = null;
    private PopupWindow bottomPopup;
    /**
     * <li>功能描述：初始化控件
     */
    private void initViews() {
        backButton = (Button) findViewById(R.id.gallery_back);
        deleteButton = (Button) findViewById(R.id.gallery_del);
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        pager = (ViewPagerFixed) findViewById(R.id.gallery01);
        pager.setOnPageChangeListener(pageChangeListener);
        pageNumber = (TextView) findViewById(R.id.tv_page_number);

        parentView = findViewById(R.id.parent);
    }

    /**
     * <li>功能描述：添加一页，用来显示图片
     */
    private void addPage(Bitmap bitmap) {
        // The list is created by the first page added, so it stays null when there are no photos.
        if (pageViews == null) {
            pageViews = new ArrayList<View>();
        }

        PhotoView photo = new PhotoView(this);
        photo.setBackgroundColor(Color.BLACK);
        photo.setImageBitmap(bitmap);
        photo.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        pageViews.add(photo);
    }

    /**
     * <li>功能描述：初始化Page
     */
    private void initPager() {
        // Pages are added in list order, which is what ties page i to photo i.
        for (int i = 0; i < BitmapUtils.selectedPhotos.size(); i++) {
            addPage(BitmapUtils.selectedPhotos.get(i).getBitmap());
        }

        adapter = new ViewPagerAdapter(pageViews);
        pager.setAdapter(adapter);
        pager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.ui_10_dip));

        int id = getIntent().getIntExtra("position", 0);
        pager.setCurrentItem(id);
        // id + 1 is added as numbers before the string is joined, so an extra of 2 with five
        // photos shows 3/5, not 21/5.
        String pnum = id + 1 + "/" + adapter.getCount();
        pageNumber.setText(pnum);
        // This only builds the popup; it appears when the delete button is pressed.
        showBottomPopup();
    }

    private void showBottomPopup() {
        bottomPopup = new PopupWindow(this);

        View view = getLayoutInflater().inflate(R.layout.gallery_activity_bottom_popup, null);

        bottomPopup.setWidth(LayoutParams.MATCH_PARENT);
        bottomPopup.setHeight(LayoutParams.WRAP_CONTENT);
        // The empty BitmapDrawable background together with outside touch lets a tap outside the
        // popup close it.
        bottomPopup.setBackgroundDrawable(new BitmapDrawable());
        bottomPopup.setFocusable(true);
        bottomPopup.setOutsideTouchable(true);

        bottomPopup.setContentView(view);

        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.parent);
        Button picDelDone = (Button) view.findViewById(R.id.btn_delete_pic);
        Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel_delete);

        // Tapping the popup's outer layout closes it, as the cancel button does.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomPopup.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomPopup.dismiss();
            }
        });
        picDelDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page is deleted before the popup closes; if no photos remain, the activity
                // also finishes.
                deleteCurrentPage();
                bottomPopup.dismiss();
            }
        });
    }

    private void deleteCurrentPage() {
        BitmapUtils.selectedPhotos.remove(currentIndex);
        pageViews.remove(currentIndex);
        // 这个必须要，adapter如果不更新数据就不会重画
        adapter.notifyDataSetChanged();
        // 一并更新
        currentIndex = pager.getCurrentItem();
        // currentIndex is read back from the pager after the change; e.g. if the pager reports
        // index 0 with two pages left, the label reads 1/2.
        String pnum = currentIndex + 1 + "/" + adapter.getCount();
        pageNumber.setText(pnum);
        if (BitmapUtils.selectedPhotos.isEmpty()) {
            // 如果删光了 就退出
            finish();
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int pos) {
            // Kept in step with the visible page so a delete removes the photo being viewed.
            currentIndex = pos;
            String pnum = currentIndex + 1 + "/" + adapter.getCount();
            pageNumber.setText(pnum);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gallery_back:
                finish();
                break;
            case R.id.gallery_del:
                // The popup is anchored to the bottom of the activity's parent view.
                bottomPopup.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_camera_gallery);
        initViews();
        initPager();

    }

}
