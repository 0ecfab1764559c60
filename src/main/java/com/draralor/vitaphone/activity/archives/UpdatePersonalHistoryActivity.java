/*
 * Lets the user edit a personal history made of smoking, drinking and three free-text lists, then
 * uploads the result as JSON. onCreate binds the widgets first, then loadHistory fills the
 * spinners, date texts and list rows from the ArchiveDetail passed in the intent and keeps a copy
 * of the loaded values. Pressing the complete button runs collectInput, validateInput and
 * isDataChanged in that order. All three work on the shared smokeRecord and drinkRecord fields and
 * the three ListItem lists. Unchanged data just closes the screen, and changed data goes out
 * through submitProfile. onResponse then passes the same records and lists to
 * PersonalHistoryManager and closes the screen. A status code is the spinner position plus one,
 * both when loading and when collecting.
 */
package com.draralor.vitaphone.activity.archives;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.activity.archives.sync.ArchiveDetail;
import com.draralor.vitaphone.activity.archives.sync.ArchiveDetail.LimitRange;
import com.draralor.vitaphone.activity.archives.sync.ArchiveDetail.SignRange;
import com.draralor.vitaphone.activity.archives.sync.PersonalHistoryManager;
import com.draralor.vitaphone.activity.archives.sync.PersonalHistoryManager.PersonalHistoryRequest;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.HealthProfile;
import com.draralor.vitaphone.dialog.WheelDialog;
import com.draralor.vitaphone.measure.SoftKeyboardHelper;
import com.draralor.vitaphone.util.DateUtil;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.views.wheel.DatePickerWheel;
import com.draralor.vitaphone.views.wheel.ScreenSize;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for the complete button, the date rows, the amount rows and
 * the add rows. It is also the ResponseCallback that receives the save reply from profileApi.
 */
public class UpdatePersonalHistoryActivity extends BaseTitleActivity implements View.OnClickListener, ResponseCallback {
    private LinearLayout drugLayout;
    private LinearLayout foodLayout;
    private LinearLayout diseaseLayout;

    private LinearLayout smokingNumberLayout;
    private LinearLayout smokingStartLayout;
    private LinearLayout smokingEndLayout;
    private LinearLayout drinkNumberLayout;
    private LinearLayout drinkStartLayout;
    private LinearLayout drinkEndLayout;

    private ImageView smokingNumberIcon;
    private ImageView smokingStartIcon;
    private ImageView smokingEndIcon;
    private ImageView drinkNumberIcon;
    private ImageView drinkStartIcon;
    private ImageView drinkEndIcon;

    private Spinner smokingStatusSpinner;
    private Spinner drinkFrequencySpinner;

    private TextView smokingStartTime;
    private TextView smokingEndTime;
    private TextView drinkStartTime;
    private TextView drinkEndTime;

    private EditText drinkNumberEdit;
    private EditText smokingNumberEdit;

    private TextView completeButton;

    /**
     * A single dialog is reused for all four date fields; showTimePicker builds a fresh wheel into
     * its content layout each time it opens.
     */
    private WheelDialog dateDialog;
    /**
     * The year and month the wheel opens at, read through a Calendar in showTimePicker.
     */
    private long pickerTimeMillis;
    /**
     * These hold the values as loaded by loadHistory, and isDataChanged compares the collected
     * records against them. The -1 and empty-string defaults stay when no record was loaded.
     * collectInput also stores -1 for an empty amount field and an empty string for an empty date,
     * so an empty form compares equal to these defaults.
     */
    private int savedDrinkStatus = -1;
    private int savedDrinkAmount = -1;
    private String savedDrinkStart = "";
    private String savedDrinkStop = "";
    private int savedSmokeStatus = -1;
    private int savedSmokeAmount = -1;
    private String savedSmokeStart = "";
    private String savedSmokeStop = "";
    /**
     * This is the TextView the open date dialog writes into; its id picks the branch in the
     * dialog's submit listener.
     */
    private View clickedTimeView;
    /**
     * Set from the archive in loadHistory, created when null and overwritten by collectInput, and
     * then read by validateInput, isDataChanged, submitProfile and buildSaveRequest.
     */
    private LimitRange smokeRecord;
    /**
     * Same life cycle as smokeRecord, but for the drinking section, with statuses 1 to 5 instead
     * of 1 to 3.
     */
    private SignRange drinkRecord;
    /**
     * Created in initData. submitProfile sends the JSON body through it, and the reply arrives in
     * onResponse.
     */
    private UploadRequest profileApi;

    /**
     * These lists hold the rows currently shown in the drug, food and disease sections, in display
     * order. Deleting a row removes its item from here, and the add buttons append here.
     */
    private List<ListItem> drugList = new ArrayList<UpdatePersonalHistoryActivity.ListItem>();
    private List<ListItem> foodList = new ArrayList<UpdatePersonalHistoryActivity.ListItem>();
    private List<ListItem> diseaseList = new ArrayList<UpdatePersonalHistoryActivity.ListItem>();

    /**
     * These are the list sizes right after loadHistory, and isDataChanged counts any difference
     * from the current size as a change. They stay 0 when the archive had no entries for that
     * list.
     */
    private int initialDrugCount = 0;
    private int initialFoodCount = 0;
    private int initialDiseaseCount = 0;

    /**
     * One editable row in a list section. Its text follows the row's EditText through a
     * TextWatcher, and its type flag tells isDataChanged whether the row is new or was typed into.
     */
    private class ListItem {
        /**
         * 0表示未修改；1表示新增或已编辑；
         */
        private int type;
        /**
         * Starts as the loaded value, or as an empty string for a row added with an add button.
         */
        private String text;

        public ListItem(String text, int type) {
            this.text = text;
            this.type = type;
        }

        public String getText() {
            return this.text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getType() {
            return this.type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Inflates one row into addLayout, labels it with type and shows the item's text. It then
     * wires the delete icon and the text watcher to that same item. index picks the list the
     * delete icon removes from: 1 for drugs, 2 for foods and 3 for diseases. Any other value
     * removes only the view.
     */
    private void addItemView(final LinearLayout addLayout, String type, final ListItem item, final int index) {
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final View view = View.inflate(UpdatePersonalHistoryActivity.this, R.layout.child_view_gerenshi, null);
        addLayout.addView(view, linearLayoutParams);

        ImageView cancelImageView = (ImageView)view.findViewById(R.id.iv_cancel_in);
        TextView nameTextView = (TextView)view.findViewById(R.id.tv_title_in);
        final EditText editText = (EditText)view.findViewById(R.id.et_title_content_in);
        // Every inflated row asks for focus and the soft keyboard, including rows added while
        // loading.
        editText.requestFocusFromTouch();
        SoftKeyboardHelper.showSoftKeyboard(UpdatePersonalHistoryActivity.this, editText);
        nameTextView.setText(type);
        // The text is set before the watcher below is attached, so showing a loaded value leaves
        // the item's type at 0. Only later edits mark it as 1.
        editText.setText(item.getText());

        // Deleting removes both the view and the item. ListItem does not override equals, so
        // List.remove matches the exact instance even when two rows hold the same text.
        cancelImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addLayout.removeView(view);
                switch (index) {
                case 1:
                    drugList.remove(item);
                    break;
                case 2:
                    foodList.remove(item);
                    break;
                case 3:
                    diseaseList.remove(item);
                    break;
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Every edit marks the item as changed, even one that restores the original text, so
            // isDataChanged will then report a change.
            public void afterTextChanged(Editable s) {
                String text = editText.getText().toString();
                item.setText(text);
                item.setType(1);
            }
        });
    }

    /**
     * Copies an ArchiveDetail into the lists, the spinners and the date fields, and records the
     * loaded smoke and drink values in the saved fields. It does nothing when archiveDetail is
     * null. In that case both records stay null until collectInput creates them, and the initial
     * counts stay 0.
     */
    private void loadHistory(ArchiveDetail archiveDetail) {
        if (archiveDetail != null) {
            // The primary item feeds the smoking section and the secondary item feeds the drinking
            // section.
            smokeRecord = archiveDetail.getPrimaryItem();
            drinkRecord = archiveDetail.getSecondaryItem();

            // Symptoms fill the drug list, signs fill the food list and advice fills the disease
            // list. Empty or null entries are dropped, and each kept item starts with type 0.
            List<String> symptomList = archiveDetail.getSymptoms();
            if (symptomList != null && !symptomList.isEmpty()) {
                for (String hospitalName : symptomList) {
                    if (!TextUtils.isEmpty(hospitalName)) {
                        drugList.add(new ListItem(hospitalName, 0));
                    }
                }
            }
            List<String> signList = archiveDetail.getSigns();
            if (signList != null && !signList.isEmpty()) {
                for (String departmentName : signList) {
                    if (!TextUtils.isEmpty(departmentName)) {
                        foodList.add(new ListItem(departmentName, 0));
                    }
                }
            }
            List<String> adviceList = archiveDetail.getAdvice();
            if (adviceList != null && !adviceList.isEmpty()) {
                for (String doctorName : adviceList) {
                    if (!TextUtils.isEmpty(doctorName)) {
                        diseaseList.add(new ListItem(doctorName, 0));
                    }
                }
            }
            if (smokeRecord != null) {
                int status = smokeRecord.getType();
                int amount = smokeRecord.getAmount();
                String start = smokeRecord.getStart();
                String stop = smokeRecord.getStop();
                String startStr = "";
                String endStr = "";

                // A stored date needs at least six characters in the form yyyyMM, which
                // collectInput also produces. The first four become the year, followed by the year
                // label, and the next two become the month, followed by the month label.
                if (!TextUtils.isEmpty(start)) {
                    startStr = start.substring(0, 4) + getString(R.string.public_year) + start.substring(4, 6) + getString(R.string.public_month);
                }

                if (!TextUtils.isEmpty(stop)) {
                    endStr = stop.substring(0, 4) + getString(R.string.public_year) + stop.substring(4, 6) + getString(R.string.public_month);
                }

                // Status 1 selects position 0 and fills nothing. Status 2 fills the amount, start
                // and end. Status 3 fills the amount and start. Any other status leaves the
                // spinner where it was.
                if (status == 1) {
                    smokingStatusSpinner.setSelection(0);
                }
                else if (status == 2) {
                    smokingStatusSpinner.setSelection(1);
                    smokingNumberEdit.setText(amount + "");
                    smokingStartTime.setText(startStr);
                    smokingEndTime.setText(endStr);
                }
                else if (status == 3) {
                    smokingStatusSpinner.setSelection(2);
                    smokingNumberEdit.setText(amount + "");
                    smokingStartTime.setText(startStr);
                }

                // The values are stored even for status 1, so a later status change is detected by
                // isDataChanged.
                savedSmokeStatus = status;
                savedSmokeAmount = amount;
                savedSmokeStart = start;
                savedSmokeStop = stop;
            }
            else {
                // Without a smoking record the spinner shows position 0, which collectInput turns
                // back into status 1.
                smokingStatusSpinner.setSelection(0);
            }

            if (drinkRecord != null) {
                int status = drinkRecord.getType();
                int amount = drinkRecord.getAmount();
                String start = drinkRecord.getStart();
                String stop = drinkRecord.getStop();

                String startStr = "";
                String endStr = "";
                if (!TextUtils.isEmpty(start)) {
                    startStr = start.substring(0, 4) + getString(R.string.public_year) + start.substring(4, 6) + getString(R.string.public_month);
                }
                if (!TextUtils.isEmpty(stop)) {
                    endStr = stop.substring(0, 4) + getString(R.string.public_year) + stop.substring(4, 6) + getString(R.string.public_month);
                }
                // Drinking statuses 2 to 4 show the amount and start; only status 5 also shows the
                // end date. This matches what updateDrinkVisibility reveals for positions 1 to 4.
                if (status == 1) {
                    drinkFrequencySpinner.setSelection(0);
                }
                else if (status == 2) {
                    drinkFrequencySpinner.setSelection(1);
                    drinkNumberEdit.setText(amount + "");
                    drinkStartTime.setText(startStr);
                }
                else if (status == 3) {
                    drinkFrequencySpinner.setSelection(2);
                    drinkNumberEdit.setText(amount + "");
                    drinkStartTime.setText(startStr);
                }
                else if (status == 4) {
                    drinkFrequencySpinner.setSelection(3);
                    drinkNumberEdit.setText(amount + "");
                    drinkStartTime.setText(startStr);
                }
                else if (status == 5) {
                    drinkFrequencySpinner.setSelection(4);
                    drinkNumberEdit.setText(amount + "");
                    drinkStartTime.setText(startStr);
                    drinkEndTime.setText(endStr);
                }

                // These saved values are what isDataChanged compares drinking against; with no
                // record they keep their defaults.
                savedDrinkStatus = status;
                savedDrinkAmount = amount;
                savedDrinkStart = start;
                savedDrinkStop = stop;
            }
            else {
                drinkFrequencySpinner.setSelection(0);
            }

            if (!drugList.isEmpty()) {

                // Entries with empty text were skipped when the list was filled, so the count
                // excludes them.
                initialDrugCount = drugList.size();
                for (int i = 0; i < initialDrugCount; i++) {
                    ListItem drugItem = drugList.get(i);
                    if (!TextUtils.isEmpty(drugItem.getText())) {
                        addItemView(drugLayout, getString(R.string.drug_name), drugItem, 1);
                    }
                }
            }

            if (!foodList.isEmpty()) {
                // Each loaded food gets a row whose delete icon removes it from foodList, because
                // the index passed is 2.
                initialFoodCount = foodList.size();
                for (int i = 0; i < initialFoodCount; i++) {
                    ListItem foodItem = foodList.get(i);
                    if (!TextUtils.isEmpty(foodItem.getText())) {
                        addItemView(foodLayout, getString(R.string.food_name), foodItem, 2);
                    }
                }
            }

            if (!diseaseList.isEmpty()) {
                // Loaded disease rows pass index 3, so deleting one removes it from diseaseList.
                initialDiseaseCount = diseaseList.size();
                for (int i = 0; i < initialDiseaseCount; i++) {
                    ListItem diseaseName = diseaseList.get(i);
                    if (!TextUtils.isEmpty(diseaseName.getText())) {
                        addItemView(diseaseLayout, getString(R.string.disease_name), diseaseName, 3);
                    }
                }
            }

        }
    }

    /**
     * Opens the date dialog for one of the four date rows. The clicked row layout is swapped for
     * the TextView inside it, because the submit listener switches on TextView ids. A view with
     * any other id is kept as it is and then matches no branch when submitted.
     */
    private void showTimePicker(View view) {
        switch (view.getId()) {
        case R.id.ll_smoking_start_time:
            view = smokingStartTime;
            break;
        case R.id.ll_smoking_end_time:
            view = smokingEndTime;
            break;
        case R.id.ll_drink_wine_start_time:
            view = drinkStartTime;
            break;
        case R.id.ll_drink_wine_end_time:
            view = drinkEndTime;
            break;
        }
        clickedTimeView = view;
        ScreenSize size = new ScreenSize(this);
        // A new wheel is built on every opening, and both button listeners are set again each time
        // so they capture this wheel and not an older one.
        final DatePickerWheel picker = new DatePickerWheel(dateDialog.getContentLayout(), true);
        picker.screenHeight = size.getHeight();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(pickerTimeMillis);
        // Calendar.MONTH is zero based; it is passed through unchanged together with the year.
        picker.setupYearMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
        dateDialog.show();
        Button cancelButton = (Button)dateDialog.getContentLayout().findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dateDialog.cancel();
            }
        });
        Button submitButton = (Button)dateDialog.getContentLayout().findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog closes first. The chosen year-month text then replaces the field, and
                // its color changes to text_color_3. collectInput later parses this text with the
                // yyyy年MM月 pattern.
                dateDialog.cancel();
                int id = clickedTimeView.getId();
                switch (id) {
                case R.id.tv_smoking_start_time:
                    smokingStartTime.setText(picker.getYearMonth());
                    smokingStartTime.setTextColor(getResources().getColor(R.color.text_color_3));
                    break;
                case R.id.tv_smoking_end_time:
                    smokingEndTime.setText(picker.getYearMonth());
                    smokingEndTime.setTextColor(getResources().getColor(R.color.text_color_3));
                    break;
                case R.id.tv_drink_wine_start_time:
                    drinkStartTime.setText(picker.getYearMonth());
                    drinkStartTime.setTextColor(getResources().getColor(R.color.text_color_3));
                    break;
                case R.id.tv_drink_wine_end_time:
                    drinkEndTime.setText(picker.getYearMonth());
                    drinkEndTime.setTextColor(getResources().getColor(R.color.text_color_3));
                    break;
                }
            }
        });
    }

    /**
     * Shows the rows and icons for a smoking spinner position. Position 0 hides the amount, start
     * and end; position 1 shows all three; position 2 shows the amount and start only. Hidden rows
     * keep their text, and collectInput still reads it. The status checks in validation,
     * comparison and upload decide which values count.
     */
    private void updateSmokeVisibility(int selection) {
        if (selection == 0) {
            smokingNumberLayout.setVisibility(View.GONE);
            smokingStartLayout.setVisibility(View.GONE);
            smokingEndLayout.setVisibility(View.GONE);
            smokingNumberIcon.setVisibility(View.GONE);
            smokingStartIcon.setVisibility(View.GONE);
            smokingEndIcon.setVisibility(View.GONE);
        }
        else if (selection == 1) {
            smokingNumberLayout.setVisibility(View.VISIBLE);
            smokingStartLayout.setVisibility(View.VISIBLE);
            smokingEndLayout.setVisibility(View.VISIBLE);
            smokingNumberIcon.setVisibility(View.VISIBLE);
            smokingStartIcon.setVisibility(View.VISIBLE);
            smokingEndIcon.setVisibility(View.VISIBLE);
        }
        else if (selection == 2) {
            smokingNumberLayout.setVisibility(View.VISIBLE);
            smokingStartLayout.setVisibility(View.VISIBLE);
            smokingEndLayout.setVisibility(View.GONE);
            smokingNumberIcon.setVisibility(View.VISIBLE);
            smokingStartIcon.setVisibility(View.VISIBLE);
            smokingEndIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Position 0 hides everything. Positions 1 to 3 show the amount and start, and position 4 adds
     * the end date. Any other position leaves visibility unchanged.
     */
    private void updateDrinkVisibility(int selection) {
        if (selection == 0) {
            drinkNumberLayout.setVisibility(View.GONE);
            drinkStartLayout.setVisibility(View.GONE);
            drinkEndLayout.setVisibility(View.GONE);
            drinkNumberIcon.setVisibility(View.GONE);
            drinkStartIcon.setVisibility(View.GONE);
            drinkEndIcon.setVisibility(View.GONE);
        }
        else if (selection == 1 || selection == 2 || selection == 3) {
            drinkNumberLayout.setVisibility(View.VISIBLE);
            drinkStartLayout.setVisibility(View.VISIBLE);
            drinkEndLayout.setVisibility(View.GONE);
            drinkNumberIcon.setVisibility(View.VISIBLE);
            drinkStartIcon.setVisibility(View.VISIBLE);
            drinkEndIcon.setVisibility(View.GONE);
        }
        else if (selection == 4) {
            drinkNumberLayout.setVisibility(View.VISIBLE);
            drinkStartLayout.setVisibility(View.VISIBLE);
            drinkEndLayout.setVisibility(View.VISIBLE);
            drinkNumberIcon.setVisibility(View.VISIBLE);
            drinkStartIcon.setVisibility(View.VISIBLE);
            drinkEndIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Styles the title bar. The lint suppression covers passing color resource ids, such as the
     * one given to setTitleColor.
     */
    @SuppressLint("ResourceAsColor")
    private void initTitle() {
        setTitle(R.string.personal_history_title);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);

    }

    /**
     * The order matters here. initViews must bind the widgets and attach the spinner listeners
     * before initData runs, because loadHistory writes into those widgets and its setSelection
     * calls drive the visibility updates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_history);
        initTitle();
        initViews();
        initData();
    }

    /**
     * Binds all widgets and sends clicks from the complete button, the four date rows, the two
     * amount rows and the three add rows to onClick. Both spinners get their string-array adapters
     * here, and the positions in those arrays are the status codes minus one.
     */
    private void initViews() {
        drugLayout = (LinearLayout)findViewById(R.id.ll_add_ywgms);
        foodLayout = (LinearLayout)findViewById(R.id.ll_add_swgms);
        diseaseLayout = (LinearLayout)findViewById(R.id.ll_add_jzs);

        smokingNumberLayout = (LinearLayout)findViewById(R.id.ll_smoking_number);
        smokingStartLayout = (LinearLayout)findViewById(R.id.ll_smoking_start_time);
        smokingEndLayout = (LinearLayout)findViewById(R.id.ll_smoking_end_time);
        drinkNumberLayout = (LinearLayout)findViewById(R.id.ll_drink_wine_number);
        drinkStartLayout = (LinearLayout)findViewById(R.id.ll_drink_wine_start_time);
        drinkEndLayout = (LinearLayout)findViewById(R.id.ll_drink_wine_end_time);

        smokingNumberIcon = (ImageView)findViewById(R.id.iv_smoking_number);
        smokingStartIcon = (ImageView)findViewById(R.id.iv_smoking_start_time);
        smokingEndIcon = (ImageView)findViewById(R.id.iv_smoking_end_time);
        drinkNumberIcon = (ImageView)findViewById(R.id.iv_drink_wine_number);
        drinkStartIcon = (ImageView)findViewById(R.id.iv_drink_wine_start_time);
        drinkEndIcon = (ImageView)findViewById(R.id.iv_drink_wine_end_time);

        smokingStatusSpinner = (Spinner)findViewById(R.id.sp_smoking_status);
        drinkFrequencySpinner = (Spinner)findViewById(R.id.sp_drink_wine_frequency);

        smokingStartTime = (TextView)findViewById(R.id.tv_smoking_start_time);
        smokingEndTime = (TextView)findViewById(R.id.tv_smoking_end_time);
        drinkStartTime = (TextView)findViewById(R.id.tv_drink_wine_start_time);
        drinkEndTime = (TextView)findViewById(R.id.tv_drink_wine_end_time);

        drinkNumberEdit = (EditText)findViewById(R.id.et_drink_wine_number);
        smokingNumberEdit = (EditText)findViewById(R.id.et_smoking_number);

        // The field is typed as TextView, but the layout view is cast to Button.
        completeButton = (Button)findViewById(R.id.btn_complete);
        completeButton.setOnClickListener(this);
        // Created once here and reused by every showTimePicker call.
        dateDialog = new WheelDialog(this);
        dateDialog.setContentView(R.layout.dialog_past_history_date);

        smokingStartLayout.setOnClickListener(this);
        smokingEndLayout.setOnClickListener(this);
        drinkStartLayout.setOnClickListener(this);
        drinkEndLayout.setOnClickListener(this);

        // Tapping anywhere on an amount row focuses its EditText and opens the keyboard, handled
        // in onClick.
        smokingNumberLayout.setOnClickListener(this);
        drinkNumberLayout.setOnClickListener(this);

        findViewById(R.id.ll_ywgms_add).setOnClickListener(this);
        findViewById(R.id.ll_swgms_add).setOnClickListener(this);
        findViewById(R.id.ll_jzs_add).setOnClickListener(this);

        // Every selection, whether the user makes it or loadHistory's setSelection does, updates
        // which smoking rows are visible.
        smokingStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateSmokeVisibility(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        drinkFrequencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateDrinkVisibility(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The entries are read from resources. Collected drink status is this array's selected
        // index plus one, so reordering the array changes the codes sent.
        String[] drinkFrequencyArry = getResources().getStringArray(R.array.sp_drink_wine_frequency_arry);
        ArrayAdapter<String> drinkFrequencyAdapter = new ArrayAdapter<String>(this, R.layout.spinner_string_textview, drinkFrequencyArry);
        drinkFrequencySpinner.setAdapter(drinkFrequencyAdapter);

        String[] smokingStatusArry = getResources().getStringArray(R.array.smoking_status_array);
        ArrayAdapter<String> smokingStatusAdapter = new ArrayAdapter<String>(this, R.layout.spinner_string_textview, smokingStatusArry);
        smokingStatusSpinner.setAdapter(smokingStatusAdapter);

    }

    /**
     * The archive arrives as a Serializable extra under "PersonalHistoryBean". If it is missing,
     * loadHistory returns without changing anything.
     */
    private void initData() {
        profileApi = new UploadRequest(this);
        ArchiveDetail archiveDetail = (ArchiveDetail)getIntent().getSerializableExtra("PersonalHistoryBean");
        loadHistory(archiveDetail);
    }

    /**
     * Checks the records filled by collectInput, so it must run after that method, which makes
     * both records non-null. It shows a toast for the first missing value and returns false.
     * Smoking status 2 needs an amount, start and stop, and status 3 needs an amount and start.
     * Drinking statuses 2 to 4 need an amount and start, and status 5 adds stop. An amount of -1
     * means the field was empty.
     */
    private boolean validateInput() {
        int status = smokeRecord.getType();
        int amount = smokeRecord.getAmount();
        String start = smokeRecord.getStart();
        String stop = smokeRecord.getStop();

        if (status == 2) {
            if (amount == -1) {
                DialogUtils.showToast(this, getString(R.string.day_smoke_account_can_not_null));
                return false;
            }
            if (TextUtils.isEmpty(start)) {
                DialogUtils.showToast(this, getString(R.string.start_smoke_time_can_not_null));
                return false;
            }
            if (TextUtils.isEmpty(stop)) {
                DialogUtils.showToast(this, getString(R.string.stop_smoke_time_can_not_null));
                return false;
            }
        }
        else if (status == 3) {
            if (amount == -1) {
                DialogUtils.showToast(this, getString(R.string.day_smoke_account_can_not_null));
                return false;
            }
            if (TextUtils.isEmpty(start)) {
                DialogUtils.showToast(this, getString(R.string.start_smoke_time_can_not_null));
                return false;
            }
        }

        int wineStatus = drinkRecord.getType();
        int wineAmount = drinkRecord.getAmount();
        String wineStart = drinkRecord.getStart();
        String wineStop = drinkRecord.getStop();

        if (wineStatus == 2 || wineStatus == 3 || wineStatus == 4) {
            if (wineAmount == -1) {
                DialogUtils.showToast(this, getString(R.string.day_druk_account_can_not_null));
                return false;
            }
            if (TextUtils.isEmpty(wineStart)) {
                DialogUtils.showToast(this, getString(R.string.start_druk_time_can_not_null));
                return false;
            }
        }
        else if (wineStatus == 5) {
            if (wineAmount == -1) {
                DialogUtils.showToast(this, getString(R.string.day_druk_account_can_not_null));
                return false;
            }
            if (TextUtils.isEmpty(wineStart)) {
                DialogUtils.showToast(this, getString(R.string.start_druk_time_can_not_null));
                return false;
            }
            if (TextUtils.isEmpty(wineStop)) {
                DialogUtils.showToast(this, getString(R.string.stop_druk_time_can_not_null));
                return false;
            }
        }

        // A blank list row, such as one just added with an add button, blocks saving until it is
        // filled in or deleted.
        for (int index = 0; index < drugList.size(); index++) {
            ListItem drug = drugList.get(index);
            if (TextUtils.isEmpty(drug.getText())) {
                DialogUtils.showToast(this, getString(R.string.medical_name_can_not_null));
                return false;
            }
        }

        for (int index = 0; index < foodList.size(); index++) {
            ListItem food = foodList.get(index);
            if (TextUtils.isEmpty(food.getText())) {
                DialogUtils.showToast(this, getString(R.string.food_name_can_not_null));
                return false;
            }
        }

        for (int index = 0; index < diseaseList.size(); index++) {
            ListItem disease = diseaseList.get(index);
            if (TextUtils.isEmpty(disease.getText())) {
                DialogUtils.showToast(this, getString(R.string.disease_name_can_not_null));
                return false;
            }
        }

        return true;
    }

    /**
     * Reads every widget into smokeRecord and drinkRecord, creating either one when it is null.
     * The status is the spinner position plus one, so position 2 becomes smoking status 3. An
     * empty amount becomes -1. A date text of the form yyyy年MM月 is parsed and stored as the six
     * digits yyyyMM, and an empty date becomes the empty string.
     */
    private void collectInput() {
        if (smokeRecord == null) {
            smokeRecord = new LimitRange();
        }
        if (drinkRecord == null) {
            drinkRecord = new SignRange();
        }
        String smokingStart;
        String smokingStop;
        int smokingStatus = smokingStatusSpinner.getSelectedItemPosition() + 1;
        String smokingNumber = smokingNumberEdit.getText().toString();
        smokingStart = smokingStartTime.getText().toString();
        smokingStop = smokingEndTime.getText().toString();
        smokeRecord.setType(smokingStatus);

        if (TextUtils.isEmpty(smokingNumber)) {
            smokeRecord.setAmount(-1);
        }
        else {
            // Integer.parseInt throws NumberFormatException on text that is not a whole number
            // within int range.
            smokeRecord.setAmount(Integer.parseInt(smokingNumber));
        }

        if (TextUtils.isEmpty(smokingStart)) {
            smokeRecord.setStart("");
        }
        else {
            // The parse pattern is fixed, so both the text shown by loadHistory and the text from
            // the picker must take the yyyy年MM月 form.
            smokingStart = DateUtil.formatDateTime(DateUtil.parseToMillis(smokingStart, "yyyy年MM月"), "yyyyMM");
            smokeRecord.setStart(smokingStart);
        }

        if (TextUtils.isEmpty(smokingStop)) {
            smokeRecord.setStop("");
        }
        else {
            smokingStop = DateUtil.formatDateTime(DateUtil.parseToMillis(smokingStop, "yyyy年MM月"), "yyyyMM");
            smokeRecord.setStop(smokingStop);
        }

        // Drinking follows the same rules: position plus one, -1 for an empty amount, and yyyyMM
        // or empty for each date.
        int drinkWineStatus = drinkFrequencySpinner.getSelectedItemPosition() + 1;
        String drinkWineNumber = drinkNumberEdit.getText().toString();
        String drinkWineStart = drinkStartTime.getText().toString();
        String drinkWineStop = drinkEndTime.getText().toString();
        drinkRecord.setType(drinkWineStatus);

        if (TextUtils.isEmpty(drinkWineNumber)) {
            drinkRecord.setAmount(-1);
        }
        else {
            drinkRecord.setAmount(Integer.parseInt(drinkWineNumber));
        }

        if (TextUtils.isEmpty(drinkWineStart)) {
            drinkRecord.setStart("");
        }
        else {
            drinkWineStart = DateUtil.formatDateTime(DateUtil.parseToMillis(drinkWineStart, "yyyy年MM月"), "yyyyMM");
            drinkRecord.setStart(drinkWineStart);
        }

        if (TextUtils.isEmpty(drinkWineStop)) {
            drinkRecord.setStop("");
        }
        else {
            drinkWineStop = DateUtil.formatDateTime(DateUtil.parseToMillis(drinkWineStop, "yyyy年MM月"), "yyyyMM");
            drinkRecord.setStop(drinkWineStop);
        }
    }

    /**
     * Builds the upload JSON from the two records and the three lists and sends it with
     * saveHealthProfile; the reply comes back through onResponse. A HealthProfile is filled with
     * matching maps and lists alongside the JSON. For example, drinking status 3 with amount 2
     * gives alcoholRecord as status 3, amount 2 and the start text, with no stop key.
     */
    private void submitProfile() throws JSONException {
        HealthProfile profile = new HealthProfile();

        Map<String, Object> alcoholRecord = new HashMap<String, Object>();
        JSONObject rootJSON = new JSONObject();
        int alcoholStatus = drinkRecord.getType();
        int amount = drinkRecord.getAmount();
        String start = drinkRecord.getStart();
        String stop = drinkRecord.getStop();
        alcoholRecord.put("status", alcoholStatus);
        JSONObject alcoholRecordJSON = new JSONObject();
        alcoholRecordJSON.put("status", alcoholStatus);
        if (alcoholStatus == 1) {
            // 不饮酒时只提交状态
        }
        else if (alcoholStatus == 2 || alcoholStatus == 3 || alcoholStatus == 4) {
            // Statuses 2 to 4 send the amount and start. The stop value is left out even when the
            // hidden end field still holds text.
            alcoholRecord.put("amount", amount);
            alcoholRecord.put("start", start);
            alcoholRecordJSON.put("amount", amount);
            alcoholRecordJSON.put("start", start);

        }
        else if (alcoholStatus == 5) {
            alcoholRecord.put("amount", amount);
            alcoholRecord.put("start", start);
            alcoholRecord.put("stop", stop);
            alcoholRecordJSON.put("amount", amount);
            alcoholRecordJSON.put("start", start);
            alcoholRecordJSON.put("stop", stop);
        }

        rootJSON.put("alcoholRecord", alcoholRecordJSON);
        profile.setAlcoholRecord(alcoholRecord);

        Map<String, Object> smokeRecordMap = new HashMap<String, Object>();
        int smokeStatus = smokeRecord.getType();
        amount = smokeRecord.getAmount();
        start = smokeRecord.getStart();
        stop = smokeRecord.getStop();

        smokeRecordMap.put("status", smokeStatus);
        JSONObject smokeRecordJSON = new JSONObject();
        smokeRecordJSON.put("status", smokeStatus);
        if (smokeStatus == 1) {
            // 不吸烟时只提交状态
        }
        else if (smokeStatus == 3) {
            // Smoking status 3 sends the amount and start, and status 2 below also sends stop. The
            // branch order differs from drinking, but the fields sent match the visibility rules.
            smokeRecordMap.put("amount", amount);
            smokeRecordMap.put("start", start);
            smokeRecordJSON.put("amount", amount);
            smokeRecordJSON.put("start", start);
        }
        else if (smokeStatus == 2) {
            smokeRecordMap.put("amount", amount);
            smokeRecordMap.put("start", start);
            smokeRecordMap.put("stop", stop);
            smokeRecordJSON.put("amount", amount);
            smokeRecordJSON.put("start", start);
            smokeRecordJSON.put("stop", stop);
        }

        rootJSON.put("smokeRecord", smokeRecordJSON);

        profile.setSmokeRecord(smokeRecordMap);

        // Each list key is written only when the list has items. Deleting every row of a list
        // therefore leaves drugAllergyRecord, foodAllergyRecord or familyDisease out of the JSON
        // entirely.
        if (drugList != null && drugList.size() != 0) {
            List<String> drugNameList = new ArrayList<String>();
            for (ListItem drugName : drugList) {
                drugNameList.add(drugName.getText());
            }

            rootJSON.put("drugAllergyRecord", new JSONArray(drugNameList));

            profile.setDrugAllergyRecord(drugNameList);
        }

        if (foodList != null && foodList.size() != 0) {
            List<String> foodNameList = new ArrayList<String>();
            for (ListItem foodName : foodList) {
                foodNameList.add(foodName.getText());
            }

            rootJSON.put("foodAllergyRecord", new JSONArray(foodNameList));

            profile.setFoodAllergyRecord(foodNameList);
        }

        if (diseaseList != null && diseaseList.size() != 0) {
            List<String> diseaseNameList = new ArrayList<String>();
            for (ListItem diseaseName : diseaseList) {
                diseaseNameList.add(diseaseName.getText());
            }

            rootJSON.put("familyDisease", new JSONArray(diseaseNameList));

            profile.setFamilyDisease(diseaseNameList);
        }

        // Besides sending it, the outgoing JSON is also printed to standard output.
        System.out.println(rootJSON.toString());
        profileApi.saveHealthProfile(rootJSON.toString());
    }

    /**
     * Decides whether the collected input differs from what loadHistory saved. It checks drinking
     * first, then smoking, then the three lists, and returns true at the first difference. A
     * status change returns true without looking any further. When the status is the same, only
     * the fields that status uses are compared, so leftover text in hidden rows does not count.
     */
    private boolean isDataChanged() {
        boolean needsUpdate = true;
        int wineStatus = drinkRecord.getType();
        int wineAmount = drinkRecord.getAmount();
        String wineStart = drinkRecord.getStart();
        String wineStop = drinkRecord.getStop();

        if (wineStatus != savedDrinkStatus) {
            needsUpdate = true;
        }
        else {
            if (wineStatus == 1) {
                // 不饮酒时只比较状态
            }
            else if (wineStatus == 2 || wineStatus == 3 || wineStatus == 4) {
                if (wineAmount != savedDrinkAmount) {
                    needsUpdate = true;
                    return needsUpdate;
                }
                if (!savedDrinkStart.equals(wineStart)) {
                    needsUpdate = true;
                    return needsUpdate;
                }

            }
            else if (wineStatus == 5) {
                if (wineAmount != savedDrinkAmount) {
                    needsUpdate = true;
                    return needsUpdate;
                }
                if (!savedDrinkStart.equals(wineStart)) {
                    needsUpdate = true;
                    return needsUpdate;
                }
                if (!savedDrinkStop.equals(wineStop)) {
                    needsUpdate = true;
                    return needsUpdate;
                }

            }

            // Smoking is compared only when the drinking status matched and none of its fields
            // differed.
            int smokeStatus = smokeRecord.getType();
            int smokeAmount = smokeRecord.getAmount();
            String smokeStart = smokeRecord.getStart();
            String smokeStop = smokeRecord.getStop();

            if (smokeStatus != savedSmokeStatus) {
                needsUpdate = true;
            }
            else {
                if (smokeStatus == 1) {
                    // 不吸烟时只比较状态
                }
                else if (smokeStatus == 3) {
                    if (smokeAmount != savedSmokeAmount) {
                        needsUpdate = true;
                        return needsUpdate;
                    }
                    if (!savedSmokeStart.equals(smokeStart)) {
                        needsUpdate = true;
                        return needsUpdate;
                    }
                }
                else if (smokeStatus == 2) {
                    if (smokeAmount != savedSmokeAmount) {
                        needsUpdate = true;
                        return needsUpdate;
                    }
                    if (!savedSmokeStart.equals(smokeStart)) {
                        needsUpdate = true;
                        return needsUpdate;
                    }
                    if (!savedSmokeStop.equals(smokeStop)) {
                        needsUpdate = true;
                        return needsUpdate;
                    }
                }

                // The size checks catch pure additions and deletions. For example, two loaded
                // foods with one deleted gives a size of 1 against initialFoodCount 2. A deletion
                // plus an addition keeps the size the same, but the new row has type 1 and is
                // caught by the loops below.
                if (initialDrugCount != drugList.size()) {
                    return true;
                }

                if (initialFoodCount != foodList.size()) {
                    return true;
                }

                if (initialDiseaseCount != diseaseList.size()) {
                    return true;
                }

                // Any row that was added or typed into counts as a change, even if its text ended
                // up equal to the loaded text.
                for (ListItem foodParams : foodList) {
                    if (foodParams.getType() == 1) {
                        return true;
                    }
                }

                for (ListItem drugParams : drugList) {
                    if (drugParams.getType() == 1) {
                        return true;
                    }
                }

                for (ListItem diseaseParams : diseaseList) {
                    if (diseaseParams.getType() == 1) {
                        return true;
                    }
                }

                // This is reached only when both statuses and their fields match, all three sizes
                // are unchanged and no item has type 1.
                needsUpdate = false;
            }
        }

        return needsUpdate;
    }

    /**
     * Dismisses the loading dialog for every response, then handles only replies whose request id
     * is R.string.add_health_profile. Code 0 counts as success: buildSaveRequest hands the same
     * records and lists to PersonalHistoryManager, a success toast appears and the screen closes.
     * Any other code shows an error toast and leaves the screen open for another attempt.
     */
    @Override
    public void onResponse(int code, Object data, int requestID, int connectionId) {
        DialogUtils.dismissLoadingDialog();
        if (requestID == R.string.add_health_profile) {
            if (code == 0) {
                PersonalHistoryRequest request = buildSaveRequest(code);
                PersonalHistoryManager.getInstance().submitRequest(request);
                DialogUtils.showToast(this, getString(R.string.modify_success));
                finish();
            }
            else {
                DialogUtils.showToast(this, getString(R.string.update_error));
            }
        }
    }

    /**
     * onClick calls this for every click. The ids of an add row, its icon and its text each append
     * an empty item to the matching list and inflate its row. Any other id does nothing, and the
     * method always returns false.
     */
    public boolean handleAddClick(View view) {
        ListItem listItem;

        switch (view.getId()) {
        case R.id.ll_ywgms_add:
        case R.id.iv_ywgms_add:
        case R.id.tv_ywgms_content:
            // Type 1 marks the new row as changed before anything is typed, so saving it counts as
            // a change.
            listItem = new ListItem("", 1);
            drugList.add(listItem);
            addItemView(drugLayout, getString(R.string.drug_name), listItem, 1);
            break;
        case R.id.ll_swgms_add:
        case R.id.iv_swgms_add:
        case R.id.tv_swgms_content:
            listItem = new ListItem("", 1);
            foodList.add(listItem);
            addItemView(foodLayout, getString(R.string.food_name), listItem, 2);
            break;
        case R.id.ll_jzs_add:
        case R.id.iv_jzs_add:
        case R.id.tv_jzs_content:
            listItem = new ListItem("", 1);
            diseaseList.add(listItem);
            addItemView(diseaseLayout, getString(R.string.disease_name), listItem, 3);
            break;
        default:
            break;
        }

        return false;
    }

    /**
     * Packs the response code, both records and the current texts of the three lists into a
     * PersonalHistoryRequest. A list is set only when it has items. The records are the objects
     * this activity holds, filled by collectInput.
     */
    public PersonalHistoryRequest buildSaveRequest(int code) {
        PersonalHistoryRequest request = new PersonalHistoryRequest();
        request.setStatus(code);
        request.setDrinkRecord(drinkRecord);
        request.setSmokeRecord(smokeRecord);

        if (drugList != null && !drugList.isEmpty()) {
            List<String> drugNameList = new ArrayList<String>();
            for (ListItem drugName : drugList) {
                drugNameList.add(drugName.getText());
            }
            request.setDrugAllergy(drugNameList);
        }

        if (diseaseList != null && !diseaseList.isEmpty()) {
            List<String> diseaseNameList = new ArrayList<String>();
            for (ListItem diseaseName : diseaseList) {
                diseaseNameList.add(diseaseName.getText());
            }
            request.setFamilyDisease(diseaseNameList);
        }

        if (foodList != null && !foodList.isEmpty()) {
            List<String> foodNameList = new ArrayList<String>();
            for (ListItem foodName : foodList) {
                foodNameList.add(foodName.getText());
            }
            request.setFoodAllergy(foodNameList);
        }

        return request;
    }

    /**
     * The complete button runs collectInput, validateInput and isDataChanged in that order. A
     * validation failure returns early, no change just finishes, and a change shows the loading
     * dialog and uploads. The date rows open the picker, and the amount rows focus their field.
     * After the switch, handleAddClick receives the same view, which is how the add rows are
     * handled.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_complete:
            collectInput();
            if (validateInput()) {
                boolean isDataChanged = isDataChanged();
                if (!isDataChanged) {
                    finish();
                }
                else {
                    DialogUtils.showLoadingDialog(this, getString(R.string.public_wait));
                    // A JSONException while building the body is only printed.
                    try {
                        submitProfile();
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            else {
                // Returning here skips handleAddClick, which would not act on the complete
                // button's id anyway.
                return;
            }

            break;
        case R.id.ll_smoking_start_time:
        case R.id.ll_smoking_end_time:
        case R.id.ll_drink_wine_start_time:
        case R.id.ll_drink_wine_end_time:
            showTimePicker(v);
            break;
        case R.id.ll_smoking_number:
            smokingNumberEdit.requestFocus();
            SoftKeyboardHelper.showSoftKeyboard(this, smokingNumberEdit);
            break;
        case R.id.ll_drink_wine_number:
            drinkNumberEdit.requestFocus();
            SoftKeyboardHelper.showSoftKeyboard(this, drinkNumberEdit);
            break;
        default:
            break;
        }

        // Every click also passes through handleAddClick, but only the add-row ids change anything
        // there.
        handleAddClick(v);
    }

}
