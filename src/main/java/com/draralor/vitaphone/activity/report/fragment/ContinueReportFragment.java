/*
 * Lists the continuous reports of the friend passed in the intent, or of the signed-in user, and
 * opens the detail items of a tapped report. Requests go through UploadRequest with this fragment
 * as the callback, and onResponse tells the two kinds of reply apart by invokId. A tap shows a
 * loading dialog, stores the report's data source and requests its items. The item reply dismisses
 * the dialog and starts ContinueItemActivity with the stored data source and the parsed list.
 */
package com.draralor.vitaphone.activity.report.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.report.ContinueItemActivity;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.ResponseMessages;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.base.BaseFragment;
import com.draralor.vitaphone.bean.ContinueItemBean;
import com.draralor.vitaphone.bean.ContinueListAdapter;
import com.draralor.vitaphone.bean.ContinueReportBean;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.draralor.vitaphone.util.BeanListParser;
import com.draralor.vitaphone.util.DialogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ContinueReportFragment extends BaseFragment implements AdapterView.OnItemClickListener, ResponseCallback {

    static final String TAG = ContinueReportFragment.class.getSimpleName();
    private ListView listView;
    private ContinueListAdapter adapter;
    private List<ContinueReportBean> reports;
    private long pid;
    private UploadRequest presenter;
    private VitaPhoneApplication app;
    /**
     * Data source of the last tapped report, held between the click and the asynchronous item
     * reply that passes it on to ContinueItemActivity.
     */
    private int dataSource;

    private void initData() {
        presenter = new UploadRequest(this);
        app = (VitaPhoneApplication) getActivity().getApplication();
        FriendsInfoBean business = (FriendsInfoBean) getActivity().getIntent().getSerializableExtra("data");
        if (business != null) {
            pid = business.getPid();
        } else {
            pid = app.getUserInfo().getPid();
        }
        // The list request is sent once, from onCreate, and its reply fills reports.
        presenter.getContinueReport(pid, 0, 0);
    }

    private void initViews() {
        listView = (ListView) findContentView(R.id.lv_data);
        reports = new ArrayList<>();
        adapter = new ContinueListAdapter(getActivity(), reports);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.fragment_dynamic_report);
        initViews();
        initData();
    }

    /**
     * The cast requires the parser's list to be Serializable at runtime, or a ClassCastException
     * is thrown; the activity receives the list under "LIST" and the data source under "DATA".
     */
    private void startItemActivity(List<ContinueItemBean> list) {
        Intent intent = new Intent(getActivity(), ContinueItemActivity.class);
        intent.putExtra("DATA", dataSource);
        intent.putExtra("LIST", (Serializable) list);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContinueReportBean bean = reports.get(position);
        if (bean != null) {
            DialogUtils.showLoadingDialog(getActivity(), VitaPhoneApplication.getInstance().getString(R.string.public_wait));
            dataSource = bean.getData_source();
            presenter.getContinueItemReport(bean.getId());
        }
    }

    @Override
    public void onResponse(int status, Object data, int invokId, int paraInt) {
        // Any invokId other than get_continue_report is treated as the item reply, so the loading
        // dialog is dismissed there on both success and failure; a failed report-list request
        // leaves the list unchanged and shows no message.
        if(invokId == R.string.get_continue_report){
            if(status == 0){
                JSONArray jsonList = (JSONArray) data;
                List<ContinueReportBean> list = BeanListParser.parseContinueReports(jsonList.toString());
                // The parsed list replaces the old contents in place, because the adapter holds
                // this same list object.
                reports.clear();
                reports.addAll(list);
                adapter.notifyDataSetChanged();
            }
        }else{
            DialogUtils.dismissLoadingDialog();
            if(status == 0){
                JSONArray jsonList = (JSONArray) data;
                List<ContinueItemBean> list = BeanListParser.parseContinueItems(jsonList.toString());
                startItemActivity(list);
            }else{
                String message = ResponseMessages.getErrorMessage(status, data);
                DialogUtils.showToast(VitaPhoneApplication.getInstance(), message);
            }
        }
    }
}
