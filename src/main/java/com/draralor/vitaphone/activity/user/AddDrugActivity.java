/*
 * Lets the user choose or type a drug name and hand it back to the activity that opened this
 * screen. The search field's watcher refills displayedDrugs from the local TotalMedicineTable and
 * switches between the list and an empty-state layout. Tapping a row copies its name into the
 * field. The add text checks the name against the drugs passed in under "DRUGS" and finishes with
 * the name under "DRUG". When nothing matches, a dialog uploads the typed name, stores the
 * returned medicines in the local table and reruns the search so the new entry shows.
 */
package com.draralor.vitaphone.activity.user;

import com.draralor.vitaphone.util.KeyboardUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.adapter.DrugAdapter;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.AddDrugsBean;
import com.draralor.vitaphone.bean.TotalMedicineTable;
import com.draralor.vitaphone.dialog.BigBaseDialog;
import com.draralor.vitaphone.util.BeanListParser;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.StringUtils;
import com.draralor.vitaphone.views.MyEditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AddDrugActivity extends BaseTitleActivity implements View.OnClickListener, DrugAdapter.OnDrugClickListener {
    private TextView addText;
    private ListView drugListView;
    private MyEditText searchEdit;
    private LinearLayout emptyLayout;
    private DrugAdapter drugAdapter;
    /**
     * Drugs the caller already has, read from the "DRUGS" extra; addDrug refuses a name equal to
     * any of their getDrugName values.
     */
    private List<AddDrugsBean> existingDrugs;
    /**
     * Loaded once in initData; an empty search restores this snapshot instead of querying the
     * table again.
     */
    private List<TotalMedicineTable> allDrugs;
    /**
     * The same list instance the adapter was built with, so it is refilled in place with clear and
     * addAll; assigning a new list would leave the adapter showing the old rows.
     */
    private List<TotalMedicineTable> displayedDrugs = new ArrayList<TotalMedicineTable>();
    /**
     * Built once in initData and reused for every add; its add button routes to this activity's
     * onClick.
     */
    private BigBaseDialog addDrugDialog;
    private MyEditText dialogNameEdit;
    private Button dialogAddButton;

    /**
     * Runs after every edit, including the setText calls made by onDrugClick and by the upload
     * callback.
     */
    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Cleared first so the adapter only ever shows the latest result set.
            displayedDrugs.clear();
            String searchedName = searchEdit.getText().toString();
            // An empty field restores the full snapshot loaded at start.
            if (TextUtils.isEmpty(searchedName)) {
                displayedDrugs.addAll(allDrugs);
                drugAdapter.notifyDataSetChanged();
                drugListView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                // StringUtils.init is called before each isFullName check, and isFullName picks
                // which of the two TotalMedicineTable lookups runs.
                StringUtils.init();
                if (StringUtils.isFullName(searchedName)) {
                    List<TotalMedicineTable> findItemByFullname = TotalMedicineTable.findItemByFullname(searchedName);
                    displayedDrugs.addAll(findItemByFullname);
                } else {
                    List<TotalMedicineTable> findItemByFirstname = TotalMedicineTable
                            .findItemByFirstname(searchedName);
                    displayedDrugs.addAll(findItemByFirstname);
                }
                drugAdapter.notifyDataSetChanged();
                drugListView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }

            // Runs after either branch and overrides its visibility: a name with no match leaves
            // zero rows, so the list is hidden and the empty layout is shown.
            if (displayedDrugs.size() == 0) {
                drugListView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_drug);

        // Order matters: initData uses searchEdit and drugListView, which initViews looks up
        // first.
        initTitleBar();
        initViews();
        initData();
    }

    private void initTitleBar() {
        setCenterTitle(getString(R.string.add_commonly_used_drugs));
        setCenterTitleColor(getResources().getColor(R.color.white));
        // Back hides the keyboard and finishes without setResult, so the caller receives
        // RESULT_CANCELED.
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideInputMethod();
                finish();
            }
        });
    }

    private void initViews() {
        searchEdit = (MyEditText) findViewById(R.id.et_input_drugs_name_please);
        addText = (TextView) findViewById(R.id.tv_add);
        drugListView = (ListView) findViewById(R.id.lv_drug);
        addText.setOnClickListener(this);
    }

    private void initData() {
        // Unchecked cast of the serialized extra.
        existingDrugs = (List<AddDrugsBean>) getIntent().getSerializableExtra("DRUGS");
        allDrugs = TotalMedicineTable.findAllItem();
        displayedDrugs.addAll(allDrugs);

        drugAdapter = new DrugAdapter(this, displayedDrugs, this);
        drugListView.setAdapter(drugAdapter);
        // Looked up here, before the watcher is attached below, because afterTextChanged and the
        // focus listener both use it.
        emptyLayout = (LinearLayout) findViewById(R.id.ll_drug);
        emptyLayout.setVisibility(View.GONE);
        ((Button) findViewById(R.id.btn_add)).setOnClickListener(this);

        searchEdit.addTextChangedListener(searchWatcher);
        // Losing focus hides the list; gaining focus shows the list and hides the empty layout,
        // whatever displayedDrugs currently holds.
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    drugListView.setVisibility(View.GONE);
                } else {
                    drugListView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        });

        addDrugDialog = new BigBaseDialog(this);
        addDrugDialog.setContentView(R.layout.dialog_add_drug);
        ImageView ivClose = (ImageView) addDrugDialog.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (addDrugDialog != null && addDrugDialog.isShowing()) {
                    addDrugDialog.dismiss();
                }
                KeyboardUtils.hideSoftInput(AddDrugActivity.this);
            }
        });
        dialogAddButton = (Button) addDrugDialog.findViewById(R.id.btn_dialog_add);
        dialogNameEdit = (MyEditText) addDrugDialog.findViewById(R.id.et_input_drugs_name_please);
        dialogAddButton.setOnClickListener(this);
    }

    /**
     * Reads the search field, not a list selection. Trim only decides emptiness: "  " shows the
     * please-input toast, while " abc" is returned with its spaces. The duplicate check is exact,
     * case-sensitive equals, so "abc" does not match "ABC".
     */
    private void addDrug() {
        String searchedDrugName = searchEdit.getText().toString();
        if (!TextUtils.isEmpty(searchedDrugName.trim())) {
            for (int i = 0; i < existingDrugs.size(); i++) {
                if (searchedDrugName.equals(existingDrugs.get(i).getDrugName())) {
                    DialogUtils.showToast(AddDrugActivity.this, getString(R.string.this_drug_has_been_added_please_replace_it));
                    return;
                }
            }
            // The caller reads the chosen name from the "DRUG" extra of a RESULT_OK result.
            Intent intent = new Intent();
            intent.putExtra("DRUG", searchedDrugName);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            DialogUtils.showToast(AddDrugActivity.this, getString(R.string.please_input_the_medicine));
        }
    }

    private void hideInputMethod() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard through searchEdit's window token, and only while the input method
        // reports itself active.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onDrugClick(String name) {
        // The list is hidden first. setText then reruns the watcher, which makes the list visible
        // again, and clearFocus lets the focus listener hide it once the field loses focus.
        drugListView.setVisibility(View.GONE);
        searchEdit.setText(name);
        searchEdit.clearFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add:
                hideInputMethod();
                // displayedDrugs reflects the last search, so a typed name with no local match is
                // refused here and must be added through the dialog first.
                if (displayedDrugs.size() == 0) {
                    DialogUtils.showToast(this, getString(R.string.please_add_to_drug_library_first));
                    return;
                }
                addDrug();
                break;
            case R.id.btn_add:
                addDrugDialog.show();
                // The dialog is prefilled with the search text, and the caret is placed at its
                // end.
                dialogNameEdit.setText(searchEdit.getText().toString());
                dialogNameEdit.setSelection(searchEdit.getText().toString().length());
                break;
            case R.id.btn_dialog_add:
                final String addName = dialogNameEdit.getText().toString();
                // Accepted names contain only ASCII letters, digits, commas or characters from
                // U+4E00 to U+9FA5. An empty name skips this toast and returns silently below.
                if (!addName.matches("[a-zA-Z0-9\\u4e00-\\u9fa5,]+") && !TextUtils.isEmpty(addName)) {
                    DialogUtils.showToast(this, getString(R.string.the_drug_name_contains_illegal_characters));
                    return;
                }
                if (TextUtils.isEmpty(addName)) {
                    return;
                }
                // The button is disabled and the loading dialog shown before the request, so a
                // second tap cannot send it again; the callback undoes both.
                dialogAddButton.setEnabled(false);
                DialogUtils.showLoadingDialog(this, getString(R.string.public_wait));
                UploadRequest request = new UploadRequest(new ResponseCallback() {

                    @Override
                    public void onResponse(int state, Object obj, int requestCode, int connectionId) {
                        DialogUtils.dismissLoadingDialog();
                        // State 0 is success. obj is then cast to JSONArray, and the parsed
                        // medicines are passed to updateAndDelete.
                        if (state == 0) {
                            JSONArray medicineJson = (JSONArray) obj;
                            TotalMedicineTable.updateAndDelete(
                                    BeanListParser.parseMedicines(medicineJson.toString()));
                        } else {
                            DialogUtils.showToast(AddDrugActivity.this, getString(R.string.add_drug_failed));
                        }
                        // Runs on success and failure alike. setText reruns the watcher, which
                        // queries TotalMedicineTable directly for a non-empty name, so a newly
                        // stored drug appears without reloading allDrugs.
                        dialogAddButton.setEnabled(true);
                        addDrugDialog.dismiss();
                        searchEdit.setText(addName);
                        searchEdit.clearFocus();
                        emptyLayout.setVisibility(View.GONE);
                    }
                });
                // Sends the name together with StringUtils.getFirstLetters of it.
                request.uploadMedicineByName(addName, StringUtils.getFirstLetters(addName));
                break;
            default:
                break;
        }
    }
}
