/*
 * Edits and saves a form with answers per condition section (yes, no or unknown, a drug-use answer
 * and a duration in years and months), two integer readings capped at 255, four lab values with
 * unit choices, smoking and drinking choices and a list of drugs with doses. The data comes as two
 * records through UploadRequest. onCreate asks for the first; onResponse loads it with
 * loadSavedData and asks for the second, which showFuzhuData loads before it clears the loading
 * flag. Listeners keep a current value for each field, and checkForChanges compares all of them
 * with baseline fields to set the host activity's changed flag and right button. Saving runs
 * saveHistory and then, once that upload succeeds, saveFuzhuData, with each result reported back
 * through onResponse.
 */
package com.draralor.vitaphone.activity.archives.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.archives.HealthFileNewActivity;
import com.draralor.vitaphone.activity.user.AddDrugActivity;
import com.draralor.vitaphone.activity.view.MyListView;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.base.BaseFragment;
import com.draralor.vitaphone.bean.AddDrugsBean;
import com.draralor.vitaphone.bean.FuzhuTable;
import com.draralor.vitaphone.bean.XiangGuanJiBingShiTable;
import com.draralor.vitaphone.measure.SoftKeyboardHelper;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.JsonUtils;
import com.draralor.vitaphone.views.MyEditText;
import com.bravitec.app.support.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 说明： 相关疾病史
 */
public class XiangGuanJiBingShiFragment extends BaseFragment implements Handler.Callback, TextWatcher,
        View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener,
        ResponseCallback, com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2 {
    /**
     * Log tag that onResponse passes to Logger.
     */
    static final String TAG = XiangGuanJiBingShiFragment.class.getSimpleName();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.view_xiangguanjibingshi);
        app = (VitaPhoneApplication) getActivity().getApplication();
        account = app.getUserInfo().getAccount();
        // UploadRequest gets this fragment as its ResponseCallback, so every reply to a request
        // made through presenter lands in onResponse, tagged with the request's string id.
        presenter = new UploadRequest(this);
        healthFileActivity = (HealthFileNewActivity) getActivity();
        // The pid goes out as text, made by joining it with an empty string.
        presenter.checkRelatedDisease1(app.getUserInfo().getPid() + "");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // drugList is created here and set to null in onDestroy(). The adapters and the save and compare
        // code all read it.
        drugList = new ArrayList<AddDrugsBean>();
        // initViews builds the medicine adapter, whose getCount reads drugList.size(), so the list
        // is created first.
        initViews();
    }

    /**
     * Looks up every control through the activity's view tree, a few through findContentView, and
     * wires the listeners. Disease, drug and unit radio groups all report to onCheckedChanged, the
     * rl_ rows report to onClick, and each edit gets one of three text watchers. Nothing here
     * reads saved data; the values arrive later from loadSavedData and showFuzhuData, which set
     * the controls that these listeners watch.
     */
    private void initViews() {
        smokeListView = (MyListView) getActivity().findViewById(R.id.lv_smoke);
        // The smoke rows come from the past_history_smoke_choices array. The row at position p
        // stands for smokeStatus p + 1, and the adapter wires its own row clicks instead of using
        // onItemClick.
        smokeAdapter = new SmokeChoiceAdapter(getActivity().getResources().getStringArray(R.array.past_history_smoke_choices));
        smokeListView.setAdapter(smokeAdapter);

        // These seven fixed layouts drive alcoholStatus. The listener for index i sets it to i +
        // 1, so ll_choice1 gives 1 and ll_choice7 gives 7; only index 5 opens alcoholExtraEdit.
        smokeChoiceLayouts = new LinearLayout[7];
        smokeChoiceLayouts[0] = (LinearLayout) getActivity().findViewById(R.id.ll_choice1);
        smokeChoiceLayouts[1] = (LinearLayout) getActivity().findViewById(R.id.ll_choice2);
        smokeChoiceLayouts[2] = (LinearLayout) getActivity().findViewById(R.id.ll_choice3);
        smokeChoiceLayouts[3] = (LinearLayout) getActivity().findViewById(R.id.ll_choice4);
        smokeChoiceLayouts[4] = (LinearLayout) getActivity().findViewById(R.id.ll_choice5);
        smokeChoiceLayouts[5] = (LinearLayout) getActivity().findViewById(R.id.ll_choice6);
        smokeChoiceLayouts[6] = (LinearLayout) getActivity().findViewById(R.id.ll_choice7);
        for (int i = 0; i < smokeChoiceLayouts.length; i++) {
            smokeChoiceLayouts[i].setOnClickListener(new AlcoholChoiceListener(i));
        }
        // This layout and its edit belong to the choice at index 5, and AlcoholChoiceListener
        // shows them only while that choice is picked.
        alcoholExtraLayout = (LinearLayout) findContentView(R.id.ll_quit_drink);
        alcoholExtraEdit = (EditText) findContentView(R.id.et_quit_drink);

        gaoxueyaGroup = (RadioGroup) getActivity().findViewById(R.id.rg_gaoxueya);
        xuezhiyichangGroup = (RadioGroup) getActivity().findViewById(R.id.rg_xuezhiyichang);
        tangniaobingGroup = (RadioGroup) getActivity().findViewById(R.id.rg_tangniaobing);
        naozuzhongGroup = (RadioGroup) getActivity().findViewById(R.id.rg_naozuzhong);
        zhouweidongmaiGroup = (RadioGroup) getActivity().findViewById(R.id.rg_zhouweidongmaiyinghua);
        guanxinbingGroup = (RadioGroup) getActivity().findViewById(R.id.rg_guanxinbing);
        otherGroup = (RadioGroup) getActivity().findViewById(R.id.rg_other);
        gaoxueyaDrugGroup = (RadioGroup) getActivity().findViewById(R.id.rg_gaoxueya_yongyao);
        xuezhiyichangDrugGroup = (RadioGroup) getActivity().findViewById(R.id.rg_xuezhiyichang_yongyao);
        tangniaobingDrugGroup = (RadioGroup) getActivity().findViewById(R.id.rg_tangniaobing_yongyao);
        naozuzhongDrugGroup = (RadioGroup) getActivity().findViewById(R.id.rg_naozuzhong_yongyao);
        zhouweidongmaiDrugGroup = (RadioGroup) getActivity().findViewById(R.id.rg_zhouweidongmaiyinghua_yongyao);
        guanxinbingDrugGroup = (RadioGroup) getActivity().findViewById(R.id.rg_guanxinbing_yongyao);
        otherDrugGroup = (RadioGroup) getActivity().findViewById(R.id.rg_other_yongyao);
        totalCholesterolUnitGroup = (RadioGroup) getActivity().findViewById(R.id.rg_muqianzong_danwei);
        lowDensityUnitGroup = (RadioGroup) getActivity().findViewById(R.id.rg_dimidu_danwei);
        highDensityUnitGroup = (RadioGroup) getActivity().findViewById(R.id.rg_gaomidu_danwei);
        triglycerideUnitGroup = (RadioGroup) getActivity().findViewById(R.id.rg_ganyousanzhi_danwei);

        gaoxueyaExpandLayout = (LinearLayout) getActivity().findViewById(R.id.ll_gaoxueya_expand);
        xuezhiyichangExpandLayout = (LinearLayout) getActivity().findViewById(R.id.ll_xuezhiyichang_expand);
        tangniaobingExpandLayout = (LinearLayout) getActivity().findViewById(R.id.ll_tangniaobing_expand);
        naozuzhongExpandLayout = (LinearLayout) getActivity().findViewById(R.id.ll_naozuzhong_expand);
        zhouweidongmaiExpandLayout = (LinearLayout) getActivity().findViewById(R.id.ll_zhouweidongmaiyinghua_expand);
        guanxinbingExpandLayout = (LinearLayout) getActivity().findViewById(R.id.ll_guanxinbing_expand);
        otherExpandLayout = (LinearLayout) getActivity().findViewById(R.id.ll_other_expand);
        // Each of these rows forwards to onClick, which focuses the matching edit and raises the
        // keyboard, so a tap anywhere on the row starts input in its field.
        getActivity().findViewById(R.id.rl_gxy_year).setOnClickListener(this);
        getActivity().findViewById(R.id.rl_gxy_month).setOnClickListener(this);
        getActivity().findViewById(R.id.rl_shousuoya).setOnClickListener(this);
        getActivity().findViewById(R.id.rl_shuzhangya).setOnClickListener(this);
        getActivity().findViewById(R.id.rl_kongfuxuetang).setOnClickListener(this);
        getActivity().findViewById(R.id.rl_xzyc_year).setOnClickListener(this);
        getActivity().findViewById(R.id.rl_xzyc_month).setOnClickListener(this);
        getActivity().findViewById(R.id.rl_tnb_year).setOnClickListener(this);
        getActivity().findViewById(R.id.rl_tnb_month).setOnClickListener(this);
        getActivity().findViewById(R.id.rl_gxb_year).setOnClickListener(this);
        getActivity().findViewById(R.id.rl_gxb_month).setOnClickListener(this);
        getActivity().findViewById(R.id.rl_dmyh_year).setOnClickListener(this);
        getActivity().findViewById(R.id.rl_dmyh_month).setOnClickListener(this);
        getActivity().findViewById(R.id.rl_nzz_year).setOnClickListener(this);
        getActivity().findViewById(R.id.rl_nzz_month).setOnClickListener(this);
        getActivity().findViewById(R.id.rl_qita_year).setOnClickListener(this);
        getActivity().findViewById(R.id.rl_qita_month).setOnClickListener(this);

        gaoxueyaYearEdit = (EditText) getActivity().findViewById(R.id.et_gxy_year);
        gaoxueyaMonthEdit = (EditText) getActivity().findViewById(R.id.et_gxy_month);
        shousuoyaEdit = (EditText) getActivity().findViewById(R.id.et_xgjbs_shousuoya);
        shuzhangyaEdit = (EditText) getActivity().findViewById(R.id.et_xgjbs_shuzhangya);
        xuezhiyichangYearEdit = (EditText) getActivity().findViewById(R.id.et_xzyc_year);
        xuezhiyichangMonthEdit = (EditText) getActivity().findViewById(R.id.et_xzyc_month);
        totalCholesterolEdit = (EditText) getActivity().findViewById(R.id.et_muqianzong);
        lowDensityEdit = (EditText) getActivity().findViewById(R.id.et_dimidu);
        highDensityEdit = (EditText) getActivity().findViewById(R.id.et_gaomidu);
        triglycerideEdit = (EditText) getActivity().findViewById(R.id.et_ganyousanzhi);
        tangniaobingYearEdit = (EditText) getActivity().findViewById(R.id.et_tnb_year);
        tangniaobingMonthEdit = (EditText) getActivity().findViewById(R.id.et_tnb_month);
        kongfuxuetangEdit = (EditText) getActivity().findViewById(R.id.et_kongfuxuetang);
        naozuzhongYearEdit = (EditText) getActivity().findViewById(R.id.et_nzz_year);
        naozuzhongMonthEdit = (EditText) getActivity().findViewById(R.id.et_nzz_month);
        guanxinbingYearEdit = (EditText) getActivity().findViewById(R.id.et_gxb_year);
        guanxinbingMonthEdit = (EditText) getActivity().findViewById(R.id.et_gxb_month);
        zhouweidongmaiYearEdit = (EditText) getActivity().findViewById(R.id.et_dmyh_year);
        zhouweidongmaiMonthEdit = (EditText) getActivity().findViewById(R.id.et_dmyh_month);
        otherYearEdit = (EditText) getActivity().findViewById(R.id.et_qita_year);
        otherMonthEdit = (EditText) getActivity().findViewById(R.id.et_qita_month);

        // There are three watcher kinds. Year edits and alcoholExtraEdit use the fragment's own
        // afterTextChanged, which trims decimals and then checks for changes. Month edits each get
        // a MonthInputWatcher that rejects values over 11. The two 255-capped readings, the four
        // lab values and kongfuxuetangEdit each get a NumberInputWatcher.
        alcoholExtraEdit.addTextChangedListener(this);
        gaoxueyaYearEdit.addTextChangedListener(this);
        gaoxueyaMonthEdit.addTextChangedListener(new MonthInputWatcher(gaoxueyaMonthEdit));
        shousuoyaEdit.addTextChangedListener(new NumberInputWatcher(shousuoyaEdit));
        shuzhangyaEdit.addTextChangedListener(new NumberInputWatcher(shuzhangyaEdit));
        xuezhiyichangYearEdit.addTextChangedListener(this);
        xuezhiyichangMonthEdit.addTextChangedListener(new MonthInputWatcher(xuezhiyichangMonthEdit));
        totalCholesterolEdit.addTextChangedListener(new NumberInputWatcher(totalCholesterolEdit));
        lowDensityEdit.addTextChangedListener(new NumberInputWatcher(lowDensityEdit));
        highDensityEdit.addTextChangedListener(new NumberInputWatcher(highDensityEdit));
        triglycerideEdit.addTextChangedListener(new NumberInputWatcher(triglycerideEdit));
        tangniaobingYearEdit.addTextChangedListener(this);
        tangniaobingMonthEdit.addTextChangedListener(new MonthInputWatcher(tangniaobingMonthEdit));
        kongfuxuetangEdit.addTextChangedListener(new NumberInputWatcher(kongfuxuetangEdit));
        naozuzhongYearEdit.addTextChangedListener(this);
        naozuzhongMonthEdit.addTextChangedListener(new MonthInputWatcher(naozuzhongMonthEdit));
        zhouweidongmaiYearEdit.addTextChangedListener(this);
        zhouweidongmaiMonthEdit.addTextChangedListener(new MonthInputWatcher(zhouweidongmaiMonthEdit));
        guanxinbingYearEdit.addTextChangedListener(this);
        guanxinbingMonthEdit.addTextChangedListener(new MonthInputWatcher(guanxinbingMonthEdit));
        otherYearEdit.addTextChangedListener(this);
        otherMonthEdit.addTextChangedListener(new MonthInputWatcher(otherMonthEdit));

        // This view is inflated once with no parent, and the same instance is appended to
        // medicineRowViews once per drug. That list therefore only tracks entries alongside
        // drugList, while getView inflates every visible row on its own.
        addMedicineRowView = LayoutInflater.from(getContext()).inflate(R.layout.view_add_medicine, null);
        medicineListView = (MyListView) getActivity().findViewById(R.id.lv_medicine);
        medicineAdapter = new MedicineListAdapter();
        medicineListView.setAdapter(medicineAdapter);
        // A tap here opens AddDrugActivity through onClick, passing the current drug list.
        addMedicineLayout = (RelativeLayout) findContentView(R.id.rl_add_medicine);
        addMedicineLayout.setOnClickListener(this);

        // All eighteen groups share onCheckedChanged, which tells them apart by group id. Calling
        // check or clearCheck on any of them from code also runs it.
        gaoxueyaGroup.setOnCheckedChangeListener(this);
        gaoxueyaDrugGroup.setOnCheckedChangeListener(this);
        xuezhiyichangGroup.setOnCheckedChangeListener(this);
        xuezhiyichangDrugGroup.setOnCheckedChangeListener(this);
        totalCholesterolUnitGroup.setOnCheckedChangeListener(this);
        lowDensityUnitGroup.setOnCheckedChangeListener(this);
        highDensityUnitGroup.setOnCheckedChangeListener(this);
        triglycerideUnitGroup.setOnCheckedChangeListener(this);
        tangniaobingGroup.setOnCheckedChangeListener(this);
        tangniaobingDrugGroup.setOnCheckedChangeListener(this);
        naozuzhongGroup.setOnCheckedChangeListener(this);
        naozuzhongDrugGroup.setOnCheckedChangeListener(this);
        zhouweidongmaiGroup.setOnCheckedChangeListener(this);
        zhouweidongmaiDrugGroup.setOnCheckedChangeListener(this);
        guanxinbingGroup.setOnCheckedChangeListener(this);
        guanxinbingDrugGroup.setOnCheckedChangeListener(this);
        otherGroup.setOnCheckedChangeListener(this);
        otherDrugGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        drugList = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Request code sent with the AddDrugActivity launch, so the result for that launch comes back
     * tagged with 1000.
     */
    public final int addDrugRequestCode = 1000;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_add_medicine:
            Intent intent = new Intent(getActivity(), AddDrugActivity.class);
            // drugList is the ArrayList made in onActivityCreated, so the Serializable cast holds
            // and the list is sent as a Serializable extra.
            intent.putExtra("DRUGS", (Serializable) drugList);
            startActivityForResult(intent, addDrugRequestCode);
            break;
        case R.id.rl_gxy_year:
            gaoxueyaYearEdit.requestFocus();
            inputMethodManager = (InputMethodManager) gaoxueyaYearEdit.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(gaoxueyaYearEdit, 0);

            break;
        case R.id.rl_gxy_month:
            gaoxueyaMonthEdit.requestFocus();
            inputMethodManager = (InputMethodManager) gaoxueyaMonthEdit.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(gaoxueyaMonthEdit, 0);
            break;
        case R.id.rl_shousuoya:
            shousuoyaEdit.requestFocus();
            inputMethodManager = (InputMethodManager) shousuoyaEdit.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(shousuoyaEdit, 0);
            break;
        case R.id.rl_shuzhangya:
            shuzhangyaEdit.requestFocus();
            inputMethodManager = (InputMethodManager) shuzhangyaEdit.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(shuzhangyaEdit, 0);
            break;
        case R.id.rl_xzyc_year:
            xuezhiyichangYearEdit.requestFocus();
            inputMethodManager = (InputMethodManager) xuezhiyichangYearEdit.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(xuezhiyichangYearEdit, 0);
            break;
        case R.id.rl_xzyc_month:
            xuezhiyichangMonthEdit.requestFocus();
            inputMethodManager = (InputMethodManager) xuezhiyichangMonthEdit.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(xuezhiyichangMonthEdit, 0);
            break;
        case R.id.rl_tnb_year:
            tangniaobingYearEdit.requestFocus();
            inputMethodManager = (InputMethodManager) tangniaobingYearEdit.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(tangniaobingYearEdit, 0);
            break;
        case R.id.rl_tnb_month:
            tangniaobingMonthEdit.requestFocus();
            inputMethodManager = (InputMethodManager) tangniaobingMonthEdit.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(tangniaobingMonthEdit, 0);
            break;
        case R.id.rl_kongfuxuetang:
            kongfuxuetangEdit.requestFocus();
            inputMethodManager = (InputMethodManager) kongfuxuetangEdit.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(kongfuxuetangEdit, 0);
            break;
        case R.id.rl_gxb_year:
            guanxinbingYearEdit.requestFocus();
            inputMethodManager = (InputMethodManager) guanxinbingYearEdit.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(guanxinbingYearEdit, 0);
            break;
        case R.id.rl_gxb_month:
            guanxinbingMonthEdit.requestFocus();
            inputMethodManager = (InputMethodManager) guanxinbingMonthEdit.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(guanxinbingMonthEdit, 0);
            break;
        case R.id.rl_nzz_year:
            naozuzhongYearEdit.requestFocus();
            inputMethodManager = (InputMethodManager) naozuzhongYearEdit.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(naozuzhongYearEdit, 0);
            break;
        case R.id.rl_nzz_month:
            naozuzhongMonthEdit.requestFocus();
            inputMethodManager = (InputMethodManager) naozuzhongMonthEdit.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(naozuzhongMonthEdit, 0);
            break;
        case R.id.rl_dmyh_year:
            zhouweidongmaiYearEdit.requestFocus();
            inputMethodManager = (InputMethodManager) zhouweidongmaiYearEdit.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(zhouweidongmaiYearEdit, 0);
            break;
        case R.id.rl_dmyh_month:
            zhouweidongmaiMonthEdit.requestFocus();
            inputMethodManager = (InputMethodManager) zhouweidongmaiMonthEdit.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(zhouweidongmaiMonthEdit, 0);
            break;
        case R.id.rl_qita_year:
            otherYearEdit.requestFocus();
            inputMethodManager = (InputMethodManager) otherYearEdit.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(otherYearEdit, 0);

            break;
        case R.id.rl_qita_month:
            otherMonthEdit.requestFocus();
            inputMethodManager = (InputMethodManager) otherMonthEdit.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(otherMonthEdit, 0);
            break;

        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Parses an integer edit. Empty text and any text with a point give 0, and the rest goes to
     * Integer.parseInt, which throws on other non-digit text. Examples: "" gives 0, "12" gives 12
     * and "2.5" gives 0. Saving and the change check both read through this, so they see the same
     * number.
     */
    private int readIntValue(EditText editText) {
        return TextUtils.isEmpty(editText.getText().toString()) ? 0 : editText.getText().toString().contains(".")
                ? 0 : Integer.parseInt(editText.getText().toString());
    }

    /**
     * Parses a float edit. Empty text and a lone "." give 0, and the rest goes to
     * Float.parseFloat, so "3." reads as 3.0 and "5.25" as 5.25.
     */
    private float readFloatValue(EditText editText) {
        return TextUtils.isEmpty(editText.getText().toString()) ? 0
                : ".".equals(editText.getText().toString()) ? 0 : Float.parseFloat(editText.getText().toString());
    }

    /**
     * Joins a year edit and a month edit into total months: 2 years and 5 months give 2 * 12 + 5 =
     * 29. The *_time values are kept in this unit, and fillYearMonth splits them back. A field
     * holding a point counts as 0 here.
     */
    private int readTotalMonths(EditText editYear, EditText editMonth) {
        return readIntValue(editYear) * 12 + readIntValue(editMonth);
    }

    /**
     * Watcher for month edits. It remembers the text before each change and puts it back when the
     * new value is above 11, so a month stays within 0 to 11 and the year edit carries the rest.
     */
    class MonthInputWatcher implements TextWatcher {

        EditText editText;

        /**
         * Both come from beforeTextChanged. afterTextChanged uses the length to tell whether the
         * text changed size and uses the text to restore a rejected value.
         */
        int previousLength;

        String previousText;

        public MonthInputWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousLength = s.length();
            previousText = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The check runs only when the length changed by at least one character. Empty text
            // skips the parse, because Integer.parseInt("") would throw. Example: "1" followed by
            // a typed "5" gives "15", which is above 11, so a toast shows and "1" is put back with
            // the cursor at its end.
            if (Math.abs(previousLength - s.toString().length()) >= 1) {
                if (s.toString().length() == 0) {

                } else if (Integer.parseInt(s.toString()) > 11) {
                    DialogUtils.showToast(getActivity(), getString(R.string.moth_effectiv_value));
                    // setText runs this watcher once more on the restored text before it returns
                    // here.
                    editText.setText(previousText);
                    editText.setSelection(editText.getText().length());
                }
            }
            // While loading is true, the fields are being filled from the records, so no change
            // check runs and the filled values are not counted as edits.
            if (!loading) {
                checkForChanges();
            }
        }

    }

    /**
     * Watcher for the two 255-capped readings and for the decimal fields. For the readings it
     * removes the character just typed whenever the value would exceed 255. For the other fields
     * it trims the digits after a point to the count that healthFileActivity.getDefaultTabIndex()
     * returns, and it keeps numbers without a point to at most five characters.
     */
    class NumberInputWatcher implements TextWatcher {

        EditText editText;

        public NumberInputWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Cursor bounds are taken before any edit; the character just before the cursor is
            // treated as the one just typed.
            int i = editText.getSelectionStart();
            int j = editText.getSelectionEnd();
            if (editText.getId() == R.id.et_xgjbs_shousuoya || editText.getId() == R.id.et_xgjbs_shuzhangya) {
                // Example: "25" followed by a typed "6" at the end gives "256", with i and j both
                // at 3. delete(2, 3) leaves "25", i becomes 2 and the cursor returns to position
                // 2. The toast appears only outside loading, so a loaded value never raises it.
                if (!TextUtils.isEmpty(s.toString()) && Integer.parseInt(s.toString()) > 255) {
                    s.delete(i - 1, j);
                    i--;
                    editText.setText(s);
                    if (i > 3) {
                        editText.setSelection(3);
                    }
                    editText.setSelection(i);
                    if (!loading) {
                        Toast.makeText(getActivity(), getString(R.string.nibp_effective_value), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // Example, with getDefaultTabIndex() returning 2: in "3.14159" the point is at
                // index 1, so length is 6. That is above 2, and delete(4, 7) leaves "3.14". length
                // counts the point as well, so "3.14" gives 3, and delete(4, 4) then removes
                // nothing.
                if (s.toString().contains(".")) {
                    int index = s.toString().indexOf(".");
                    int length = s.toString().length() - index;
                    if (length > healthFileActivity.getDefaultTabIndex()) {
                        s.delete(index + 1 + healthFileActivity.getDefaultTabIndex(), index + length);
                    }
                } else {
                    // Without a point, at most five characters stay. "12345" followed by a sixth
                    // digit at the end gives i = 6, and delete(5, 6) restores "12345".
                    if (s.toString().length() > 5) {
                        s.delete(i - 1, j);
                        i--;
                        editText.setText(s);
                        if (i > 5) {
                            editText.setSelection(5);
                        }
                        editText.setSelection(i);
                    }
                }
            }
            if (!loading) {
                checkForChanges();
            }
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getId()) {
        case R.id.rg_gaoxueya:
            if (checkedId == R.id.rb_gaoxueya_yes) {
                gaoxueyaExpandLayout.setVisibility(View.VISIBLE);
                gaoxueyaChoice = 1;
            } else {
                gaoxueyaExpandLayout.setVisibility(View.GONE);
                // Emptying these edits runs their watchers, which check for changes by themselves
                // outside loading.
                gaoxueyaYearEdit.setText("");
                gaoxueyaMonthEdit.setText("");
                // clearCheck calls this same method again for the drug group with -1, and that
                // call resets the drug value to 0.
                gaoxueyaDrugGroup.clearCheck();
                if (checkedId == R.id.rb_gaoxueya_no) {
                    gaoxueyaChoice = 2;
                } else if (checkedId == R.id.rb_gaoxueya_unknown) {
                    gaoxueyaChoice = 3;
                } else {
                    gaoxueyaChoice = 0;
                }
            }
            if (!loading) {
                checkForChanges();
            }
            break;
        // Drug answers are recorded even while their section is hidden, but hiding a section
        // always clears its drug group first.
        case R.id.rg_gaoxueya_yongyao:
            if (checkedId == R.id.rb_gxy_drug_yes) {
                gaoxueyaDrugChoice = 1;
            } else if (checkedId == R.id.rb_gxy_drug_no) {
                gaoxueyaDrugChoice = 2;
            } else {
                gaoxueyaDrugChoice = 0;
            }
            if (!loading) {
                checkForChanges();
            }
            break;
        case R.id.rg_xuezhiyichang:
            if (checkedId == R.id.rb_xuezhiyichang_yes) {
                xuezhiyichangExpandLayout.setVisibility(View.VISIBLE);
                xuezhiyichangChoice = 1;
            } else {
                xuezhiyichangExpandLayout.setVisibility(View.GONE);
                xuezhiyichangYearEdit.setText("");
                xuezhiyichangMonthEdit.setText("");
                xuezhiyichangDrugGroup.clearCheck();
                if (checkedId == R.id.rb_xuezhiyichang_no) {
                    xuezhiyichangChoice = 2;
                } else if (checkedId == R.id.rb_xuezhiyichang_unknown) {
                    xuezhiyichangChoice = 3;
                } else {
                    xuezhiyichangChoice = 0;
                }
            }
            if (!loading) {
                checkForChanges();
            }
            break;
        case R.id.rg_xuezhiyichang_yongyao:
            if (checkedId == R.id.rb_xzyc_drug_yes) {
                xuezhiyichangDrugChoice = 1;
            } else if (checkedId == R.id.rb_xzyc_drug_no) {
                xuezhiyichangDrugChoice = 2;
            } else {
                xuezhiyichangDrugChoice = 0;
            }
            if (!loading) {
                checkForChanges();
            }
            break;
        // The unit choice is kept apart from the value, so changing only the unit still counts as
        // an edit in checkForChanges.
        case R.id.rg_muqianzong_danwei:
            if (checkedId == R.id.rb_muqianzhong_danwei_1) {
                totalCholesterolUnit = 1;
            } else if (checkedId == R.id.rb_muqianzhong_danwei_2) {
                totalCholesterolUnit = 2;
            } else {
                totalCholesterolUnit = 0;
            }
            if (!loading) {
                checkForChanges();
            }
            break;
        case R.id.rg_dimidu_danwei:
            if (checkedId == R.id.rb_dimidu_danwei_1) {
                lowDensityUnit = 1;
            } else if (checkedId == R.id.rb_dimidu_danwei_2) {
                lowDensityUnit = 2;
            } else {
                lowDensityUnit = 0;
            }
            if (!loading) {
                checkForChanges();
            }
            break;
        case R.id.rg_gaomidu_danwei:
            if (checkedId == R.id.rb_gaomidu_danwei_1) {
                highDensityUnit = 1;
            } else if (checkedId == R.id.rb_gaomidu_danwei_2) {
                highDensityUnit = 2;
            } else {
                highDensityUnit = 0;
            }
            if (!loading) {
                checkForChanges();
            }
            break;
        case R.id.rg_ganyousanzhi_danwei:
            if (checkedId == R.id.rb_ganyousanzhi_danwei_1) {
                triglycerideUnit = 1;
            } else if (checkedId == R.id.rb_ganyousanzhi_danwei_2) {
                triglycerideUnit = 2;
            } else {
                triglycerideUnit = 0;
            }
            if (!loading) {
                checkForChanges();
            }
            break;
        case R.id.rg_tangniaobing:
            if (checkedId == R.id.rb_tangniaobing_yes) {
                tangniaobingExpandLayout.setVisibility(View.VISIBLE);
                tangniaobingChoice = 1;
            } else {
                tangniaobingExpandLayout.setVisibility(View.GONE);
                tangniaobingYearEdit.setText("");
                tangniaobingMonthEdit.setText("");
                tangniaobingDrugGroup.clearCheck();
                if (checkedId == R.id.rb_tangniaobing_no) {
                    tangniaobingChoice = 2;
                } else if (checkedId == R.id.rb_tangniaobing_unknown) {
                    tangniaobingChoice = 3;
                } else {
                    tangniaobingChoice = 0;
                }
            }
            if (!loading) {
                checkForChanges();
            }
            break;
        case R.id.rg_tangniaobing_yongyao:
            if (checkedId == R.id.rb_tnb_drug_yes) {
                tangniaobingDrugChoice = 1;
            } else if (checkedId == R.id.rb_tnb_drug_no) {
                tangniaobingDrugChoice = 2;
            } else {
                tangniaobingDrugChoice = 0;
            }
            if (!loading) {
                checkForChanges();
            }
            break;
        // For guanxinbing and other, the current answers go into guanXinBingStatus,
        // guanXinBingDrugStatus, otherDiseaseStatus and otherDiseaseDrugStatus. Their baselines
        // are the matching saved* fields, not these.
        case R.id.rg_guanxinbing:
            if (checkedId == R.id.rb_guanxinbing_yes) {
                guanxinbingExpandLayout.setVisibility(View.VISIBLE);
                guanXinBingStatus = 1;
            } else {
                guanxinbingExpandLayout.setVisibility(View.GONE);
                guanxinbingYearEdit.setText("");
                guanxinbingMonthEdit.setText("");
                guanxinbingDrugGroup.clearCheck();
                if (checkedId == R.id.rb_guanxinbing_no) {
                    guanXinBingStatus = 2;
                } else if (checkedId == R.id.rb_guanxinbing_unknown) {
                    guanXinBingStatus = 3;
                } else {
                    guanXinBingStatus = 0;
                }
            }
            if (!loading) {
                checkForChanges();
            }
            break;
        case R.id.rg_guanxinbing_yongyao:
            if (checkedId == R.id.rb_gxb_drug_yes) {
                guanXinBingDrugStatus = 1;
            } else if (checkedId == R.id.rb_gxb_drug_no) {
                guanXinBingDrugStatus = 2;
            } else {
                guanXinBingDrugStatus = 0;
            }
            if (!loading) {
                checkForChanges();
            }
            break;
        case R.id.rg_naozuzhong:
            if (checkedId == R.id.rb_naozuzhong_yes) {
                naozuzhongExpandLayout.setVisibility(View.VISIBLE);
                naozuzhongChoice = 1;
            } else {
                naozuzhongExpandLayout.setVisibility(View.GONE);
                naozuzhongYearEdit.setText("");
                naozuzhongMonthEdit.setText("");
                naozuzhongDrugGroup.clearCheck();
                if (checkedId == R.id.rb_naozuzhong_no) {
                    naozuzhongChoice = 2;
                } else if (checkedId == R.id.rb_naozuzhong_unknown) {
                    naozuzhongChoice = 3;
                } else {
                    naozuzhongChoice = 0;
                }
            }
            if (!loading) {
                checkForChanges();
            }
            break;
        case R.id.rg_naozuzhong_yongyao:
            if (checkedId == R.id.rb_nzz_drug_yes) {
                naozuzhongDrugChoice = 1;
            } else if (checkedId == R.id.rb_nzz_drug_no) {
                naozuzhongDrugChoice = 2;
            } else {
                naozuzhongDrugChoice = 0;
            }
            if (!loading) {
                checkForChanges();
            }
            break;
        case R.id.rg_zhouweidongmaiyinghua:
            if (checkedId == R.id.rb_zhouweidongmaiyinghua_yes) {
                zhouweidongmaiExpandLayout.setVisibility(View.VISIBLE);
                zhouweidongmaiChoice = 1;
            } else {
                zhouweidongmaiExpandLayout.setVisibility(View.GONE);
                zhouweidongmaiYearEdit.setText("");
                zhouweidongmaiMonthEdit.setText("");
                zhouweidongmaiDrugGroup.clearCheck();
                if (checkedId == R.id.rb_zhouweidongmaiyinghua_no) {
                    zhouweidongmaiChoice = 2;
                } else if (checkedId == R.id.rb_zhouweidongmaiyinghua_unknown) {
                    zhouweidongmaiChoice = 3;
                } else {
                    zhouweidongmaiChoice = 0;
                }
            }
            if (!loading) {
                checkForChanges();
            }
            break;
        case R.id.rg_zhouweidongmaiyinghua_yongyao:
            if (checkedId == R.id.rb_zwdmyh_drug_yes) {
                zhouweidongmaiDrugChoice = 1;
            } else if (checkedId == R.id.rb_zwdmyh_drug_no) {
                zhouweidongmaiDrugChoice = 2;
            } else {
                zhouweidongmaiDrugChoice = 0;
            }
            if (!loading) {
                checkForChanges();
            }
            break;
        case R.id.rg_other:
            if (checkedId == R.id.rb_other_yes) {
                otherExpandLayout.setVisibility(View.VISIBLE);
                otherDiseaseStatus = 1;
            } else {
                otherExpandLayout.setVisibility(View.GONE);
                otherYearEdit.setText("");
                otherMonthEdit.setText("");
                otherDrugGroup.clearCheck();
                if (checkedId == R.id.rb_other_no) {
                    otherDiseaseStatus = 2;
                } else if (checkedId == R.id.rb_other_unknown) {
                    otherDiseaseStatus = 3;
                } else {
                    otherDiseaseStatus = 0;
                }
            }
            if (!loading) {
                checkForChanges();
            }
            break;
        case R.id.rg_other_yongyao:
            if (checkedId == R.id.rb_other_drug_yes) {
                otherDiseaseDrugStatus = 1;
            } else if (checkedId == R.id.rb_other_drug_no) {
                otherDiseaseDrugStatus = 2;
            } else {
                otherDiseaseDrugStatus = 0;
            }
            if (!loading) {
                checkForChanges();
            }
            break;
        }

    }

    /**
     * Baselines for the sections whose current answers live in the *Choice fields. Each holds the
     * value from the last load or save and is compared with gaoxueyaChoice and the like in
     * checkForChanges; the *Time fields hold total months.
     */
    private int gaoxueyaStatus, gaoxueyaDrugStatus, gaoxueyaTime;
    private int xuezhiyichangStatus, xuezhiyichangDrugStatus, xuezhiyichangTime;
    private int tangniaobingStatus, tangniaobingDrugStatus, tangniaobingTime;
    private int naozuzhongStatus, naozuzhongDrugStatus, naozuzhongTime;
    private int zhouweidongmaiStatus, zhouweidongmaiDrugStatus, zhouweidongmaiTime;
    /**
     * Unlike the lines above, these hold the current answers that onCheckedChanged sets. Their
     * baselines are savedGuanXinBingStatus, savedOtherDiseaseStatus and the other related saved
     * fields.
     */
    private int guanXinBingStatus, guanXinBingDrugStatus;
    private int otherDiseaseStatus, otherDiseaseDrugStatus;
    /**
     * Current smoking and drinking choices, counted from 1, with 0 meaning nothing picked.
     */
    private int smokeStatus, alcoholStatus;
    /**
     * Current unit choices: 1 or 2, or 0 when the group is cleared.
     */
    private int totalCholesterolUnit, lowDensityUnit, highDensityUnit, triglycerideUnit;
    private RadioGroup gaoxueyaGroup, gaoxueyaDrugGroup;
    private RadioGroup xuezhiyichangGroup, xuezhiyichangDrugGroup;
    private RadioGroup tangniaobingGroup, tangniaobingDrugGroup;
    private RadioGroup naozuzhongGroup, naozuzhongDrugGroup;
    private RadioGroup zhouweidongmaiGroup, zhouweidongmaiDrugGroup;
    private RadioGroup guanxinbingGroup, guanxinbingDrugGroup;
    private RadioGroup otherGroup, otherDrugGroup;
    private RadioGroup totalCholesterolUnitGroup, lowDensityUnitGroup;
    private RadioGroup highDensityUnitGroup, triglycerideUnitGroup;

    /**
     * Current answers for the sections whose baselines are the *Status fields: 0 for none, 1 for
     * yes, 2 for no and 3 for unknown. The drug fields use 1 for yes, 2 for no and 0 for none.
     */
    private int gaoxueyaChoice, gaoxueyaDrugChoice;
    private int xuezhiyichangChoice, xuezhiyichangDrugChoice;
    private int tangniaobingChoice, tangniaobingDrugChoice;
    private int naozuzhongChoice, naozuzhongDrugChoice;
    private int zhouweidongmaiChoice, zhouweidongmaiDrugChoice;

    private LinearLayout gaoxueyaExpandLayout, xuezhiyichangExpandLayout, tangniaobingExpandLayout;
    private LinearLayout naozuzhongExpandLayout, zhouweidongmaiExpandLayout, guanxinbingExpandLayout;
    private LinearLayout otherExpandLayout;

    private EditText gaoxueyaYearEdit, gaoxueyaMonthEdit;
    private EditText shousuoyaEdit, shuzhangyaEdit;
    private EditText xuezhiyichangYearEdit, xuezhiyichangMonthEdit;
    private EditText totalCholesterolEdit, lowDensityEdit;
    private EditText highDensityEdit, triglycerideEdit;
    private EditText tangniaobingYearEdit, tangniaobingMonthEdit;
    private EditText kongfuxuetangEdit, naozuzhongYearEdit, naozuzhongMonthEdit;
    private EditText guanxinbingYearEdit, guanxinbingMonthEdit;
    private EditText zhouweidongmaiYearEdit, zhouweidongmaiMonthEdit;
    private EditText otherYearEdit, otherMonthEdit;

    /**
     * Baselines from the last load or save, one per named field. checkForChanges compares each
     * with what the views show now.
     */
    private int savedSmokeStatus, savedAlcoholStatus, savedAlcoholAdditional;
    private int savedGuanXinBingStatus, savedGuanXinBingDrugStatus, savedGuanXinBingTime;
    private int savedOtherDiseaseStatus, savedOtherDiseaseDrugStatus, savedOtherDiseaseTime;
    private int savedShousuoya, savedShuzhangya;
    private float savedKongfuxuetang;
    private int savedTotalCholesterolUnit, savedLowDensityUnit, savedHighDensityUnit, savedTriglycerideUnit;
    /**
     * The lab baselines are floats compared exactly with readFloatValue, so they hold parsed
     * numbers rather than text, and "5" and "5.0" count as the same.
     */
    private float savedTotalCholesterol, savedLowDensity, savedHighDensity, savedTriglyceride;
    private MyListView medicineListView, smokeListView;
    private LinearLayout[] smokeChoiceLayouts;
    private LinearLayout alcoholExtraLayout;
    private EditText alcoholExtraEdit;
    private RelativeLayout addMedicineLayout;
    private InputMethodManager inputMethodManager;
    private View addMedicineRowView;
    /**
     * Gains and loses one entry whenever drugList does, at the same position; the delete button
     * removes by that position from both lists.
     */
    private ArrayList<View> medicineRowViews = new ArrayList<View>();
    /**
     * One entry per drug row. MedicineListAdapter reads it for count and content, and the row
     * watchers write name and dose back into its beans.
     */
    private List<AddDrugsBean> drugList;
    /**
     * savedTable holds the first record as loaded or as last saved. saveHistory writes into this
     * same object through editingTable, since it assigns savedTable to editingTable.
     */
    private XiangGuanJiBingShiTable savedTable, editingTable;
    /**
     * savedFuzhuTable holds the second record. editingFuzhuTable is taken from the host activity
     * and replaces savedFuzhuTable once its upload succeeds.
     */
    private FuzhuTable savedFuzhuTable, editingFuzhuTable;
    private MedicineListAdapter medicineAdapter;
    private SmokeChoiceAdapter smokeAdapter;
    /**
     * drugBuffer is rebuilt on each save. drugSnapshot holds the drug string from the last load or
     * save and is compared with drugsToString(drugList) to detect drug edits.
     */
    private StringBuffer drugBuffer = new StringBuffer(), drugSnapshot = new StringBuffer();
    private String account;
    private VitaPhoneApplication app;
    private UploadRequest presenter;
    private HealthFileNewActivity healthFileActivity;
    /**
     * True from creation until the second record is shown, or until a new-user or failed first
     * load sets it to false. While it is true, the gated listeners skip checkForChanges, but
     * smoke-row clicks and drinking-choice clicks call it anyway.
     */
    private boolean loading = true;
    /**
     * The haid from the second upload's reply, copied into the user info that saveFuzhuData reads
     * on the next save.
     */
    private long haid;

    /**
     * Copies savedTable into the views and the baselines, and returns early when the host is gone.
     * The radio groups are set through check or clearCheck, which run onCheckedChanged and so set
     * the matching current-value fields; the baselines are written here directly. It runs while
     * loading is still true, so those callbacks do not count as edits.
     */
    public void loadSavedData() {
        if (healthFileActivity == null || healthFileActivity.isFinishing()) {
            return;
        }
        if (savedTable != null) {
            // smokeStatus takes the baseline value, and the redraw highlights row smokeStatus - 1.
            savedSmokeStatus = savedTable.getSmoke();
            smokeStatus = savedSmokeStatus;
            smokeAdapter.notifyDataSetChanged();
            savedAlcoholStatus = savedTable.getAlcohol();
            alcoholStatus = savedAlcoholStatus;
            if (savedAlcoholStatus > 0) {
                // Goes through the same listener as a tap: a savedAlcoholStatus of 3 clicks the
                // layout at index 2, which becomes selected and sets alcoholStatus to 3. Status 6
                // opens the extra field, which is filled just below.
                smokeChoiceLayouts[savedAlcoholStatus - 1].performClick();
                if (savedAlcoholStatus == 6) {
                    setNumberText(alcoholExtraEdit, savedTable.getAlcohol_additional());
                    savedAlcoholAdditional = Integer.parseInt(savedTable.getAlcohol_additional());
                }
            }
            // Every section starts hidden, and only a yes answer makes one visible, so visibility
            // follows the record even when setting a group runs no callback.
            gaoxueyaExpandLayout.setVisibility(View.GONE);
            xuezhiyichangExpandLayout.setVisibility(View.GONE);
            tangniaobingExpandLayout.setVisibility(View.GONE);
            guanxinbingExpandLayout.setVisibility(View.GONE);
            naozuzhongExpandLayout.setVisibility(View.GONE);
            zhouweidongmaiExpandLayout.setVisibility(View.GONE);
            otherExpandLayout.setVisibility(View.GONE);
            if (savedTable.getGaoxueya() == 0) {
                gaoxueyaGroup.clearCheck();
                gaoxueyaStatus = 0;
            } else if (savedTable.getGaoxueya() == 1) {
                gaoxueyaGroup.check(R.id.rb_gaoxueya_yes);
                gaoxueyaExpandLayout.setVisibility(View.VISIBLE);
                gaoxueyaStatus = 1;
            } else if (savedTable.getGaoxueya() == 2) {
                gaoxueyaGroup.check(R.id.rb_gaoxueya_no);
                gaoxueyaStatus = 2;
            } else if (savedTable.getGaoxueya() == 3) {
                gaoxueyaGroup.check(R.id.rb_gaoxueya_unknown);
                gaoxueyaStatus = 3;
            }
            if (savedTable.getGaoxueya_yongyao() == 0) {
                gaoxueyaDrugGroup.clearCheck();
                gaoxueyaDrugStatus = 0;
            } else if (savedTable.getGaoxueya_yongyao() == 1) {
                gaoxueyaDrugGroup.check(R.id.rb_gxy_drug_yes);
                gaoxueyaDrugStatus = 1;
            } else if (savedTable.getGaoxueya_yongyao() == 2) {
                gaoxueyaDrugGroup.check(R.id.rb_gxy_drug_no);
                gaoxueyaDrugStatus = 2;
            }

            // The edits are filled after the group is set, because a non-yes answer empties them
            // in onCheckedChanged. The time string must be an integer, since Integer.parseInt
            // reads it.
            fillYearMonth(gaoxueyaYearEdit, gaoxueyaMonthEdit, savedTable.getGaoxueya_time());
            gaoxueyaTime = Integer.parseInt(savedTable.getGaoxueya_time());

            // A value over 255 is shown and kept as 255, the same limit NumberInputWatcher
            // applies. An empty value shows as an empty field and counts as 0.
            if (!TextUtils.isEmpty(savedTable.getShousuoya()) && Integer.parseInt(savedTable.getShousuoya()) > 255) {
                setNumberText(shousuoyaEdit, "255");
                savedShousuoya = 255;
            } else {
                setNumberText(shousuoyaEdit, savedTable.getShousuoya());
                savedShousuoya = TextUtils.isEmpty(savedTable.getShousuoya()) ? 0
                        : Integer.parseInt(savedTable.getShousuoya());
            }
            // The second reading is kept no higher than the first. With 120 saved as the first
            // reading and "130" here, both the edit and the baseline become 120.
            if (!TextUtils.isEmpty(savedTable.getShuzhangya())
                    && Integer.parseInt(savedTable.getShuzhangya()) > savedShousuoya) {
                setNumberText(shuzhangyaEdit, savedShousuoya + "");
                savedShuzhangya = savedShousuoya;
            } else if (!TextUtils.isEmpty(savedTable.getShuzhangya())
                    && Integer.parseInt(savedTable.getShuzhangya()) > 255) {
                setNumberText(shuzhangyaEdit, "255");
                savedShuzhangya = 255;
            } else {
                setNumberText(shuzhangyaEdit, savedTable.getShuzhangya());
                savedShuzhangya = TextUtils.isEmpty(savedTable.getShuzhangya()) ? 0
                        : Integer.parseInt(savedTable.getShuzhangya());
            }

            if (savedTable.getXuezhiyichang() == 0) {
                xuezhiyichangGroup.clearCheck();
                xuezhiyichangStatus = 0;
            } else if (savedTable.getXuezhiyichang() == 1) {
                xuezhiyichangGroup.check(R.id.rb_xuezhiyichang_yes);
                xuezhiyichangExpandLayout.setVisibility(View.VISIBLE);
                xuezhiyichangStatus = 1;
            } else if (savedTable.getXuezhiyichang() == 2) {
                xuezhiyichangGroup.check(R.id.rb_xuezhiyichang_no);
                xuezhiyichangStatus = 2;
            } else if (savedTable.getXuezhiyichang() == 3) {
                xuezhiyichangGroup.check(R.id.rb_xuezhiyichang_unknown);
                xuezhiyichangStatus = 3;
            }
            if (savedTable.getXuezhiyichang_yongyao() == 0) {
                xuezhiyichangDrugGroup.clearCheck();
                xuezhiyichangDrugStatus = 0;
            } else if (savedTable.getXuezhiyichang_yongyao() == 1) {
                xuezhiyichangDrugGroup.check(R.id.rb_xzyc_drug_yes);
                xuezhiyichangDrugStatus = 1;
            } else if (savedTable.getXuezhiyichang_yongyao() == 2) {
                xuezhiyichangDrugGroup.check(R.id.rb_xzyc_drug_no);
                xuezhiyichangDrugStatus = 2;
            }
            fillYearMonth(xuezhiyichangYearEdit, xuezhiyichangMonthEdit, savedTable.getXuezhiyichang_time());
            xuezhiyichangTime = Integer.parseInt(savedTable.getXuezhiyichang_time());

            if (savedTable.getTangniaobing() == 0) {
                tangniaobingGroup.clearCheck();
                tangniaobingStatus = 0;
            } else if (savedTable.getTangniaobing() == 1) {
                tangniaobingGroup.check(R.id.rb_tangniaobing_yes);
                tangniaobingExpandLayout.setVisibility(View.VISIBLE);
                tangniaobingStatus = 1;
            } else if (savedTable.getTangniaobing() == 2) {
                tangniaobingGroup.check(R.id.rb_tangniaobing_no);
                tangniaobingStatus = 2;
            } else if (savedTable.getTangniaobing() == 3) {
                tangniaobingGroup.check(R.id.rb_tangniaobing_unknown);
                tangniaobingStatus = 3;
            }
            if (savedTable.getTangniaobing_yongyao() == 0) {
                tangniaobingDrugGroup.clearCheck();
                tangniaobingDrugStatus = 0;
            } else if (savedTable.getTangniaobing_yongyao() == 1) {
                tangniaobingDrugGroup.check(R.id.rb_tnb_drug_yes);
                tangniaobingDrugStatus = 1;
            } else if (savedTable.getTangniaobing_yongyao() == 2) {
                tangniaobingDrugGroup.check(R.id.rb_tnb_drug_no);
                tangniaobingDrugStatus = 2;
            }
            fillYearMonth(tangniaobingYearEdit, tangniaobingMonthEdit, savedTable.getTangniaobing_time());
            tangniaobingTime = Integer.parseInt(savedTable.getTangniaobing_time());

            // setNumberText shows zero as an empty field, while the baseline keeps the parsed
            // float. readFloatValue of an empty field gives 0 again, so the field and baseline
            // still match.
            setNumberText(kongfuxuetangEdit, savedTable.getKongfuxuetang());
            savedKongfuxuetang = Float.parseFloat(savedTable.getKongfuxuetang());

            // Here the saved* fields are the baselines, and guanXinBingStatus itself comes from
            // the onCheckedChanged call that check triggers.
            if (savedTable.getGuanxinbing() == 0) {
                guanxinbingGroup.clearCheck();
                savedGuanXinBingStatus = 0;
            } else if (savedTable.getGuanxinbing() == 1) {
                guanxinbingGroup.check(R.id.rb_guanxinbing_yes);
                guanxinbingExpandLayout.setVisibility(View.VISIBLE);
                savedGuanXinBingStatus = 1;
            } else if (savedTable.getGuanxinbing() == 2) {
                guanxinbingGroup.check(R.id.rb_guanxinbing_no);
                savedGuanXinBingStatus = 2;
            } else if (savedTable.getGuanxinbing() == 3) {
                guanxinbingGroup.check(R.id.rb_guanxinbing_unknown);
                savedGuanXinBingStatus = 3;
            }
            if (savedTable.getGuanxinbing_yongyao() == 0) {
                guanxinbingDrugGroup.clearCheck();
                savedGuanXinBingDrugStatus = 0;
            } else if (savedTable.getGuanxinbing_yongyao() == 1) {
                guanxinbingDrugGroup.check(R.id.rb_gxb_drug_yes);
                savedGuanXinBingDrugStatus = 1;
            } else if (savedTable.getGuanxinbing_yongyao() == 2) {
                guanxinbingDrugGroup.check(R.id.rb_gxb_drug_no);
                savedGuanXinBingDrugStatus = 2;
            }
            fillYearMonth(guanxinbingYearEdit, guanxinbingMonthEdit, savedTable.getGuanxinbing_time());
            savedGuanXinBingTime = Integer.parseInt(savedTable.getGuanxinbing_time());

            if (savedTable.getNaozuzhong() == 0) {
                naozuzhongGroup.clearCheck();
                naozuzhongStatus = 0;
            } else if (savedTable.getNaozuzhong() == 1) {
                naozuzhongGroup.check(R.id.rb_naozuzhong_yes);
                naozuzhongExpandLayout.setVisibility(View.VISIBLE);
                naozuzhongStatus = 1;
            } else if (savedTable.getNaozuzhong() == 2) {
                naozuzhongGroup.check(R.id.rb_naozuzhong_no);
                naozuzhongStatus = 2;
            } else if (savedTable.getNaozuzhong() == 3) {
                naozuzhongGroup.check(R.id.rb_naozuzhong_unknown);
                naozuzhongStatus = 3;
            }
            
            if (savedTable.getNaozuzhong_yongyao() == 0) {
                naozuzhongDrugGroup.clearCheck();
                naozuzhongDrugStatus = 0;
            } else if (savedTable.getNaozuzhong_yongyao() == 1) {
                naozuzhongDrugGroup.check(R.id.rb_nzz_drug_yes);
                naozuzhongDrugStatus = 1;
            } else if (savedTable.getNaozuzhong_yongyao() == 2) {
                naozuzhongDrugGroup.check(R.id.rb_nzz_drug_no);
                naozuzhongDrugStatus = 2;
            }
            fillYearMonth(naozuzhongYearEdit, naozuzhongMonthEdit, savedTable.getNaozuzhong_time());
            naozuzhongTime = Integer.parseInt(savedTable.getNaozuzhong_time());

            if (savedTable.getZhouweidongmaiyinghua() == 0) {
                zhouweidongmaiGroup.clearCheck();
                zhouweidongmaiStatus = 0;
            } else if (savedTable.getZhouweidongmaiyinghua() == 1) {
                zhouweidongmaiGroup.check(R.id.rb_zhouweidongmaiyinghua_yes);
                zhouweidongmaiExpandLayout.setVisibility(View.VISIBLE);
                zhouweidongmaiStatus = 1;
            } else if (savedTable.getZhouweidongmaiyinghua() == 2) {
                zhouweidongmaiGroup.check(R.id.rb_zhouweidongmaiyinghua_no);
                zhouweidongmaiStatus = 2;
            } else if (savedTable.getZhouweidongmaiyinghua() == 3) {
                zhouweidongmaiGroup.check(R.id.rb_zhouweidongmaiyinghua_unknown);
                zhouweidongmaiStatus = 3;
            }
            
            if (savedTable.getZhouweidongmaiyinghua_yongyao() == 0) {
                zhouweidongmaiDrugGroup.clearCheck();
                zhouweidongmaiDrugStatus = 0;
            } else if (savedTable.getZhouweidongmaiyinghua_yongyao() == 1) {
                zhouweidongmaiDrugGroup.check(R.id.rb_zwdmyh_drug_yes);
                zhouweidongmaiDrugStatus = 1;
            } else if (savedTable.getZhouweidongmaiyinghua_yongyao() == 2) {
                zhouweidongmaiDrugGroup.check(R.id.rb_zwdmyh_drug_no);
                zhouweidongmaiDrugStatus = 2;
            }
            fillYearMonth(zhouweidongmaiYearEdit, zhouweidongmaiMonthEdit, savedTable.getZhouweidongmaiyinghua_time());
            zhouweidongmaiTime = Integer.parseInt(savedTable.getZhouweidongmaiyinghua_time());

            // Same pattern as guanxinbing: the baselines are savedOtherDiseaseStatus and
            // savedOtherDiseaseDrugStatus, and the current values come from the listener.
            if (savedTable.getOther() == 0) {
                otherGroup.clearCheck();
                savedOtherDiseaseStatus = 0;
            } else if (savedTable.getOther() == 1) {
                otherGroup.check(R.id.rb_other_yes);
                otherExpandLayout.setVisibility(View.VISIBLE);
                savedOtherDiseaseStatus = 1;
            } else if (savedTable.getOther() == 2) {
                otherGroup.check(R.id.rb_other_no);
                savedOtherDiseaseStatus = 2;
            } else if (savedTable.getOther() == 3) {
                otherGroup.check(R.id.rb_other_unknown);
                savedOtherDiseaseStatus = 3;
            }
            if (savedTable.getOther_yongyao() == 0) {
                otherDrugGroup.clearCheck();
                savedOtherDiseaseDrugStatus = 0;
            } else if (savedTable.getOther_yongyao() == 1) {
                otherDrugGroup.check(R.id.rb_other_drug_yes);
                savedOtherDiseaseDrugStatus = 1;
            } else if (savedTable.getOther_yongyao() == 2) {
                otherDrugGroup.check(R.id.rb_other_drug_no);
                savedOtherDiseaseDrugStatus = 2;
            }
            fillYearMonth(otherYearEdit, otherMonthEdit, savedTable.getOther_time());
            savedOtherDiseaseTime = Integer.parseInt(savedTable.getOther_time());

            String drugs = savedTable.getChangyongyaos();
            // "0.0", "0" and empty text all mean no drugs, so the snapshot becomes empty and
            // drugList is left as it is.
            if ("0.0".equals(drugs) || TextUtils.isEmpty(drugs) || "0".equals(drugs)) {

                drugSnapshot = new StringBuffer("");

            } else {
                // Entries are split on "," when one is present, otherwise on ":", and otherwise
                // the whole string is a single entry. An entry needs a "_" to count:
                // "A_10mg,B_5mg," yields A with 10mg and B with 5mg, because String.split drops
                // the trailing empty piece, and an entry without "_" is skipped.
                String[] drugStrings = new String[] { drugs };
                if (drugs.contains(",")) {
                    drugStrings = drugs.split(",");
                } else if (drugs.contains(":")) {
                    drugStrings = drugs.split(":");
                }

                for (int i = 0; i < drugStrings.length; i++) {
                    if (drugStrings[i].contains("_")) {
                        AddDrugsBean drug = new AddDrugsBean();
                        String[] drugPartStrings = drugStrings[i].split("_");
                        // Missing parts become empty strings, so "A_" splits to just ["A"] and
                        // yields name A with an empty dose.
                        if (drugPartStrings.length > 0) {
                            drug.setDrugName(drugPartStrings[0]);
                        } else {
                            drug.setDrugName("");
                        }
                        if (drugPartStrings.length > 1) {
                            drug.setDose(drugPartStrings[1]);
                        } else {
                            drug.setDose("");
                        }

                        drugList.add(drug);
                    }

                }

                // Adds one placeholder to medicineRowViews for each entry now in drugList.
                for (int i = 0; i < drugList.size(); i++) {
                    medicineRowViews.add(addMedicineRowView);
                }
                // The snapshot is rebuilt from the parsed list instead of copied from the record.
                // A record that used ":" or held skipped entries therefore still matches
                // drugsToString(drugList) until the user edits something.
                drugSnapshot = new StringBuffer(drugsToString(drugList));
                medicineAdapter.notifyDataSetChanged();
            }

        }
        // The form now matches its baselines, so the save button is hidden.
        healthFileActivity.hideRightButton();
    }

    /**
     * Fills the four lab values and their units from savedFuzhuTable and writes their baselines.
     * This is the last load step, so it ends loading, and listeners count edits from then on.
     */
    public void showFuzhuData() {

        if (healthFileActivity == null || healthFileActivity.isFinishing()) {
            return;
        }
        if (savedFuzhuTable != null) {
            // A value above 99999.99 is shown and kept as 99999.99, so "123456" appears as
            // "99999.99". Each value must parse as a float.
            if (Float.parseFloat(savedFuzhuTable.getZdgc()) <= 99999.99) {
                setNumberText(totalCholesterolEdit, savedFuzhuTable.getZdgc());
                savedTotalCholesterol = Float.parseFloat(savedFuzhuTable.getZdgc());
            } else {
                setNumberText(totalCholesterolEdit, "99999.99");
                savedTotalCholesterol = Float.parseFloat("99999.99");
            }
            // check here runs onCheckedChanged, which sets totalCholesterolUnit to the same number
            // as the baseline, so the unit does not count as changed.
            if (savedFuzhuTable.getZdgcu() == 0) {
                totalCholesterolUnitGroup.clearCheck();
                savedTotalCholesterolUnit = 0;
            } else if (savedFuzhuTable.getZdgcu() == 1) {
                totalCholesterolUnitGroup.check(R.id.rb_muqianzhong_danwei_1);
                savedTotalCholesterolUnit = 1;
            } else if (savedFuzhuTable.getZdgcu() == 2) {
                totalCholesterolUnitGroup.check(R.id.rb_muqianzhong_danwei_2);
                savedTotalCholesterolUnit = 2;
            }
            if (Float.parseFloat(savedFuzhuTable.getDmggdc()) <= 99999.99) {
                setNumberText(lowDensityEdit, savedFuzhuTable.getDmggdc());
                savedLowDensity = Float.parseFloat(savedFuzhuTable.getDmggdc());
            } else {
                setNumberText(lowDensityEdit, "99999.99");
                savedLowDensity = Float.parseFloat("99999.99");
            }
            if (savedFuzhuTable.getDmggdcu() == 0) {
                lowDensityUnitGroup.clearCheck();
                savedLowDensityUnit = 0;
            } else if (savedFuzhuTable.getDmggdcu() == 1) {
                lowDensityUnitGroup.check(R.id.rb_dimidu_danwei_1);
                savedLowDensityUnit = 1;
            } else if (savedFuzhuTable.getDmggdcu() == 2) {
                lowDensityUnitGroup.check(R.id.rb_dimidu_danwei_2);
                savedLowDensityUnit = 2;
            }

            if (Float.parseFloat(savedFuzhuTable.getGmddgc()) <= 99999.99) {
                setNumberText(highDensityEdit, savedFuzhuTable.getGmddgc());
                savedHighDensity = Float.parseFloat(savedFuzhuTable.getGmddgc());
            } else {
                setNumberText(highDensityEdit, "99999.99");
                savedHighDensity = Float.parseFloat("99999.99");
            }
            if (savedFuzhuTable.getGmddgcu() == 0) {
                highDensityUnitGroup.clearCheck();
                savedHighDensityUnit = 0;
            } else if (savedFuzhuTable.getGmddgcu() == 1) {
                highDensityUnitGroup.check(R.id.rb_gaomidu_danwei_1);
                savedHighDensityUnit = 1;
            } else if (savedFuzhuTable.getGmddgcu() == 2) {
                highDensityUnitGroup.check(R.id.rb_gaomidu_danwei_2);
                savedHighDensityUnit = 2;
            }

            if (Float.parseFloat(savedFuzhuTable.getGysz()) <= 99999.99) {
                setNumberText(triglycerideEdit, savedFuzhuTable.getGysz());
                savedTriglyceride = Float.parseFloat(savedFuzhuTable.getGysz());
            } else {
                setNumberText(triglycerideEdit, "99999.99");
                savedTriglyceride = Float.parseFloat("99999.99");
            }
            if (savedFuzhuTable.getGyszu() == 0) {
                triglycerideUnitGroup.clearCheck();
                savedTriglycerideUnit = 0;
            } else if (savedFuzhuTable.getGyszu() == 1) {
                triglycerideUnitGroup.check(R.id.rb_ganyousanzhi_danwei_1);
                savedTriglycerideUnit = 1;
            } else if (savedFuzhuTable.getGyszu() == 2) {
                triglycerideUnitGroup.check(R.id.rb_ganyousanzhi_danwei_2);
                savedTriglycerideUnit = 2;
            }
        }
        healthFileActivity.hideRightButton();
        // Cleared even when savedFuzhuTable is null, so change checks start as soon as this runs.
        loading = false;
    }

    /**
     * Second save step, which onResponse calls after the first upload succeeds. It fills the
     * activity's FuzhuTable with the pid, a millisecond timestamp, the haid and the four lab
     * values with units. It moves those baselines to the new values before the upload's result is
     * known, and uploads only when no second record was loaded or either changed flag is set.
     */
    public void saveFuzhuData() {
        if (healthFileActivity == null || healthFileActivity.isFinishing()) {
            return;
        }
        // The table object belongs to the host activity; it replaces savedFuzhuTable only after
        // the update reply succeeds.
        editingFuzhuTable = healthFileActivity.getFuzhuTable();
        editingFuzhuTable.setPid(app.getUserInfo().getPid());
        editingFuzhuTable.setTs(System.currentTimeMillis());
        editingFuzhuTable.setHaid(app.getUserInfo().getHaid());
        // readFloatValue joined with an empty string gives a float string, so an empty field is
        // sent as "0.0" and "5" as "5.0".
        editingFuzhuTable.setZdgc(readFloatValue(totalCholesterolEdit) + "");
        savedTotalCholesterol = Float.parseFloat(editingFuzhuTable.getZdgc());
        editingFuzhuTable.setZdgcu(totalCholesterolUnit);
        savedTotalCholesterolUnit = editingFuzhuTable.getZdgcu();
        editingFuzhuTable.setDmggdc(readFloatValue(lowDensityEdit) + "");
        savedLowDensity = Float.parseFloat(editingFuzhuTable.getDmggdc());
        editingFuzhuTable.setDmggdcu(lowDensityUnit);
        savedLowDensityUnit = editingFuzhuTable.getDmggdcu();
        editingFuzhuTable.setGmddgc(readFloatValue(highDensityEdit) + "");
        savedHighDensity = Float.parseFloat(editingFuzhuTable.getGmddgc());
        editingFuzhuTable.setGmddgcu(highDensityUnit);
        savedHighDensityUnit = editingFuzhuTable.getGmddgcu();
        editingFuzhuTable.setGysz(readFloatValue(triglycerideEdit) + "");
        savedTriglyceride = Float.parseFloat(editingFuzhuTable.getGysz());
        editingFuzhuTable.setGyszu(triglycerideUnit);
        savedTriglycerideUnit = editingFuzhuTable.getGyszu();
        if (savedFuzhuTable == null || healthFileActivity.isXgjbsChanged() || healthFileActivity.isFzjcChanged()) {
            // Rewrites the fields into their parsed form just before the upload; the rewrite runs
            // the text watchers, which check for changes.
            normalizeYearMonthFields();
            presenter.uploadFuzhuTable(editingFuzhuTable);
        }
    }

    /**
     * Sends each field through its reader and back, so the views show what was saved. Zero becomes
     * an empty field, an integer field holding "1.5" reads as 0 and empties, and a float field
     * holding "5" becomes "5.0".
     */
    private void normalizeYearMonthFields() {
        setNumberText(gaoxueyaYearEdit, readIntValue(gaoxueyaYearEdit) + "");
        setNumberText(gaoxueyaMonthEdit, readIntValue(gaoxueyaMonthEdit) + "");

        setNumberText(shousuoyaEdit, readIntValue(shousuoyaEdit) + "");
        setNumberText(shuzhangyaEdit, readIntValue(shuzhangyaEdit) + "");

        setNumberText(xuezhiyichangYearEdit, readIntValue(xuezhiyichangYearEdit) + "");
        setNumberText(xuezhiyichangMonthEdit, readIntValue(xuezhiyichangMonthEdit) + "");

        setNumberText(tangniaobingYearEdit, readIntValue(tangniaobingYearEdit) + "");
        setNumberText(tangniaobingMonthEdit, readIntValue(tangniaobingMonthEdit) + "");

        setNumberText(naozuzhongYearEdit, readIntValue(naozuzhongYearEdit) + "");
        setNumberText(naozuzhongMonthEdit, readIntValue(naozuzhongMonthEdit) + "");

        setNumberText(zhouweidongmaiYearEdit, readIntValue(zhouweidongmaiYearEdit) + "");
        setNumberText(zhouweidongmaiMonthEdit, readIntValue(zhouweidongmaiMonthEdit) + "");

        setNumberText(guanxinbingYearEdit, readIntValue(guanxinbingYearEdit) + "");
        setNumberText(guanxinbingMonthEdit, readIntValue(guanxinbingMonthEdit) + "");

        setNumberText(otherYearEdit, readIntValue(otherYearEdit) + "");
        setNumberText(otherMonthEdit, readIntValue(otherMonthEdit) + "");

        setNumberText(totalCholesterolEdit, readFloatValue(totalCholesterolEdit) + "");
        setNumberText(lowDensityEdit, readFloatValue(lowDensityEdit) + "");
        setNumberText(highDensityEdit, readFloatValue(highDensityEdit) + "");
        setNumberText(triglycerideEdit, readFloatValue(triglycerideEdit) + "");

        setNumberText(kongfuxuetangEdit, readFloatValue(kongfuxuetangEdit) + "");
    }

    /**
     * 设置带输入框时间
     */
    private void fillYearMonth(EditText editYear, EditText editMonth, String time) {
        setNumberText(editYear, Integer.parseInt(time) / 12 + "");
        setNumberText(editMonth, Integer.parseInt(time) % 12 + "");
    }

    private void setNumberText(EditText editText, String number) {
        // Zero, written either "0" or "0.0", and empty text both clear the field, so an unfilled
        // value never appears as a zero. Text without a point goes to Integer.parseInt and text
        // with one goes to Float.parseFloat, and both throw on non-numbers.
        if (TextUtils.isEmpty(number) || (!number.contains(".") && Integer.parseInt(number) == 0)
                || (number.contains(".")) && Float.parseFloat(number) == 0) {
            editText.setText("");
        } else {
            editText.setText(number);
            // The cursor moves to the end, so typing continues after the loaded value.
            editText.setSelection(editText.getText().toString().length());
        }
    }

    public boolean isPressureValid() {

        // True when the first reading is at least the second, both read with readIntValue. 120 and
        // 80 pass, 80 and 120 fail, and two empty fields read as 0 and 0 and pass.
        if (readIntValue(shousuoyaEdit) == readIntValue(shuzhangyaEdit)
                || readIntValue(shousuoyaEdit) > readIntValue(shuzhangyaEdit)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * First save step. It writes every current value on this screen into savedTable, since
     * editingTable is the same object, and moves all the matching baselines to those values. It
     * then uploads with a loading dialog when no record was loaded or either changed flag is set,
     * and onResponse goes on to saveFuzhuData. savedTable must already be set by onResponse, or
     * the first setter call throws.
     */
    public void saveHistory() {
        if (healthFileActivity == null || healthFileActivity.isFinishing()) {
            return;
        }
        editingTable = savedTable;
        editingTable.setPid(app.getUserInfo().getPid());
        editingTable.setTs(System.currentTimeMillis());
        editingTable.setSmoke(smokeStatus);
        savedSmokeStatus = smokeStatus;
        editingTable.setAlcohol(alcoholStatus);
        savedAlcoholStatus = alcoholStatus;
        // Only choice 6 keeps the extra number. Empty text is sent as "0" and other text as typed,
        // and the baseline falls back to 0 when the text is not an integer.
        if (alcoholStatus == 6) {
            if (TextUtils.isEmpty(alcoholExtraEdit.getText().toString())) {
                editingTable.setAlcohol_additional("0");
            } else {
                editingTable.setAlcohol_additional(alcoholExtraEdit.getText().toString());
            }
            try {
                savedAlcoholAdditional = Integer.parseInt(alcoholExtraEdit.getText().toString());
            } catch (Exception e) {
                savedAlcoholAdditional = 0;
            }
        } else {
            editingTable.setAlcohol_additional("0");
            savedAlcoholAdditional = 0;
        }

        editingTable.setGaoxueya(gaoxueyaChoice);
        gaoxueyaStatus = gaoxueyaChoice;
        editingTable.setGaoxueya_yongyao(gaoxueyaDrugChoice);
        gaoxueyaDrugStatus = gaoxueyaDrugChoice;
        // Durations are sent as total months, so 1 year and 3 months goes up as "15", the same
        // value checkForChanges compares.
        editingTable.setGaoxueya_time(readTotalMonths(gaoxueyaYearEdit, gaoxueyaMonthEdit) + "");
        gaoxueyaTime = Integer.parseInt(editingTable.getGaoxueya_time());
        editingTable.setShousuoya(readIntValue(shousuoyaEdit) + "");
        savedShousuoya = Integer.parseInt(editingTable.getShousuoya());
        editingTable.setShuzhangya(readIntValue(shuzhangyaEdit) + "");
        savedShuzhangya = Integer.parseInt(editingTable.getShuzhangya());
        editingTable.setXuezhiyichang(xuezhiyichangChoice);
        xuezhiyichangStatus = xuezhiyichangChoice;
        editingTable.setXuezhiyichang_yongyao(xuezhiyichangDrugChoice);
        xuezhiyichangDrugStatus = xuezhiyichangDrugChoice;
        editingTable.setXuezhiyichang_time(readTotalMonths(xuezhiyichangYearEdit, xuezhiyichangMonthEdit) + "");
        xuezhiyichangTime = Integer.parseInt(editingTable.getXuezhiyichang_time());

        editingTable.setTangniaobing(tangniaobingChoice);
        tangniaobingStatus = tangniaobingChoice;
        editingTable.setTangniaobing_yongyao(tangniaobingDrugChoice);
        tangniaobingDrugStatus = tangniaobingDrugChoice;
        editingTable.setTangniaobing_time(readTotalMonths(tangniaobingYearEdit, tangniaobingMonthEdit) + "");
        tangniaobingTime = Integer.parseInt(editingTable.getTangniaobing_time());
        // Sent as a float string, so "6" goes up as "6.0", which matches the float baseline.
        editingTable.setKongfuxuetang(readFloatValue(kongfuxuetangEdit) + "");
        savedKongfuxuetang = Float.parseFloat(editingTable.getKongfuxuetang());

        editingTable.setNaozuzhong(naozuzhongChoice);
        naozuzhongStatus = naozuzhongChoice;
        editingTable.setNaozuzhong_yongyao(naozuzhongDrugChoice);
        naozuzhongDrugStatus = naozuzhongDrugChoice;
        editingTable.setNaozuzhong_time(readTotalMonths(naozuzhongYearEdit, naozuzhongMonthEdit) + "");
        naozuzhongTime = Integer.parseInt(editingTable.getNaozuzhong_time());

        editingTable.setZhouweidongmaiyinghua(zhouweidongmaiChoice);
        zhouweidongmaiStatus = zhouweidongmaiChoice;
        editingTable.setZhouweidongmaiyinghua_yongyao(zhouweidongmaiDrugChoice);
        zhouweidongmaiDrugStatus = zhouweidongmaiDrugChoice;
        editingTable.setZhouweidongmaiyinghua_time(readTotalMonths(zhouweidongmaiYearEdit, zhouweidongmaiMonthEdit)
                + "");
        zhouweidongmaiTime = Integer.parseInt(editingTable.getZhouweidongmaiyinghua_time());

        editingTable.setGuanxinbing(guanXinBingStatus);
        savedGuanXinBingStatus = guanXinBingStatus;
        editingTable.setGuanxinbing_yongyao(guanXinBingDrugStatus);
        savedGuanXinBingDrugStatus = guanXinBingDrugStatus;
        editingTable.setGuanxinbing_time(readTotalMonths(guanxinbingYearEdit, guanxinbingMonthEdit) + "");
        savedGuanXinBingTime = Integer.parseInt(editingTable.getGuanxinbing_time());
        editingTable.setOther(otherDiseaseStatus);
        savedOtherDiseaseStatus = otherDiseaseStatus;
        editingTable.setOther_yongyao(otherDiseaseDrugStatus);
        savedOtherDiseaseDrugStatus = otherDiseaseDrugStatus;
        editingTable.setOther_time(readTotalMonths(otherYearEdit, otherMonthEdit) + "");
        savedOtherDiseaseTime = Integer.parseInt(editingTable.getOther_time());
        // Each drug becomes "name_dose,", so A with 10mg and B with no dose give "A_10mg,B_,".
        // With no drugs, an empty string is sent.
        drugBuffer.delete(0, drugBuffer.length());
        if (drugList.size() > 0) {
            for (int i = 0; i < drugList.size(); i++) {
                drugBuffer.append(drugList.get(i).getDrugName());
                drugBuffer.append("_");
                drugBuffer.append(drugList.get(i).getDose());
                drugBuffer.append(",");
            }
            editingTable.setChangyongyaos(drugBuffer.toString());
            // drugSnapshot now refers to drugBuffer itself, so it holds the string just built.
            drugSnapshot = drugBuffer;

        } else {
            editingTable.setChangyongyaos("");
            drugSnapshot = new StringBuffer("");
        }

        // The same condition gates saveFuzhuData's upload, so both steps run or neither does for a
        // given set of flags.
        if (savedTable == null || healthFileActivity.isXgjbsChanged() || healthFileActivity.isFzjcChanged()) {
            DialogUtils.showLoadingDialog(getActivity(), getString(R.string.public_wait));
            presenter.uploadDiseaseHistory(editingTable);
        }
    }

    /**
     * Compares every current value with its baseline, reading edits through readIntValue,
     * readFloatValue and readTotalMonths so that blank and zero match. Any difference sets the
     * activity's changed flag for this screen and shows the right button. With no difference it
     * clears the flag but hides the button only if the general, jzs and fzjc flags are also clear,
     * since the button is shared.
     */
    private void checkForChanges() {
        if (healthFileActivity == null || healthFileActivity.isFinishing()) {
            return;
        }
        if (gaoxueyaChoice != gaoxueyaStatus || gaoxueyaDrugChoice != gaoxueyaDrugStatus
                || readTotalMonths(gaoxueyaYearEdit, gaoxueyaMonthEdit) != gaoxueyaTime
                || readIntValue(shousuoyaEdit) != savedShousuoya || readIntValue(shuzhangyaEdit) != savedShuzhangya
                || xuezhiyichangChoice != xuezhiyichangStatus || xuezhiyichangDrugChoice != xuezhiyichangDrugStatus
                || readTotalMonths(xuezhiyichangYearEdit, xuezhiyichangMonthEdit) != xuezhiyichangTime
                || readFloatValue(totalCholesterolEdit) != savedTotalCholesterol
                || totalCholesterolUnit != savedTotalCholesterolUnit
                || readFloatValue(lowDensityEdit) != savedLowDensity || lowDensityUnit != savedLowDensityUnit
                || readFloatValue(highDensityEdit) != savedHighDensity || highDensityUnit != savedHighDensityUnit
                || readFloatValue(triglycerideEdit) != savedTriglyceride
                || triglycerideUnit != savedTriglycerideUnit || tangniaobingChoice != tangniaobingStatus
                || tangniaobingDrugChoice != tangniaobingDrugStatus
                || readTotalMonths(tangniaobingYearEdit, tangniaobingMonthEdit) != tangniaobingTime
                || readFloatValue(kongfuxuetangEdit) != savedKongfuxuetang
                || guanXinBingStatus != savedGuanXinBingStatus || guanXinBingDrugStatus != savedGuanXinBingDrugStatus
                || readTotalMonths(guanxinbingYearEdit, guanxinbingMonthEdit) != savedGuanXinBingTime
                || naozuzhongChoice != naozuzhongStatus || naozuzhongDrugChoice != naozuzhongDrugStatus
                || readTotalMonths(naozuzhongYearEdit, naozuzhongMonthEdit) != naozuzhongTime
                || zhouweidongmaiChoice != zhouweidongmaiStatus || zhouweidongmaiDrugChoice != zhouweidongmaiDrugStatus
                || readTotalMonths(zhouweidongmaiYearEdit, zhouweidongmaiMonthEdit) != zhouweidongmaiTime
                || otherDiseaseStatus != savedOtherDiseaseStatus
                || otherDiseaseDrugStatus != savedOtherDiseaseDrugStatus
                || readTotalMonths(otherYearEdit, otherMonthEdit) != savedOtherDiseaseTime
                || !drugsToString(drugList).equals(drugSnapshot.toString()) || smokeStatus != savedSmokeStatus
                || alcoholStatus != savedAlcoholStatus
                || readIntValue(alcoholExtraEdit) != savedAlcoholAdditional) {
            healthFileActivity.setXgjbsChanged(true);
            healthFileActivity.showRightButton();
        } else {
            healthFileActivity.setXgjbsChanged(false);
            if (!healthFileActivity.isGeneralChanged() && !healthFileActivity.isJzsChanged()
                    && !healthFileActivity.isFzjcChanged()) {
                healthFileActivity.hideRightButton();
            }
        }
    }

    /**
     * Adapter over drugList. getView inflates a fresh row on every call and ties the row's delete
     * button and watchers to the position it was built for. notifyDataSetChanged rebuilds all
     * rows, so positions follow the list after each change.
     */
    class MedicineListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return drugList.size();
        }

        @Override
        public Object getItem(int position) {
            return drugList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup paret) {
            // convertView is replaced on every call, so no watcher from an earlier row is carried
            // onto a new one.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_add_medicine, null);
            final MedicineViewHolder holder = new MedicineViewHolder();
            holder.deleteButton = (Button) convertView.findViewById(R.id.btn_delete_medicine);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_medicine_add_name);
            holder.doseEdit = (MyEditText) convertView.findViewById(R.id.et_medicine_jiliang);

            // The name is filled before the watchers are added, so filling a row does not write
            // back into drugList or run a change check.
            holder.nameView.setText(drugList.get(position).getDrugName());
            if (position < drugList.size()) {

                holder.doseEdit.setText(drugList.get(position).getDose());
            } else {
                holder.doseEdit.setText("");
            }

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removes the row's entry from both lists at its position and redraws, which
                    // moves every later row up by one.
                    medicineRowViews.remove(position);
                    drugList.remove(position);
                    medicineAdapter.notifyDataSetChanged();
                    if (!loading) {
                        checkForChanges();
                    }
                }
            });

            holder.nameView.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence arg0, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable str) {
                    // Writes the name straight into the bean, which drugsToString reads in
                    // checkForChanges and saveHistory reads when building the upload string.
                    drugList.get(position).setDrugName(str.toString());
                    if (!loading) {
                        checkForChanges();
                    }
                }
            });

            holder.doseEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence arg0, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable str) {
                    // Writes the dose the same way, reading it from the row's own edit.
                    drugList.get(position).setDose(holder.doseEdit.getText().toString());
                    if (!loading) {
                        checkForChanges();
                    }
                }
            });

            return convertView;
        }

        class MedicineViewHolder {
            MyEditText doseEdit;
            TextView nameView;
            Button deleteButton;
        }

    }

    /**
     * Adapter over the smoke choice strings. It reuses rows through a holder stored in the view
     * tag, marks row smokeStatus - 1 as selected, and sets smokeStatus to position + 1 on a tap.
     */
    private class SmokeChoiceAdapter extends BaseAdapter {

        String[] choices;

        public SmokeChoiceAdapter(String[] choices) {
            this.choices = choices;
        }

        @Override
        public int getCount() {
            return choices.length;
        }

        @Override
        public Object getItem(int position) {
            return choices[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SmokeViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_smoke, null);
                viewHolder = new XiangGuanJiBingShiFragment.SmokeChoiceAdapter.SmokeViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (XiangGuanJiBingShiFragment.SmokeChoiceAdapter.SmokeViewHolder) convertView.getTag();
            }

            viewHolder.nameView.setText(choices[position]);
            // With smokeStatus 2, row 1 is selected and the others are not; at 0 no row's selected
            // state is touched.
            if (smokeStatus > 0) {
                if (position != smokeStatus - 1) {
                    viewHolder.nameView.setSelected(false);
                    viewHolder.iconView.setSelected(false);
                } else {
                    viewHolder.nameView.setSelected(true);
                    viewHolder.iconView.setSelected(true);
                }
            }

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    smokeStatus = position + 1;
                    // Runs even while loading, unlike most listeners here; notifyDataSetChanged
                    // then redraws the highlight on the new row.
                    checkForChanges();
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        private class SmokeViewHolder {
            private TextView nameView;
            private ImageView iconView;

            public SmokeViewHolder(View view) {
                nameView = (TextView) view.findViewById(R.id.tv_choice);
                iconView = (ImageView) view.findViewById(R.id.iv_choice);
            }
        }
    }

    /**
     * Click listener for smokeChoiceLayouts[choiceIndex]. It sets alcoholStatus to choiceIndex + 1
     * and leaves only that layout selected.
     */
    private class AlcoholChoiceListener implements View.OnClickListener {

        int choiceIndex;

        public AlcoholChoiceListener(int choiceIndex) {
            this.choiceIndex = choiceIndex;
        }

        @Override
        public void onClick(View v) {
            alcoholStatus = choiceIndex + 1;
            for (int i = 0; i < smokeChoiceLayouts.length; i++) {
                smokeChoiceLayouts[i].setSelected(false);
            }
            smokeChoiceLayouts[choiceIndex].setSelected(true);
            // Index 5, which is status 6, shows the extra field and its keyboard. Any other choice
            // hides both and empties the field, so its number is dropped, and saveHistory then
            // sends "0" for it.
            if (choiceIndex == 5) {
                alcoholExtraLayout.setVisibility(View.VISIBLE);
                SoftKeyboardHelper.showSoftKeyboard(getActivity(), alcoholExtraEdit);
            } else {
                alcoholExtraLayout.setVisibility(View.GONE);
                SoftKeyboardHelper.hideSoftKeyboard(getActivity());
                alcoholExtraEdit.setText("");
            }
            // Called without the loading gate, including when loadSavedData triggers this through
            // performClick.
            checkForChanges();
        }
    }

    /**
     * Adds a drug with the given name and an empty dose, shows the list and redraws it; an empty
     * name is ignored. It returns early when the host is gone.
     */
    public void addDrugByName(String name) {

        if (healthFileActivity == null || healthFileActivity.isFinishing()) {
            return;
        }
        if (!TextUtils.isEmpty(name)) {
            AddDrugsBean drugsBean = new AddDrugsBean();
            drugsBean.setDrugName(name);
            drugsBean.setDose("");
            drugList.add(drugsBean);
            medicineRowViews.add(addMedicineRowView);
            medicineListView.setVisibility(View.VISIBLE);
            medicineAdapter.notifyDataSetChanged();
            if (!loading) {
                checkForChanges();
            }
        }
    }

    /**
     * Builds the same "name_dose," format that saveHistory sends, for the snapshot and the change
     * check. [A with 10mg, B with an empty dose] gives "A_10mg,B_,", and an empty list gives "".
     */
    private String drugsToString(List<AddDrugsBean> lists) {
        StringBuffer stringBuffer = new StringBuffer();
        if (lists.size() > 0) {
            for (int i = 0; i < lists.size(); i++) {
                stringBuffer.append(lists.get(i).getDrugName());
                stringBuffer.append("_");
                stringBuffer.append(lists.get(i).getDose());
                stringBuffer.append(",");
            }
            return stringBuffer.toString();
        } else {
            return "";
        }
    }

    /**
     * Handles four request ids. xiangguanjbs1 and xiangguanjbs2 load the two tables, using only
     * code 0 with connectionId 1. upload_xiangguan1 and update_xiangguan2 are the two steps of a
     * save, chained so that the second starts only after the first succeeds.
     */
    @Override
    public void onResponse(int code, Object returnObj, int reqUrl, int connectionId) {
        // First record. A null body or a JSON null means a new user: an empty table is used,
        // loading ends here, and no second query is sent.
        if (reqUrl == R.string.xiangguanjbs1) {
            if (code == 0 && connectionId == 1) {
                // returnObj.equals(null) catches JSONObject.NULL, whose equals returns true for
                // null.
                if (returnObj == null || returnObj.equals(null)) {
                    Logger.info(TAG, "新注册的用户 - - from XiangGuanJiBingShiFragment");
                    loading = false;
                    savedTable = new XiangGuanJiBingShiTable();
                    savedTable.setAccount(account);
                } else {
                    savedTable = XiangGuanJiBingShiTable.getTableFromJson1((JSONObject) returnObj);
                    savedTable.setAccount(account);
                    // The second query is sent only while no second record is held. loadSavedData
                    // runs at once, while loading is still true, so its fills are not counted as
                    // edits.
                    if (savedFuzhuTable == null) {
                        presenter.checkRelatedDisease2(app.getUserInfo().getPid() + "");
                    }
                    loadSavedData();
                }
            } else if (code != 0) {
                // A failed query leaves nothing to load, so edits count from an empty table, as for
                // a new user.
                loading = false;
                savedTable = new XiangGuanJiBingShiTable();
                savedTable.setAccount(account);
            }
        } else if (reqUrl == R.string.upload_xiangguan1) {
            if (code != 0) {
                // A failed first upload closes the dialog, shows a failure toast and brings the
                // button back so the user can save again; savedTable already holds the new values.
                DialogUtils.dismissLoadingDialog();
                if (healthFileActivity != null && !healthFileActivity.isFinishing()) {
                    DialogUtils.showToast(getActivity(), getString(R.string.modify_history_fail));
                }
                Logger.info(TAG, "修改相关疾病史资料失败1");
                healthFileActivity.showRightButton();
            } else {
                savedTable = editingTable;
                // Starts the second step; savedTable already points at the object just uploaded.
                saveFuzhuData();
                healthFileActivity.hideRightButton();
            }
        } else if (reqUrl == R.string.xiangguanjbs2) {
            // Second record. With no body, an empty FuzhuTable is kept and loading ends without
            // showFuzhuData; otherwise showFuzhuData fills the lab fields and ends loading.
            if (code == 0 && connectionId == 1) {
                if (returnObj == null || returnObj.equals(null)) {
                    Logger.info(TAG, "新注册的用户 - - from XiangGuanJiBingShiFragment");
                    loading = false;
                    savedFuzhuTable = new FuzhuTable();
                    savedTable.setAccount(account);
                } else {
                    savedFuzhuTable = FuzhuTable.getTableFromJson2((JSONObject) returnObj);
                    savedFuzhuTable.setAccount(account);
                    showFuzhuData();
                }
            }
        } else if (reqUrl == R.string.update_xiangguan2) {
            if (code != 0) {
                // A failed second upload is reported like a failed first one; the first record
                // stays saved.
                DialogUtils.dismissLoadingDialog();
                if (healthFileActivity != null && !healthFileActivity.isFinishing()) {
                    DialogUtils.showToast(getActivity(), getString(R.string.modify_history_fail));
                }
                Logger.info(TAG, "修改相关疾病史资料失败2");
                healthFileActivity.showRightButton();
            } else {
                // Both saves are done, so both changed flags are cleared, and the haid read from
                // the reply's "haid" key goes into the user info for later saves.
                healthFileActivity.setXgjbsChanged(false);
                healthFileActivity.setFzjcChanged(false);
                haid = JsonUtils.getLong(((JSONObject) returnObj), "haid");
                app.getUserInfo().setHaid(haid);
                // When the jzs flag is set, the activity rebuilds its tabs and the dialog is not
                // closed here; otherwise the dialog closes with a success toast.
                if (healthFileActivity.isJzsChanged()) {
                    healthFileActivity.buildTabs();
                } else {
                    DialogUtils.dismissLoadingDialog();
                    if (healthFileActivity != null && !healthFileActivity.isFinishing()) {
                        DialogUtils.showToast(getActivity(), getString(R.string.save_success));
                    }
                }
                // The uploaded table becomes the second record.
                savedFuzhuTable = editingFuzhuTable;
                healthFileActivity.hideRightButton();
            }
        }
    }

    @Override
    public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase refreshView) {
    }

    @Override
    public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase refreshView) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.toString().contains(".")) {
            int index = s.toString().indexOf(".");
            int length = s.toString().length() - index;
            if (length > healthFileActivity.getDefaultTabIndex()) {
                s.delete(index + 1 + healthFileActivity.getDefaultTabIndex(), index + length);
            }
        }
        if (!loading) {
            checkForChanges();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

}
