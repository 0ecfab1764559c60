/*
 * Edits seven lab values inside HealthFileNewActivity and drives that activity's save button by
 * comparing the fields with baseline values. Once the activity exists it binds the fields and asks
 * UploadRequest for stored values by pid. onResponse parses the reply into a FuzhuTable, and
 * fillFields copies each value into its field and a baseline string. Every edit passes through
 * DecimalTextWatcher, which limits the digits and, after loading, calls updateSaveState. save
 * writes the parsed values into the activity's table and makes them the new baseline, and an
 * upload reply stores the returned haid.
 */
package com.draralor.vitaphone.activity.archives.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.archives.HealthFileNewActivity;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.base.BaseFragment;
import com.draralor.vitaphone.bean.FuzhuTable;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.JsonUtils;
import com.bravitec.app.support.Logger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONObject;

/**
 * @ClassName: FuZhuJianChaFragment
 * @Description: 辅助检查
 */

public class FuZhuJianChaFragment extends BaseFragment implements Handler.Callback, View.OnClickListener,
        AdapterView.OnItemClickListener, ResponseCallback, PullToRefreshBase.OnRefreshListener2 {
    private static final String TAG = FuZhuJianChaFragment.class.getSimpleName();
    /**
     * Id returned by a successful upload reply; it is also stored on the user info.
     */
    private long haid;
    private String account;
    private VitaPhoneApplication app;
    private InputMethodManager inputMethodManager;
    private EditText xjgEdit;//血肌酐
    private EditText nsEdit;//尿酸
    private EditText nsdEdit;//尿素氮
    private EditText xqjEdit;//血清钾
    private EditText xqnEdit;//血清钠
    private EditText xqlEdit;//血清氯
    private EditText xqgEdit;//血清钙

    /**
     * Baselines for the seven fields, held as strings. updateSaveState compares against them,
     * fillFields sets them from the server and save sets them from the fields.
     */
    private String xjgValue;//血肌酐
    private String nsValue;//尿酸
    private String nsdValue;//尿素氮
    private String xqjValue;//血清钾
    private String xqnValue;//血清钠
    private String xqlValue;//血清氯
    private String xqgValue;//血清钙


    /**
     * 标记，第一次进来时设置成true，之后为false
     */
    private boolean initialized = true;
    /**
     * Set by each successful fetch. Later fetches refill the fields from the newest
     * table.
     */
    private FuzhuTable serverTable;
    /**
     * The table returned by the activity's getFuzhuTable, filled in by save.
     */
    private FuzhuTable localTable;
    private HealthFileNewActivity healthActivity;
    private UploadRequest presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.view_fuzhujiancha);
        app = (VitaPhoneApplication) getActivity().getApplication();
        account = app.getUserInfo().getAccount();
        presenter = new UploadRequest(this);
        // The host must be a HealthFileNewActivity, or this cast fails.
        healthActivity = (HealthFileNewActivity) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
        // serverTable outlives a recreated view, so previously loaded values show again at once,
        // before the new fetch returns.
        if (serverTable != null) {
            fillFields();
        }
        // The reply comes back through onResponse with the fuzhu_check tag.
        presenter.fuzhuCheck(app.getUserInfo().getPid() + "");
    }

    /**
     * Views are looked up through the activity, so the layout must already be attached, which is
     * why this runs from onActivityCreated.
     */
    private void bindViews() {

        //各种项目的item
        getActivity().findViewById(R.id.rl_xuejigan).setOnClickListener(this);
        getActivity().findViewById(R.id.rl_niaosuan).setOnClickListener(this);
        getActivity().findViewById(R.id.rl_niaosudan).setOnClickListener(this);
        getActivity().findViewById(R.id.rl_xueqingjia).setOnClickListener(this);
        getActivity().findViewById(R.id.rl_xueqingna).setOnClickListener(this);
        getActivity().findViewById(R.id.rl_xueqinglv).setOnClickListener(this);
        getActivity().findViewById(R.id.rl_xueqinggai).setOnClickListener(this);

        //各种项目的EditText
        xjgEdit = (EditText) getActivity().findViewById(R.id.et_xuejigan);
        nsEdit = (EditText) getActivity().findViewById(R.id.et_niaosuan);
        nsdEdit = (EditText) getActivity().findViewById(R.id.et_niaosudan);
        xqjEdit = (EditText) getActivity().findViewById(R.id.et_xueqingjia);
        xqnEdit = (EditText) getActivity().findViewById(R.id.et_xueqingna);
        xqlEdit = (EditText) getActivity().findViewById(R.id.et_xueqinglv);
        xqgEdit = (EditText) getActivity().findViewById(R.id.et_xueqinggai);

        // Each field gets its own watcher because the watcher trims the text and moves the cursor
        // of that one field.
        xjgEdit.addTextChangedListener(new DecimalTextWatcher(xjgEdit));
        nsEdit.addTextChangedListener(new DecimalTextWatcher(nsEdit));
        nsdEdit.addTextChangedListener(new DecimalTextWatcher(nsdEdit));
        xqjEdit.addTextChangedListener(new DecimalTextWatcher(xqjEdit));
        xqnEdit.addTextChangedListener(new DecimalTextWatcher(xqnEdit));
        xqlEdit.addTextChangedListener(new DecimalTextWatcher(xqlEdit));
        xqgEdit.addTextChangedListener(new DecimalTextWatcher(xqgEdit));
    }

    /**
     * Nothing is filled once the activity is finishing. Showing a value fires the watchers, but on
     * the first load initialized is still true, so they skip updateSaveState; the flag is cleared
     * only after every field is filled.
     */
    private void fillFields() {
        if (healthActivity.isFinishing()) return;
        if (serverTable != null) {
            showValue(xjgEdit, serverTable.getXjg());
            xjgValue = serverTable.getXjg();
            showValue(nsEdit, serverTable.getNs());
            nsValue = serverTable.getNs();
            showValue(nsdEdit, serverTable.getNsd());
            nsdValue = serverTable.getNsd();
            showValue(xqjEdit, serverTable.getXqj());
            xqjValue = serverTable.getXqj();
            showValue(xqnEdit, serverTable.getXqn());
            xqnValue = serverTable.getXqn();
            showValue(xqlEdit, serverTable.getXql());
            xqlValue = serverTable.getXql();
            showValue(xqgEdit, serverTable.getXqg());
            xqgValue = serverTable.getXqg();
        }

        // Freshly loaded values count as unchanged, so the save button is hidden.
        healthActivity.hideRightButton();
        initialized = false;
    }

    /**
     * Rewrites each field in its parsed form: "5" becomes "5.0", while "0" or an empty field
     * becomes blank.
     */
    private void normalizeInputs() {
        showValue(xjgEdit, readFloat(xjgEdit) + "");
        showValue(nsEdit, readFloat(nsEdit) + "");
        showValue(nsdEdit, readFloat(nsdEdit) + "");
        showValue(xqjEdit, readFloat(xqjEdit) + "");
        showValue(xqnEdit, readFloat(xqnEdit) + "");
        showValue(xqlEdit, readFloat(xqlEdit) + "");
        showValue(xqgEdit, readFloat(xqgEdit) + "");
    }

    /**
     * Without a server table, any edit counts as a change. Otherwise each field is parsed and
     * compared as a float with its baseline, so "12" and "12.0" match.
     */
    private void updateSaveState() {
        if (healthActivity.isFinishing()) return;
        if (serverTable == null) {
            healthActivity.setFzjcChanged(true);
            healthActivity.showRightButton();
            return;
        }
        if (isSameValue(readFloat(xjgEdit)+"", xjgValue) && isSameValue(readFloat(nsEdit)+"", nsValue) && isSameValue(readFloat(nsdEdit)+"", nsdValue)
                && isSameValue(readFloat(xqjEdit)+"", xqjValue) && isSameValue(readFloat(xqnEdit)+"", xqnValue) && isSameValue(readFloat(xqlEdit)+"", xqlValue)
                && isSameValue(readFloat(xqgEdit)+"", xqgValue)) {
            //数据没有改变
            healthActivity.setFzjcChanged(false);
            // The button is hidden only when the activity also reports no unsaved change in its
            // other sections.
            if (!healthActivity.isGeneralChanged() && !healthActivity.isXgjbsChanged() && !healthActivity.isJzsChanged()) {
                healthActivity.hideRightButton();
            }
        } else {
            //数据改变
            healthActivity.setFzjcChanged(true);
            healthActivity.showRightButton();
        }
    }

    /**
     * Empty text and a lone "." read as 0 because Float.parseFloat would throw on them; "12."
     * reads as 12.0.
     */
    private float readFloat(EditText et) {
        return !TextUtils.isEmpty(et.getText().toString()) && !".".equals(et.getText().toString())? Float.parseFloat(et.getText().toString()) : 0;
    }

    private void showValue(EditText et, String s) {
        // Zero and empty values show as a blank field, and values above 99999.99 are clamped to
        // that text. In every other case the cursor moves to the end of the new text.
        if ("0.0".equals(s) || TextUtils.isEmpty(s) || "0".equals(s)) {
            et.setText("");
        } else {
            if (Float.parseFloat(s) > 99999.99) {
                et.setText("99999.99");
            } else {
                et.setText(s);
                et.setSelection(s.length());
            }
        }
    }

    private boolean isSameValue(String str1, String str2) {
        // An empty baseline counts as 0, so a blank field matches a value that was never set.
        return Float.parseFloat(str1) == (TextUtils.isEmpty(str2) ? 0 : Float.parseFloat(str2));
    }

    /**
     * Does not upload anything itself. It copies the parsed values into the activity's table,
     * stamps pid, haid and the current time, and makes the values the baseline so the fields now
     * count as unchanged.
     */
    public void save() {
        if (healthActivity.isFinishing()) return;
        localTable = healthActivity.getFuzhuTable();
        localTable.setPid(app.getUserInfo().getPid());
        localTable.setTs(System.currentTimeMillis());
        localTable.setHaid(app.getUserInfo().getHaid());
        xjgValue = readFloat(xjgEdit) + "";
        localTable.setXjg(xjgValue + "");
        nsValue = readFloat(nsEdit) + "";
        localTable.setNs(nsValue + "");
        nsdValue = readFloat(nsdEdit) + "";
        localTable.setNsd(nsdValue + "");
        xqjValue = readFloat(xqjEdit) + "";
        localTable.setXqj(xqjValue + "");
        xqnValue = readFloat(xqnEdit) + "";
        localTable.setXqn(xqnValue + "");
        xqlValue = readFloat(xqlEdit) + "";
        localTable.setXql(xqlValue + "");
        xqgValue = readFloat(xqgEdit) + "";
        localTable.setXqg(xqgValue + "");
        // Normalizing after the baselines are set keeps the displayed text equal to what was
        // stored, so "7" shows as "7.0".
        normalizeInputs();
        healthActivity.refreshRelatedDiseaseFragment();
    }


    /**
     * Pull-to-refresh is accepted but does nothing here.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    /**
     * Returns false, so no message is treated as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onResponse(int statusCode, Object response, int responseTag, int requestTag) {
        if (responseTag == R.string.fuzhu_check) {
            if (statusCode == 0) {
                // Only replies with requestTag 1 are applied; any other successful reply with this
                // tag changes nothing.
                if (requestTag == 1) {
                    // response.equals(null) also catches org.json's JSONObject.NULL, whose equals
                    // reports true for null. An account with no stored values just ends the
                    // loading state.
                    if (response == null || response.equals(null)) {
                        Logger.debug(TAG, "新注册的用户 - - from FuZhuJianChaFragment");
                        initialized = false;
                        return;
                    }
                    FuzhuTable table = FuzhuTable.getTableFromJson((JSONObject) response);
                    // The table is tagged with the current account before it becomes the baseline
                    // source.
                    table.setAccount(account);
                    serverTable = table;
                    fillFields();
                }
            } else {
                // A failed query leaves nothing to fill, so edits are tracked from the empty fields.
                initialized = false;
            }
        } else if (responseTag == R.string.upload_fuzhu_check_put) {
            DialogUtils.dismissLoadingDialog();
            if (statusCode == 0) {
                // The server's haid is copied to the user info, and save later stamps it onto the
                // table.
                haid = JsonUtils.getLong((JSONObject) response, "haid");
                app.getUserInfo().setHaid(haid);
                if (!healthActivity.isFinishing()) DialogUtils.showToast(getActivity(), getString(R.string.save_success));
                healthActivity.hideRightButton();

            } else {
                if (!healthActivity.isFinishing()) DialogUtils.showToast(getActivity(), getString(R.string.modify_history_fail));
                Logger.debug(TAG, "修改辅助检查资料失败");
                // The save button comes back so the user can retry.
                healthActivity.showRightButton();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping a row focuses its field and asks the input method to show the keyboard for it.
        switch (v.getId()) {
            case R.id.rl_xuejigan://血肌酐
                xjgEdit.requestFocus();
                inputMethodManager = (InputMethodManager) xjgEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(xjgEdit, 0);
                break;
            case R.id.rl_niaosuan://尿酸
                nsEdit.requestFocus();
                inputMethodManager = (InputMethodManager) nsEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(nsEdit, 0);
                break;
            case R.id.rl_niaosudan://尿素氮
                nsdEdit.requestFocus();
                inputMethodManager = (InputMethodManager) nsdEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(nsdEdit, 0);
                break;
            case R.id.rl_xueqingjia://血清钾
                xqjEdit.requestFocus();
                inputMethodManager = (InputMethodManager) xqjEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(xqjEdit, 0);
                break;
            case R.id.rl_xueqingna://血清钠
                xqnEdit.requestFocus();
                inputMethodManager = (InputMethodManager) xqnEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(xqnEdit, 0);
                break;
            case R.id.rl_xueqinglv://血清氯
                xqlEdit.requestFocus();
                inputMethodManager = (InputMethodManager) xqlEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(xqlEdit, 0);
                break;
            case R.id.rl_xueqinggai://血清钙
                xqgEdit.requestFocus();
                inputMethodManager = (InputMethodManager) xqgEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(xqgEdit, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Allows at most getDefaultTabIndex() digits after the dot, or five characters when there is
     * no dot, and then rechecks the save state.
     */
    class DecimalTextWatcher implements android.text.TextWatcher {
        EditText editText;

        public DecimalTextWatcher(EditText editText) {
            super();
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int selectionStart = editText.getSelectionStart();
            int selectionEnd = editText.getSelectionEnd();

            // remainingFraction counts the dot plus the digits after it. With a limit of 2,
            // "12.345" gives 4 and the delete cuts it to "12.34"; "12.34" gives 3 and deletes an
            // empty range.
            if (s.toString().contains(".")) {
                int dotPosition = s.toString().indexOf(".");
                int remainingFraction = (s.toString().length() - dotPosition);
                if (remainingFraction > healthActivity.getDefaultTabIndex()) {
                    s.delete(dotPosition + healthActivity.getDefaultTabIndex() + 1, dotPosition + remainingFraction);
                }

            } else if (s.toString().length() > 5) {
                s.delete(selectionStart - 1, selectionEnd);
                selectionStart--;
                // setText and the deletes above re-enter this watcher, which then finds nothing
                // more to trim.
                editText.setText(s);
                if (selectionStart > 5) {
                    editText.setSelection(5);
                }
                editText.setSelection(selectionStart);

            }

            // While the first load is pending, text set by filling the fields does not count as a
            // user change.
            if (!initialized) {
                updateSaveState();
            }

        }

    }
}
