/*
 * Shows image cases of one kind, chosen by the "state" intent extra, as a paged list, and uploads
 * photos picked from the album as a new case. ImageCasePresenter reports back through the
 * CaseSelectListener methods. onCasesLoaded appends a page and advances the offset, and
 * onImageCaseUploaded puts the new case at the top. onRequestFailed and onLoadFinished close the
 * loading dialog. Album picks are sent through onActivityResult with request code 100 into
 * uploadImages. Paging uses loadedCount as the offset with pages of 10, and a short page sets
 * noMoreData so later load-more requests only stop the footer.
 */
package com.draralor.vitaphone.activity.archives;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.adapter.ArteryAdapter;
import com.draralor.vitaphone.activity.view.PullRecyclerView;
import com.draralor.vitaphone.activity.view.PullToRefreshView;
import com.draralor.vitaphone.activity.view.callback.CaseSelectListener;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.ImageCaseInfo;
import com.draralor.vitaphone.presenter.ImageCasePresenter;
import com.draralor.vitaphone.util.DialogUtils;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.widget.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * 动脉硬化检测
 */
public class ArteryCheckedActivity extends BaseTitleActivity implements
        PullToRefreshView.OnRefreshListener, CaseSelectListener<List<Object>> {

    private View rootView;
    private String account;
    private VitaPhoneApplication app;
    private PullRecyclerView recyclerView;
    private LinearLayout noUserLayout;
    private Button addButton;
    private ArteryAdapter adapter;
    /**
     * Shared with the adapter; every change here is followed by adapter.refresh.
     */
    private List<Object> items = new ArrayList<>();
    private ImageCasePresenter checkManager;
    /**
     * Picks the title (1, 2, 3 or 99) and is sent to the presenter for both page loads and
     * uploads.
     */
    private int state;

    /**
     * Offset of the next page: it is 20 after two pages have loaded.
     */
    private int loadedCount;
    private int pageSize = 10;
    private boolean noMoreData = false;

    /**
     * 上传Case图片
     * @param photos
     */
    private void uploadImages(List<String> photos) {
        // The loading dialog is closed in onImageCaseUploaded or in onRequestFailed.
        DialogUtils.showLoadingDialog(this,getString(R.string.update_ing));
        // Passing state files the upload under the case kind this screen shows.
        checkManager.uploadImages(photos,state);
    }

    @SuppressLint("ResourceAsColor")
    private void initTitle() {
        // Any state outside 1, 2, 3 and 99, including the 0 that getInt gives for a missing extra,
        // keeps the account name as the title.
        String title = account;
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.iv_close);
        setTitleBarBackgroundResource(R.color.main_background_color_grey);

        switch (state) {
            case 1:
                title = getResources().getString(R.string.xindian);
                break;
            case 2:
                title = getResources().getString(R.string.caichao_1);
                break;
            case 99:
                title = getResources().getString(R.string.qita_bingli);
                break;
            case 3:
                title = getResources().getString(R.string.dongmai_yinghua_1);
                break;
            default:
                break;
        }
        setTitleText(title);
        setTitleColor(R.color.text_color_10);
        hideTitleShadow();
        setRightButtonBackgroundResource(R.drawable.iv_add);
        setRightButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openAlbum();
            }
        });
    }

    private void openAlbum() {
        // The 100 here is the value onActivityResult compares requestCode with; keep them equal.
        // Album 2.0 hands its result to actions, which pass it on to onActivityResult.
        Album.image(this).multipleChoice().requestCode(100).selectCount(9)
                .widget(Widget.newDarkBuilder(this).toolBarColor(ContextCompat.getColor(this, R.color.green))
                        .statusBarColor(ContextCompat.getColor(this, R.color.green)).build())
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(int requestCode, ArrayList<AlbumFile> result) {
                        ArrayList<String> paths = new ArrayList<>();
                        for (AlbumFile file : result) {
                            paths.add(file.getPath());
                        }
                        // The picked paths are forwarded under KEY_INPUT_CHECKED_LIST, which is
                        // the key onActivityResult reads them from.
                        onActivityResult(requestCode, RESULT_OK, new Intent().putStringArrayListExtra(Album.KEY_INPUT_CHECKED_LIST, paths));
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(int requestCode, String result) {
                        // Cancel is forwarded with null data, so onActivityResult must not read
                        // data in the cancel branch.
                        onActivityResult(requestCode, RESULT_CANCELED, null);
                    }
                }).start();
    }

    private void initRecyclerView() {
        noUserLayout = (LinearLayout) findViewById(R.id.ll_no_user);
        addButton = (Button) findViewById(R.id.btn_add);
        adapter = new ArteryAdapter(this, this.items);
        recyclerView = (PullRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setOnRefreshListener(this);
        // Pull-down is off, so data is paged only through load-more at the bottom.
        recyclerView.setCanPullDown(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAlbum();
            }

        });
    }

    private void readIntentState() {
        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt returns 0 when the "state" extra is absent.
        state = bundle.getInt("state");
        checkManager = new ImageCasePresenter(this);
        // Runs before initTitle, which builds the title from state.
        loadPage();
    }

    private void loadPage() {
        // Asks the presenter for pageSize cases starting at offset loadedCount.
        checkManager.uploadImageCase(loadedCount,pageSize,state);
    }

    @Override
    public void onRefresh(PullToRefreshView view) {
    }

    @Override
    public void onImageCaseUploaded(ImageCaseInfo newListItem) {
        DialogUtils.dismissLoadingDialog();
        DialogUtils.showToast(this,"上传成功");

        // The new case goes to index 0, so it shows at the top of the list.
        this.items.add(0,newListItem);
        adapter.refresh();

    }

    @Override
    public void onCasesLoaded(List<Object> result) {
        // Results that arrive while the activity is finishing are dropped.
        if(!this.isFinishing()){
            // The first page is not a load-more, so there is no footer to stop while the offset is
            // 0.
            if(loadedCount != 0)
                recyclerView.finishLoadMore();

            // Advances by pageSize, not by the result size. A page of 7 still moves the offset
            // from 20 to 30, but it also sets noMoreData, which stops further loads.
            loadedCount += pageSize;
            this.items.addAll(result);
            // Fewer than 10 results marks the end: 7 of 10 shows the no-more-data footer.
            if (result.size() < pageSize){
                noMoreData = true;
                recyclerView.showNoMoreData();
            } else {
                noMoreData = false;
            }
            adapter.refresh();
        }

    }

    @Override
    public void onLoadMore(PullToRefreshView view) {
        // Once the end is reached, a load-more only stops the footer and sends no request.
        if(noMoreData){
            recyclerView.finishLoadMore();
        } else {
            loadPage();
        }
    }

    @Override
    public void onRequestFailed(int statusCode) {
        // Closes the dialog left open by uploadImages or by a page load.
        DialogUtils.dismissLoadingDialog();
        DialogUtils.showToast(this,getString(R.string.load_fail));
    }

    @Override
    public void onLoadStarted() {
        DialogUtils.showLoadingDialog(this,getString(R.string.public_wait));
    }

    @Override
    public void onLoadFinished() {
        DialogUtils.dismissLoadingDialog();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 matches the request code set in openAlbum.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                List<String> pathList = data.getStringArrayListExtra(Album.KEY_INPUT_CHECKED_LIST);
                uploadImages(pathList);

            } else if (resultCode == RESULT_CANCELED) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(getString(R.string.warm_suggest))
                        .setMessage(getString(R.string.canceled));
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = getLayoutInflater();
        rootView = inflater.inflate(R.layout.activity_artery_checked, null);
        setContentView(rootView);
        app = (VitaPhoneApplication) getApplication();
        account = app.getUserInfo().getAccount();
        readIntentState();
        initTitle();
        initRecyclerView();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Detaches the presenter created in readIntentState.
        checkManager.detach();

    }
}
