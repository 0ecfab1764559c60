/*
 * Lists the dynamic reports of the friend passed in the intent, or of the signed-in user, and
 * opens a tapped one either as a detail table or as a downloaded PDF. A tap first requests storage
 * write permission through AndPermission, then openReport picks the path from the report's status
 * and born values. Detail replies arrive in onResponse and reach DynamicDetailListActivity through
 * the static DynamicDataHolder. PDF downloads finish in onResult, which checks the file's MD5
 * against the md5 field stored by openReport before opening it. The md5, isDownloaded and
 * isPdfReady fields carry state from the tap to these callbacks.
 */
package com.draralor.vitaphone.activity.report.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.measure.DynamicDetailListActivity;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.base.BaseFragment;
import com.draralor.vitaphone.bean.DynamicDetailDateTable;
import com.draralor.vitaphone.bean.DynamicListAdapter;
import com.draralor.vitaphone.bean.DynamicReportBean;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.draralor.vitaphone.download.FileDownloader;
import com.draralor.vitaphone.measure.DynamicDataHolder;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.NetworkUtils;
import com.draralor.vitaphone.pdf.PdfOpener;
import com.draralor.vitaphone.permission.PermissionSettings;
import com.bravitec.app.config.UrlUtils;
import com.bravitec.app.support.crypto.Digests;
import com.bravitec.app.support.crypto.HexCodec;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DynamicReportFragment extends BaseFragment implements AdapterView.OnItemClickListener, ResponseCallback, FileDownloader.DownloadListener {

    static final String TAG = DynamicReportFragment.class.getSimpleName();
    private ListView listView;
    private DynamicListAdapter adapter;
    private List<DynamicReportBean> reports;
    private long pid;
    private UploadRequest presenter;
    private VitaPhoneApplication app;
    /**
     * Expected MD5 of the PDF being fetched; openReport sets it before a download and onResult
     * compares against it.
     */
    private String md5;
    private final int pageSize = 10;
    /**
     * Set in openReport and passed to DynamicDataHolder with the detail list: both are false when
     * status is not 1, and both are true when status is 1 with born 0.
     */
    private boolean isDownloaded, isPdfReady;

    private void initData() {
        presenter = new UploadRequest(this);
        app = (VitaPhoneApplication) getActivity().getApplication();
        FriendsInfoBean business = (FriendsInfoBean) getActivity().getIntent().getSerializableExtra("data");
        if (business != null) {
            pid = business.getPid();
        } else {
            pid = app.getUserInfo().getPid();
        }
        // Sent once from onCreate; its reply replaces reports.
        presenter.downloadDynamicData(pid, 0, 5000);
    }

    private void initViews() {
        listView = (ListView) findContentView(R.id.lv_data);
        reports = new ArrayList<>();
        adapter = new DynamicListAdapter(getActivity(), reports);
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
     * With no network, only a toast is shown and no loading dialog opens; otherwise the dialog
     * stays until onResult dismisses it.
     */
    private void downloadPdf(String url, String filePath) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            DialogUtils.showLoadingDialog(getActivity(), getString(R.string.downloading_report_please_wait));
            FileDownloader.download(url, filePath, this);
        } else {
            DialogUtils.showToast(getActivity(), getString(R.string.net_error));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // openReport runs only after the permission is granted; on denial, the settings dialog
        // appears only if the denial is permanent, and otherwise nothing happens.
        AndPermission.with(this).permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> list) {
                        if (AndPermission.hasAlwaysDeniedPermission(DynamicReportFragment.this, list)) {
                            new PermissionSettings(DynamicReportFragment.this.getActivity()).showPermissionDialog(list, false);
                        }
                    }
                }).onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> list) {
                        openReport(position);
                    }
                }).start();
    }

    private void openReport(int position) {
        DynamicReportBean bean = reports.get(position);
        if (bean != null) {
            // A status other than 1, and status 1 with born 0, both request the detail table; only
            // status 1 with a non-zero born takes the PDF path.
            if (bean.getStatus() != 1) {
                isDownloaded = false;
                isPdfReady = false;
                DialogUtils.showLoadingDialog(getActivity(), getString(R.string.public_wait));
                presenter.downloadDynamicDetail(pid, bean.getDynId());
            } else {
                isDownloaded = true;
                isPdfReady = true;
                if (bean.getBorn() == 0) {
                    DialogUtils.showLoadingDialog(getActivity(), getString(R.string.public_wait));
                    presenter.downloadDynamicDetail(pid, bean.getDynId());
                } else {
                    md5 = bean.getMd5();
                    // The cache path is the download folder plus pid and born, so pid 42 with born
                    // 7 gives the prefix plus "42/7.pdf", one cached file per born value for each
                    // person.
                    String file = getString(R.string.path_download_pdf) + pid + "/" + bean.getBorn() + ".pdf";
                    File fileHandler = new File(file);
                    // A cached PDF is only opened when its MD5 matches the report's
                    if (fileHandler.exists()) {
                        String dynStr = "";
                        try {
                            // Any failure while hashing deletes the cached file and starts a new
                            // download.
                            byte[] pdfData = Digests.digestFile(fileHandler, "MD5");
                            dynStr = HexCodec.toHex(pdfData);
                        } catch (Exception e) {
                            fileHandler.delete();
                            downloadPdf(UrlUtils.getBaseUrl() + getString(R.string.download_dynamic_pdf, "" + pid, bean.getDynId() + "", "" + bean.getPdfid()), file);
                        }
                        if (TextUtils.equals(dynStr, bean.getMd5())) {
                            new PdfOpener().openPdf(getActivity(), fileHandler);
                        } else {
                            // A cached file whose hash does not match is deleted and fetched again
                            // into the same path, with md5 set for the check in onResult.
                            fileHandler.delete();
                            String url = UrlUtils.getBaseUrl() + getString(R.string.download_dynamic_pdf, "" + pid, bean.getDynId() + "", "" + bean.getPdfid());
                            md5 = bean.getMd5();
                            downloadPdf(url, file);
                        }
                    } else {
                        // With no cached file, the PDF is downloaded to that path, and it opens
                        // only after onResult checks it.
                        String url = UrlUtils.getBaseUrl() + getString(R.string.download_dynamic_pdf, "" + pid, bean.getDynId() + "", "" + bean.getPdfid());
                        md5 = bean.getMd5();
                        downloadPdf(url, file);
                    }
                }
            }
        }
    }

    @Override
    public void onResponse(int status, Object data, int invokId, int paraInt) {
        // The report-list reply replaces reports in place; a failed reply leaves the list as it
        // was.
        if (invokId == R.string.download_dynamic_data) {
            if (status == 0) {
                JSONArray jsonList = (JSONArray) data;
                List<DynamicReportBean> list = DynamicReportBean.createReport(jsonList);
                reports.clear();
                for (DynamicReportBean bean : list) {
                    reports.add(bean);
                }
                adapter.notifyDataSetChanged();
            }
        } else if (invokId == R.string.download_dynamic_detail) {
            DialogUtils.dismissLoadingDialog();
            if (status == 0) {
                JSONArray jsonList = (JSONArray) data;
                // At least one row is needed before the holder is filled and the activity started;
                // the intent carries no extras, so the list reaches the activity only through
                // DynamicDataHolder.
                List<DynamicDetailDateTable> list = DynamicDetailDateTable.createReport(jsonList);
                if (list != null && list.size() >= 1) {
                    DynamicDataHolder.setReady(isDownloaded);
                    DynamicDataHolder.setPaused(isPdfReady);
                    DynamicDataHolder.setDataList(list);
                    Intent intent = new Intent(getActivity(), DynamicDetailListActivity.class);
                    startActivity(intent);
                } else {
                    DialogUtils.showToast(getActivity(), getString(R.string.measure_is_not_data));
                }
            } else {
                DialogUtils.showToast(getActivity(), getString(R.string.failed_to_download_PDF_Report));
            }
        }
    }

    @Override
    public void onResult(boolean success, String url, String path) {
        // The dialog opened by downloadPdf is dismissed first. The file opens only if it exists
        // and its MD5 hex string equals md5; a hashing failure or a mismatch deletes it and shows
        // the failure toast, and a successful download whose file is missing shows nothing.
        DialogUtils.dismissLoadingDialog();
        if (success) {
            File fileHandler = new File(path);
            if (fileHandler.exists()) {
                String dynStr = "";
                try {
                    byte[] pdfData = Digests.digestFile(fileHandler, "MD5");
                    dynStr = HexCodec.toHex(pdfData);
                } catch (Exception e) {
                    fileHandler.delete();
                    DialogUtils.showToast(getActivity(), getString(R.string.failed_to_download_PDF_Report));
                }
                if (TextUtils.equals(dynStr, md5)) {
                    new PdfOpener().openPdf(getActivity(), fileHandler);
                } else {
                    fileHandler.delete();
                    DialogUtils.showToast(getActivity(), getString(R.string.failed_to_download_PDF_Report));
                }
            }
        } else {
            DialogUtils.showToast(getActivity(), getString(R.string.failed_to_download_PDF_Report));
        }
    }
}
