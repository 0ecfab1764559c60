/*
 * Lets the user pick up to nine photos from all device image buckets into the shared static list
 * BitmapUtils.selectedPhotos. onCreate must call initViews, loadAlbums, bindCheckListener, then
 * updateButtons, because loadAlbums sets the finish label on okButton and the listener is attached
 * to the adapter that loadAlbums creates. Each grid toggle adds or removes a photo by name in the
 * shared list and then refreshes the finish and preview buttons. Preview opens GalleryActivity,
 * finish only closes, and onResume redraws the buttons and grid from the shared list.
 */
package com.draralor.vitaphone.activity.archives;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.adapter.AlbumAdapter;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.dialog.TwoButtonDialog;
import com.draralor.vitaphone.util.AlbumHelper;
import com.draralor.vitaphone.util.BitmapUtils;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.ImageItem;
import com.draralor.vitaphone.util.ItemGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册文件夹
 *
 */
public class AlbumActivity extends BaseTitleActivity implements View.OnClickListener {
    private TextView emptyView;
    private Button previewButton;
    private Button okButton;
    /**
     * Every image from every bucket in one list; grid positions index into it.
     */
    private ArrayList<ImageItem> photos;
    private AlbumAdapter adapter;

    /**
     * Static, so the last loaded bucket list stays reachable after this activity is gone.
     */
    public static List<ItemGroup> albumList;
    private AlbumHelper albumHelper;
    private GridView gridView;

    private void initViews() {
        previewButton = (Button) findViewById(R.id.preview);
        gridView = (GridView) findViewById(R.id.myGrid);
        okButton = (Button) findViewById(R.id.ok_button);

        previewButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    private void loadAlbums() {
        // Released again in onDestroy.
        albumHelper = AlbumHelper.getHelper();
        albumHelper.init(getApplicationContext());

        albumList = albumHelper.getImagesBucketList(true);

        photos = new ArrayList<ImageItem>();
        // Joins bucket items in bucket order.
        for (int i = 0; i < albumList.size(); i++) {
            photos.addAll(albumList.get(i).items);
        }


        adapter = new AlbumAdapter(this, photos, BitmapUtils.selectedPhotos);
        gridView.setAdapter(adapter);
        emptyView = (TextView) findViewById(R.id.myText);
        gridView.setEmptyView(emptyView);

        // With 3 photos selected the label reads the finish text followed by "(3/9)".
        okButton.setText(getResources().getString(R.string.finish) + "(" + BitmapUtils.selectedPhotos.size() + "/9)");
    }


    private void showMaxNumDialog() {

        TwoButtonDialog maxNumDialog = new TwoButtonDialog(this);
        maxNumDialog.setContentView(R.layout.dialog_max_choose_num_pic);
        maxNumDialog.setCancelable(true);
        maxNumDialog.setCanceledOnTouchOutside(true);


        // Only the tv_known button is wired; it dismisses the dialog.
        maxNumDialog.findViewById(R.id.ll_public).setVisibility(View.GONE);

        maxNumDialog.findViewById(R.id.tv_known).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maxNumDialog.dismiss();
            }
        });
        maxNumDialog.show();
    }

    /**
     * 取消选择某张照片的处理
     */
    private boolean deselectPhoto(ImageItem toDeleteItem) {
        // Despite its name, this flag ends true only when the item was in the list and got
        // removed.
        boolean isChooseOverMax = false;

        // Uses list equality here, while the check listener matches photos by name.
        if (BitmapUtils.selectedPhotos.contains(toDeleteItem)) {
            BitmapUtils.selectedPhotos.remove(toDeleteItem);
            String string = getFinishText(BitmapUtils.selectedPhotos.size());
            okButton.setText(string);
            isChooseOverMax = true;
        }

        return isChooseOverMax;
    }

    /**
     * For 4 selected photos this returns the finish text plus "(4/9)".
     */
    private String getFinishText(int selectedNumber) {
        String string = getResources().getString(R.string.finish);
        return string + "(" + selectedNumber + "/9)";
    }

    /**
     * 添加新的选择
     */
    private void bindCheckListener() {
        adapter.setItemCheckListener(new AlbumAdapter.ItemCheckListener() {
            @Override
            public void onItemChecked(ToggleButton button, int position, boolean checked, View view) {
                // 选择满了以后，不能再选择
                if ((BitmapUtils.selectedPhotos.size()) >= 9) {
                    button.setChecked(false);
                    view.setVisibility(View.GONE);
                    boolean isChooseOverMax = deselectPhoto(photos.get(position));
                    if (!isChooseOverMax) {
                        showMaxNumDialog();
                    }
                    // Returns before updateButtons; deselectPhoto has already rewritten the finish
                    // label when something was removed.
                    return;
                }

                // 之前没有选择，现在是图片选择
                // 并且已经选择的数量在没有大于最大数
                if (checked) {
                    // 选择某张照片，查看是否已经选择过，如果已经选择过则提示
                    // 这个方法需要遍历已选择的所有的照片
                    boolean findFlag = false;
                    // 找到这张照片，设置该照片为已选中状态，且放到已选列表
                    String imageName = photos.get(position).getName();
                    // Duplicates are detected by name, so a second photo with the same name as a
                    // selected one is refused with a toast.
                    for (ImageItem imageItem : BitmapUtils.selectedPhotos) {
                        if (imageItem.getName().equals(imageName)) {
                            findFlag = true;
                            break;
                        }
                    }
                    if (findFlag) {
                        DialogUtils.showToast(AlbumActivity.this, getString(R.string.picture_selected));
                        return;
                    } else {
                        // The overlay view marks the photo as selected in the grid.
                        view.setVisibility(View.VISIBLE);
                        BitmapUtils.selectedPhotos.add(photos.get(position));
                    }
                } else {
                    // 取消选择这张照片
                    boolean findFlag = false;
                    String imageName = photos.get(position).getName();

                    for (ImageItem imageItem : BitmapUtils.selectedPhotos) {
                        if (imageItem.getName().equals(imageName)) {
                            findFlag = true;
                            break;
                        }
                    }
                    if (findFlag) {
                        // Removes the first photo with a matching name and breaks right away, so
                        // the loop never continues over a list it has just changed.
                        for (ImageItem imageItem : BitmapUtils.selectedPhotos) {
                            if (imageItem.getName().equals(imageName)) {
                                BitmapUtils.selectedPhotos.remove(imageItem);
                                break;
                            }
                        }
                    }

                    // The overlay is hidden even when no photo with that name was selected.
                    view.setVisibility(View.GONE);
                }

                updateButtons();

            }

        });
    }

    /**
     * 更新按钮的状态
     */
    public void updateButtons() {

        String string = getFinishText(BitmapUtils.selectedPhotos.size());
        okButton.setText(string);
        // Both buttons are enabled only while at least one photo is selected; with none they are
        // disabled and greyed.
        if (BitmapUtils.selectedPhotos.size() > 0) {
            previewButton.setEnabled(true);
            okButton.setEnabled(true);
            okButton.setTextColor(0xFFFFFFFF);
            previewButton.setTextColor(0xFFFFFFFF);
        } else {
            previewButton.setEnabled(false);
            okButton.setEnabled(false);
            okButton.setTextColor(Color.parseColor("#E1E0DE"));
            previewButton.setTextColor(Color.parseColor("#E1E0DE"));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.preview:
                // Only opens the gallery while at least one photo is selected.
                if (BitmapUtils.selectedPhotos.size() > 0) {
                    Intent intent = new Intent(AlbumActivity.this,
                            GalleryActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ok_button:
                // The selection stays in the shared static list after closing.
                finish();
                break;
            default:
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_camera_album);

        initViews();

        loadAlbums();

        bindCheckListener();

        updateButtons();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Releases the helper obtained in loadAlbums.
        albumHelper.release();
    }

    protected void onResume() {
        super.onResume();
        updateButtons();
        // Redraws the grid so its checked states match the shared selection list.
        adapter.notifyDataSetChanged();
    }


}
