/*
 * Edits four sections of past medical history: disease, operation, injury and transfusion. Each
 * section is a list of name-and-month entries shown as rows in its own container. Loaded entries
 * come from a serializable DiseaseRecords extra and are wrapped with state 0; each row's text
 * watcher and date picker write back into its entry and set state 1. On complete, the screen
 * closes if list sizes match the counts recorded at load and no entry has state 1. Otherwise every
 * section is validated, a payload copy is built for onResponse to store on success, and the joined
 * lists are uploaded. Section numbers 1 to 4 select the list, hint and toast text throughout.
 */
package com.draralor.vitaphone.activity.archives;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.archives.sync.DiseaseRecords;
import com.draralor.vitaphone.activity.archives.sync.HistoryStore;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.dialog.WheelDialog;
import com.draralor.vitaphone.measure.SoftKeyboardHelper;
import com.draralor.vitaphone.util.DateUtil;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.views.wheel.DatePickerWheel;
import com.draralor.vitaphone.views.wheel.ScreenSize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 既往史编辑界面
 */
public class UpdatePastMedicalHistoryActivity extends BaseTitleActivity implements View.OnClickListener, ResponseCallback {

    // 病史列表
    private List<HistoryEntry> diseaseList;
    // 手术列表
    private List<HistoryEntry> operationList;
    // 外伤列表
    private List<HistoryEntry> injuryList;
    // 输血列表
    private List<HistoryEntry> transfusionList;

    /**
     * Year-month of the last confirmed picker choice, shared by every row; it seeds the next
     * picker, so before any choice the picker opens at the month of the epoch (0 ms).
     */
    private long selectedDateMillis;


    /**
     * Section entry with an edit flag: state 0 means loaded and unchanged, 1 means added or edited
     * on this screen; hasChangedItems reads this flag.
     */
    private static class HistoryEntry extends DiseaseRecords.DiseaseEntry implements Serializable {

        private int state;

        public HistoryEntry(String date, String name, int _state) {
            super(date, name);
            state = _state;
        }


        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }
    }


    private LinearLayout diseaseContainer;
    private LinearLayout operationContainer;
    private LinearLayout injuryContainer;
    private LinearLayout transfusionContainer;

    /**
     * Section sizes recorded right after loading; hasUnsavedChanges compares current sizes with
     * them, so a deletion counts as a change even though no remaining entry carries state 1.
     */
    private int originalDiseaseCount = 0;
    private int originalOperationCount = 0;
    private int originalInjuryCount = 0;
    private int originalTransfusionCount = 0;

    private Button completeButton;
    private WheelDialog loadingDialog;



    // 接口请求
    private UploadRequest historyService;

    /**
     * Copy of the submitted sections, built in submitHistory just before the request and saved to
     * HistoryStore only when onResponse sees success.
     */
    private HistoryStore.HistoryPayload historyPayload;

    /**
     * Joins entries as name:date, each followed by a semicolon, e.g. ("Flu","201403") and
     * ("Cold","201501") give "Flu:201403;Cold:201501;"; a null or empty list gives an empty
     * string, and a null name or date is appended as the text null by string concatenation.
     */
    private String joinHistoryItems(List<HistoryEntry> collection) {

        StringBuffer stringBuffer = new StringBuffer("");

        if (collection == null || collection.size() == 0) {
            return stringBuffer.toString();
        }

        for (HistoryEntry entry : collection) {
            stringBuffer.append(entry.getName() + ":" + entry.getDate());
            stringBuffer.append(";");
        }

        return stringBuffer.toString();

    }

    /**
     * Inflates one editable row into layout and binds it to historyItem; type (1 to 4) picks which
     * list the cancel button removes the entry from and which hint an empty row shows. Each new
     * row takes focus and opens the soft keyboard, so loading several rows leaves the focus on the
     * last one.
     */
    private void addItemView(final LinearLayout layout, final HistoryEntry historyItem, final int type) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        final View itemView = View.inflate(this, R.layout.child_view_jiwangshi, null);


        layout.addView(itemView, layoutParams);

        final EditText content = (EditText) itemView.findViewById(R.id.et_input_name);

        content.requestFocusFromTouch();
        SoftKeyboardHelper.showSoftKeyboard(this, content);

        final ImageView cancel = (ImageView) itemView.findViewById(R.id.iv_cancel);
        final TextView date = (TextView) itemView.findViewById(R.id.tv_date);
        LinearLayout ll_date = (LinearLayout) itemView.findViewById(R.id.ll_date);


        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Removes both the row and the list entry, so the smaller list size makes
                // hasUnsavedChanges report a change.
                layout.removeView(itemView);
                switch (type) {
                    case 1:
                        diseaseList.remove(historyItem);
                        break;
                    case 2:
                        operationList.remove(historyItem);
                        break;

                    case 3:
                        injuryList.remove(historyItem);
                        break;
                    case 4:
                        transfusionList.remove(historyItem);
                        break;
                    default:
                        break;
                }
            }
        });

        ll_date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is closed first so it does not stay over the picker dialog.
                SoftKeyboardHelper.closeSoftKeyboard(UpdatePastMedicalHistoryActivity.this);
                showDatePicker(date, historyItem);
            }
        });

        String sContent = historyItem.getName();
        String sDate = historyItem.getDate();

        // Text is filled before the watcher is attached below, so showing loaded data does not set
        // state 1.
        content.setText(sContent);
        // Stored dates are yyyyMM and the first six characters are split into year and month, e.g.
        // 201403 shows as 2014 plus the year word and 03 plus the month word; a non-empty date
        // shorter than six characters would throw from substring.
        if (!TextUtils.isEmpty(sDate)) {
            date.setText(sDate.substring(0, 4) + getString(R.string.public_year) + sDate.substring(4, 6) + getString(R.string.public_month));
        }
        if (TextUtils.isEmpty(sContent)) {
            switch (type) {
                case 1:
                    content.setHint(R.string.hint_add_disease_name);
                    break;
                case 2:
                    content.setHint(R.string.hint_add_operation_name);
                    break;
                case 3:
                    content.setHint(R.string.hint_add_injury_history);
                    break;
                case 4:
                    content.setHint(R.string.hint_add_blood_transfusion_record);
                    break;
                default:
                    break;
            }
        }
        content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Any edit, even retyping the same text, marks the entry changed.
                String name = content.getText().toString();
                historyItem.setName(name);
                historyItem.setState(1);
            }
        });
    }

    /**
     * Reuses the single dialog created in initViews and builds a year-month wheel in its content
     * from selectedDateMillis. The cancel and submit listeners are attached again on every call,
     * so submit writes to this row's mDate and historyItem.
     */
    private void showDatePicker(final TextView mDate, final HistoryEntry historyItem) {
        ScreenSize s = new ScreenSize(this);
        final DatePickerWheel picker = new DatePickerWheel(loadingDialog.getContentLayout(), true);

        picker.screenHeight = s.getHeight();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(selectedDateMillis);

        picker.setupYearMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));

        loadingDialog.show();


        ((Button) loadingDialog.getContentLayout().findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadingDialog.cancel();
            }
        });

        ((Button) loadingDialog.getContentLayout().findViewById(R.id.btn_submit)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadingDialog.cancel();
                // Submit remembers the choice for the next picker and shows the picker's
                // year-month text. That text is converted back through the year-month display
                // pattern into the stored yyyyMM form; an empty text clears the date. Both
                // branches set state 1.
                selectedDateMillis = picker.getYearMonthMillis();
                mDate.setText(picker.getYearMonth());
                CharSequence str = mDate.getText();
                if (str == null || str.equals("")) {
                    historyItem.setDate("");
                    historyItem.setState(1);
                } else {
                    String _date = DateUtil.formatDateTime(DateUtil.parseToMillis(str.toString(), "yyyy\u5e74MM\u6708"), "yyyyMM");
                    historyItem.setDate(_date);
                    historyItem.setState(1);
                }
            }
        });

    }

    /**
     * Adds one row per entry in list order; null or empty lists add nothing.
     */
    private void addItemViews(List<HistoryEntry> list, LinearLayout container, int type) {
        if (list == null || list.size() == 0)
            return;

        for (HistoryEntry item : list) {
            addItemView(container, item, type);
        }
    }


    /**
     * Wraps loaded entries with state 0 so unchanged data is not counted as edited; null or empty
     * input leaves target as it is.
     */
    private void fillItems(List<HistoryEntry> target, List<DiseaseRecords.DiseaseEntry> items) {
        if (items == null || items.isEmpty())
            return;

        for (DiseaseRecords.DiseaseEntry item : items) {
            target.add(new HistoryEntry(item.getDate(), item.getName(), 0));
        }
    }


    /**
     * Checks entries in order and stops at the first missing name or date, showing that section's
     * toast. The name is checked before the date, so an entry missing both reports only the name.
     * Null or empty lists pass.
     */
    private boolean validateItems(List<HistoryEntry> items, int section) {
        if (items == null || items.isEmpty()) {
            return true;
        } else {

            for (HistoryEntry item : items) {

                String date = item.getDate();

                if (TextUtils.isEmpty(item.getName())) {

                    switch (section) {
                        case 1:
                            DialogUtils.showToast(this, getString(R.string.disease_name_can_not_null));
                            break;
                        case 2:
                            DialogUtils.showToast(this, getString(R.string.operation_name_not_null));
                            break;
                        case 3:
                            DialogUtils.showToast(this, getString(R.string.injury_name_not_null));
                            break;
                        case 4:
                            DialogUtils.showToast(this, getString(R.string.transfusion_blood_name_not_nul));
                            break;
                        default:
                            break;
                    }
                    return false;
                }

                if (TextUtils.isEmpty(date)) {

                    switch (section) {
                        case 1:
                            DialogUtils.showToast(this, getString(R.string.disease_date_not_null));
                            break;
                        case 2:
                            DialogUtils.showToast(this, getString(R.string.operation_date_not_null));
                            break;
                        case 3:
                            DialogUtils.showToast(this, getString(R.string.injury_date_not_null));
                            break;
                        case 4:
                            DialogUtils.showToast(this, getString(R.string.transfusion_blood_date_not_null));
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * True as soon as one entry has state 1; items must be non-null, which loadPastHistory ensures
     * by creating all four lists first.
     */
    private boolean hasChangedItems(List<HistoryEntry> items) {

        boolean isChanged = false;
        for (HistoryEntry item : items) {
            if (item.getState() == 1) {
                isChanged = true;
                break;
            }
        }
        return isChanged;
    }

    @SuppressLint("ResourceAsColor")
    private void initTitle() {
        setTitle(R.string.past_medical_history_title);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initService, since loading adds rows into the containers and
        // the date picker needs the dialog created there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_past_medical_history);

        initTitle();
        initViews();
        initService();
    }

    private void initViews() {


        diseaseContainer = (LinearLayout) findViewById(R.id.ll_add_jb);
        operationContainer = (LinearLayout) findViewById(R.id.ll_add_ss);
        injuryContainer = (LinearLayout) findViewById(R.id.ll_add_ws);
        transfusionContainer = (LinearLayout) findViewById(R.id.ll_add_sx);

        completeButton = (Button) findViewById(R.id.btn_complete);
        completeButton.setOnClickListener(this);

        loadingDialog = new WheelDialog(this);
        loadingDialog.setContentView(R.layout.dialog_past_history_date);

        findViewById(R.id.ll_jb_add).setOnClickListener(this);
        findViewById(R.id.ll_ss_add).setOnClickListener(this);
        findViewById(R.id.ll_ws_add).setOnClickListener(this);
        findViewById(R.id.ll_sx_add).setOnClickListener(this);

    }


    private void initService() {
        historyService = new UploadRequest(this);

        loadPastHistory();
    }


    private void loadPastHistory() {

        // Lists are created before the extra is read, so with no PastHistoryBean the screen still
        // has four empty lists, zero original counts, and working add buttons.
        diseaseList = new ArrayList<HistoryEntry>();
        operationList = new ArrayList<HistoryEntry>();
        injuryList = new ArrayList<HistoryEntry>();
        transfusionList = new ArrayList<HistoryEntry>();

        Intent intent = getIntent();
        DiseaseRecords pastHistoryBean = (DiseaseRecords) intent.getSerializableExtra("PastHistoryBean");

        if (pastHistoryBean == null)
            return;

        // Section mapping, in DiseaseRecords' field order: disease rows come from
        // getPastIllnesses, operation rows from getSurgeryHistory, injury rows from
        // getAllergyHistory and transfusion rows from getFamilyIllnesses.
        fillItems(diseaseList, pastHistoryBean.getPastIllnesses());
        fillItems(operationList, pastHistoryBean.getSurgeryHistory());
        fillItems(injuryList, pastHistoryBean.getAllergyHistory());
        fillItems(transfusionList, pastHistoryBean.getFamilyIllnesses());

        // Counts are taken after filling and before any user action, so they reflect the loaded
        // data only.
        originalDiseaseCount = diseaseList.size();
        originalOperationCount = operationList.size();
        originalInjuryCount = injuryList.size();
        originalTransfusionCount = transfusionList.size();

        addItemViews(diseaseList, diseaseContainer, 1);
        addItemViews(operationList, operationContainer, 2);
        addItemViews(injuryList, injuryContainer, 3);
        addItemViews(transfusionList, transfusionContainer, 4);
    }


    private void submitHistory() {


        // These locals shadow the list fields; the fields keep the entries and the locals hold
        // their joined strings.
        String diseaseList = joinHistoryItems(this.diseaseList);
        String operationList = joinHistoryItems(this.operationList);
        String injuryList = joinHistoryItems(this.injuryList);
        String transfusionList = joinHistoryItems(this.transfusionList);

        // The payload is built before the request so it exists when onResponse handles the result.
        buildSubmitPayload();


        historyService.updatePastHistory(diseaseList, operationList, injuryList, transfusionList);
    }


    /**
     * Copies each non-empty section into plain DiseaseEntry objects without the state flag. A
     * section with no entries gets no setter call, so the payload keeps the default
     * HistoryStore.HistoryPayload has for it.
     */
    private void buildSubmitPayload() {

        historyPayload = new HistoryStore.HistoryPayload();

        List<DiseaseRecords.DiseaseEntry> items;


        items = new ArrayList<DiseaseRecords.DiseaseEntry>();
        if (!(diseaseList == null || diseaseList.isEmpty())) {
            for (HistoryEntry entry : diseaseList) {
                items.add(new DiseaseRecords.DiseaseEntry(entry.getDate(), entry.getName()));
            }

            historyPayload.setDiseaseHistory(items);
        }

        items = new ArrayList<DiseaseRecords.DiseaseEntry>();
        if (!(operationList == null || operationList.isEmpty())) {
            for (HistoryEntry entry : operationList) {
                items.add(new DiseaseRecords.DiseaseEntry(entry.getDate(), entry.getName()));
            }

            historyPayload.setOperationHistory(items);
        }

        items = new ArrayList<DiseaseRecords.DiseaseEntry>();

        if (!(injuryList == null || injuryList.isEmpty())) {
            for (HistoryEntry entry : injuryList) {
                items.add(new DiseaseRecords.DiseaseEntry(entry.getDate(), entry.getName()));
            }
            historyPayload.setInjuryHistory(items);
        }

        items = new ArrayList<DiseaseRecords.DiseaseEntry>();
        if (!(transfusionList == null || transfusionList.isEmpty())) {
            for (HistoryEntry entry : transfusionList) {
                items.add(new DiseaseRecords.DiseaseEntry(entry.getDate(), entry.getName()));
            }

            historyPayload.setTransfusionHistory(items);
        }

    }


    /**
     * Sections are checked in order 1 to 4 and checking stops at the first failure, so the user
     * sees one toast at a time.
     */
    private boolean validateAll() {
        // 只需要做有效性验证
        // 大于0 的数据必填，留空提示相应 提示


        if (!validateItems(diseaseList, 1)) {
            return false;
        }
        if (!validateItems(operationList, 2)) {
            return false;
        }
        if (!validateItems(injuryList, 3)) {
            return false;
        }
        if (!validateItems(transfusionList, 4)) {
            return false;
        }


        return true;
    }

    /**
     * Example: with two loaded diseases, deleting one and adding one gives size 2 again, but the
     * added entry has state 1, so this returns true. Deleting without adding gives size 1 against
     * 2 and also returns true.
     */
    private boolean hasUnsavedChanges() {


        if (diseaseList.size() != originalDiseaseCount
                ||
                operationList.size() != originalOperationCount
                ||
                injuryList.size() != originalInjuryCount
                ||
                transfusionList.size() != originalTransfusionCount
                ||
                hasChangedItems(diseaseList)
                ||
                hasChangedItems(operationList)
                ||
                hasChangedItems(injuryList)
                ||
                hasChangedItems(transfusionList)
                ) {
            return true;
        }

        return false;
    }


    /**
     * Only the add_disease_history result is handled. code == 0 means success. Otherwise o is shown
     * as the message and the screen stays open for another try. The loading dialog is dismissed
     * for every result.
     */
    @Override
    public void onResponse(int code, Object o, int method, int connectionId) {

        DialogUtils.dismissLoadingDialog();

        if (method == R.string.add_disease_history) {
            // 上传病史成功，返回上一个界面

            if (code == 0) {


                // 本地存一份拷贝
                historyPayload.setResultCode(code);
                HistoryStore.getInstance().save(historyPayload);


                DialogUtils.showToast(this, getString(R.string.modify_success));

                finish();
            } else {
                DialogUtils.showToast(this, (String) o);
            }
        }
    }

    /**
     * Handles the add controls of each section. A new entry starts with an empty name and date and
     * state 1, is appended to its list and gets a row, so validation requires both fields before
     * upload. Always returns false.
     */
    public boolean onAddClick(View v) {
        switch (v.getId()) {
            case R.id.ll_jb_add:
            case R.id.iv_jb_add:
            case R.id.tv_jb_content:
                HistoryEntry entry = new HistoryEntry("", "", 1);
                diseaseList.add(entry);
                addItemView(diseaseContainer, entry, 1);
                break;
            case R.id.ll_ss_add:
            case R.id.iv_ss_add:
            case R.id.tv_ss_content:
                entry = new HistoryEntry("", "", 1);
                operationList.add(entry);
                addItemView(operationContainer, entry, 2);
                break;
            case R.id.ll_ws_add:
            case R.id.iv_ws_add:
            case R.id.tv_ws_content:
                entry = new HistoryEntry("", "", 1);
                injuryList.add(entry);
                addItemView(injuryContainer, entry, 3);
                break;
            case R.id.ll_sx_add:
            case R.id.iv_sx_add:
            case R.id.tv_sx_content:
                entry = new HistoryEntry("", "", 1);
                transfusionList.add(entry);
                addItemView(transfusionContainer, entry, 4);
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_complete:
                // With no changes the screen closes without a request; otherwise a loading dialog
                // stays up until onResponse dismisses it.
                if (hasUnsavedChanges()) {
                    if (validateAll()) {
                        DialogUtils.showLoadingDialog(this, getString(R.string.pull_to_refresh_refreshing_label));
                        submitHistory();
                    }
                } else {
                    finish();
                }
                break;
        }
        // Runs for every click after the switch, so the add controls registered in initViews reach
        // onAddClick through this listener; the complete button matches none of its cases.
        onAddClick(v);
    }
}
