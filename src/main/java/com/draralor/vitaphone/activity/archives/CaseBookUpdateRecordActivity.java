/*
 * Lists the case uploads held in CaseUploader.pendingCases and lets the user retry or remove them.
 * loadTasks copies each pending entry into tasks, indexes the copies by their index in taskMap,
 * and registers with CaseUpdateNotifier. onCaseUpdated then copies id and state into the matching
 * row and drops the row once its upload succeeds. Tapping a row that is not uploading opens a
 * dialog to retry or delete it. The title's right text retries every row that is neither uploaded
 * nor uploading.
 */
package com.draralor.vitaphone.activity.archives;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.adapter.UploadRecordAdapter;
import com.draralor.vitaphone.activity.archives.sync.CaseUpdateNotifier;
import com.draralor.vitaphone.activity.archives.sync.CaseUpdateNotifier.CaseUpdateListener;
import com.draralor.vitaphone.activity.archives.sync.CaseUploader;
import com.draralor.vitaphone.activity.archives.sync.UpdateCaseBean;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.dialog.UploadPhotoDialog;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * 病历本更新记录
 */
public class CaseBookUpdateRecordActivity extends BaseTitleActivity implements AdapterView.OnItemClickListener, CaseUpdateListener {
    private ListView listView;
    private LinkedList<UpdateCaseBean> tasks;
    private UploadRecordAdapter adapter;
    /**
     * Finds a row by its upload index, so notifier reports, which carry their own bean, can reach
     * the row they concern.
     */
    private Map<Long, UpdateCaseBean> taskMap;
    private CaseUpdateNotifier taskManager;
    private String account;
    /**
     * The row last tapped; the dialog's buttons act on it.
     */
    private UpdateCaseBean selectedTask;

    private void initViews() {

        listView = (ListView) findViewById(R.id.lv_list_view);
        listView.setOnItemClickListener(this);
        tasks = new LinkedList<UpdateCaseBean>();
        taskMap = new HashMap<Long, UpdateCaseBean>();
    }

    @SuppressLint("ResourceAsColor")
    private void initTitleBar() {
        setTitleText("");
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonImage(R.drawable.ic_three_level_left_btn);
        setTitleBarBackground(R.drawable.three_level_title_bg);
        setRightText(R.string.all_start_update_case_book);
        setRightTextClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!tasks.isEmpty()) {
                    for (UpdateCaseBean task : tasks) {
                        int state = task.getState();
                        // 状态 0：上传成功，1：上传中
                        if (state != 0 && state != 1) {
                            // Each retried entry is removed from pendingCases before a new
                            // CaseUploader starts it, and its row is marked uploading here rather
                            // than waiting for a report.
                            long taskId = task.getIndex();
                            CaseUploader.pendingCases.remove(taskId);
                            CaseUploader uploader = new CaseUploader(CaseBookUpdateRecordActivity.this, task.getTag(), account);
                            uploader.uploadCase(task);
                            task.setState(1);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });


    }

    private void loadTasks() {
        taskManager = CaseUpdateNotifier.getInstance();
        // taskManager is set and the listener added before the empty check, so onDestroy can
        // remove it even when this returns early.
        taskManager.addListener(CaseBookUpdateRecordActivity.class.getSimpleName(), this);

        // The map is locked while its values are copied; each copy goes to the front, so rows
        // appear in the reverse of the map's iteration order.
        synchronized (CaseUploader.pendingCases) {
            if (CaseUploader.pendingCases.isEmpty()) {
                return;
            }
            Collection<UpdateCaseBean> list = CaseUploader.pendingCases.values();
            Iterator<UpdateCaseBean> iterator = list.iterator();
            while (iterator.hasNext()) {
                UpdateCaseBean task = iterator.next();
                // Rows hold copies, so setting a row's state does not alter the bean in
                // pendingCases.
                UpdateCaseBean item = new UpdateCaseBean();
                item.setFilePath(task.getFilePath());
                item.setId(task.getId());
                item.setState(task.getState());
                item.setIndex(task.getIndex());
                item.setTag(task.getTag());
                item.setTime(task.getTime());
                tasks.addFirst(item);
                Long index = item.getIndex();
                taskMap.put(index, item);
            }
        }

        // With no pending cases this is skipped and no adapter is set; the click and update paths
        // touch the adapter only once tasks or taskMap hold entries.
        adapter = new UploadRecordAdapter(this, tasks);
        listView.setAdapter(adapter);
    }

    private void showOperationDialog() {
        final UploadPhotoDialog dialog = new UploadPhotoDialog(this);
        dialog.setContentView(R.layout.dialog_case_update_record);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Tapping the dialog's outer parent view closes it.
        dialog.getContentLayout().findViewById(R.id.parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.parent) {
                    dialog.dismiss();
                }
            }
        });
        Button cancelOperation = (Button) dialog.findViewById(R.id.btn_cancel_opera);
        Button deletePic = (Button) dialog.findViewById(R.id.btn_delete_pic);
        Button reupdate = (Button) dialog.findViewById(R.id.btn_reupdate);
        cancelOperation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        reupdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                long taskId = selectedTask.getIndex();
                // The same retry as the title action, applied to the selected row only.
                CaseUploader.pendingCases.remove(taskId);
                CaseUploader uploader = new CaseUploader(CaseBookUpdateRecordActivity.this, selectedTask.getTag(), account);
                uploader.uploadCase(selectedTask);
                selectedTask.setState(1);
                adapter.notifyDataSetChanged();
            }
        });
        deletePic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                long taskId = selectedTask.getIndex();
                // The row is found through taskMap and removed from both structures; its
                // pendingCases entry goes too, so loadTasks won't list it again.
                UpdateCaseBean task = taskMap.get(taskId);
                taskMap.remove(taskId);
                tasks.remove(task);
                adapter.notifyDataSetChanged();
                CaseUploader.pendingCases.remove(taskId);
            }
        });
        dialog.show();
    }

    @Override
    public void onCaseUpdated(final UpdateCaseBean updated) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Reports for uploads with no row here find nothing and are ignored.
                Long index = updated.getIndex();
                UpdateCaseBean task = taskMap.get(index);
                if (task != null) {
                    task.setId(updated.getId());
                    task.setState(updated.getState());
                    // A finished upload leaves both tasks and taskMap; any other state stays
                    // listed with its new value.
                    if (updated.getState() == 0) {
                        taskMap.remove(index);
                        tasks.remove(task);
                    }
                    adapter.notifyDataSetChanged();
                }

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivty_casebook_update_record);
        initTitleBar();
        account = ((VitaPhoneApplication) getApplication()).getUserInfo().getAccount();
        initViews();
        loadTasks();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        taskManager.removeListener(CaseBookUpdateRecordActivity.class.getSimpleName());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedTask = tasks.get(position);
        // Rows still uploading, state 1, ignore taps.
        if (selectedTask.getState() != 1) {
            showOperationDialog();
        }
    }

}
