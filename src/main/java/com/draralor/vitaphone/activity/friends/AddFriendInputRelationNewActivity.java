/*
 * Lets the user pick or type a relation name and returns it to the caller as the "result" extra
 * with RESULT_OK. On creation it asks UploadRequest for relation names, and onResponse turns the
 * returned JSON array into AddRelationBean items shown in a grid. Typing narrows the grid to items
 * that contain the typed text, and an empty field restores the full list. A grid tap returns that
 * item's relation, OK returns the typed text if it is not empty, and Cancel closes without a
 * result.
 */
package com.draralor.vitaphone.activity.friends;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.friends.adapter.RelationAdapter;
import com.draralor.vitaphone.activity.friends.bean.AddRelationBean;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.base.BaseControlActivity;
import com.draralor.vitaphone.util.DialogUtils;
import com.bravitec.app.support.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AddFriendInputRelationNewActivity extends BaseControlActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ResponseCallback {
    private static final String TAG = AddFriendInputRelationNewActivity.class.getSimpleName();

    private TextView tvGuessYouWantInput;
    private Button btnOk;
    private Button btnCancel;
    private GridView gvRelation;
    private EditText etRelation;
    private String relation;

    private UploadRequest presenter;
    /**
     * Full list from the last successful response. Each response replaces it rather than appending
     * to it, and it is the set the text filter searches.
     */
    private List<AddRelationBean> relationList = new ArrayList<>();
    private RelationAdapter relationAdapter;
    private int selectedPosition;
    private List<String> matchedKeys;
    /**
     * Rebuilt on each non-empty text change. While a filter is active the adapter shows this list,
     * so grid positions index into it rather than into relationList.
     */
    private List<AddRelationBean> filteredList;
    private HashMap<String, String> relationMap;


    /**
     * Puts the relation under the "result" key, marks the result OK and closes, so the caller
     * reads it in its onActivityResult. Both the OK button and a grid tap end here.
     */
    private void returnRelation(String relation) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("result", relation);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend_input_relation_new);
        initView();
        initData();
    }

    /**
     * With no "relation" extra (null or empty), the full relation list is requested. Otherwise
     * only relations tied to the given one are requested. Both answers come back through
     * onResponse, told apart by the request's string resource id.
     */
    private void initData() {

        presenter = new UploadRequest(this);
        relationMap = new HashMap<>();

        relation = getIntent().getStringExtra("relation");

        Logger.info(TAG, "relationship = " + relation);

        if (relation == null || relation.isEmpty()) {
            presenter.getRelationList();
        } else {
            presenter.getNewFriendRelatedBy(relation);
        }

    }

    private void initView() {
        btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        gvRelation = (GridView) findViewById(R.id.gv_relation);
        gvRelation.setOnItemClickListener(this);

        tvGuessYouWantInput = (TextView) findViewById(R.id.tv_guess_you_want_input);
        // Stays hidden until onResponse receives non-null data.
        tvGuessYouWantInput.setVisibility(View.GONE);


        etRelation = (EditText) findViewById(R.id.et_relation);

        etRelation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Filtering replaces the adapter, so an earlier selection index would no longer
                // point at the same item.
                selectedPosition = 0;

                // Non-empty text filters. Empty text falls to the else branch and shows the full
                // list again.
                if (s.toString().length() > 0) {
                    matchedKeys = new ArrayList<String>();
                    filteredList = new ArrayList<>();
                    // With nothing loaded yet, the grid keeps its current adapter.
                    if (relationList.size() > 0) {
                        for (int i = 0; i < relationList.size(); i++) {
                            // Case-sensitive substring match. With items "uncle" and "aunt",
                            // typing "un" keeps both, "unc" keeps only "uncle", and "x" leaves an
                            // empty grid.
                            if (relationList.get(i).getRelation().indexOf(s.toString()) != -1) {
                                filteredList.add(relationList.get(i));
                            }
                        }
                        for (int i = 0; i < filteredList.size(); i++) {
                            relationMap.put(String.valueOf(i), filteredList.get(i).getRelation());
                        }
                        relationAdapter = new RelationAdapter(AddFriendInputRelationNewActivity.this, filteredList);
                        gvRelation.setAdapter(relationAdapter);
                    }
                } else {
                    relationAdapter = new RelationAdapter(AddFriendInputRelationNewActivity.this, relationList);
                    gvRelation.setAdapter(relationAdapter);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        String relation = null;
        switch (v.getId()) {
            case R.id.btn_ok:
                // The typed text is returned as is, even when it matches no grid item; only an
                // empty field is refused, with a toast.
                relation = etRelation.getText().toString();
                if (TextUtils.isEmpty(relation)) {
                    DialogUtils.showToast(AddFriendInputRelationNewActivity.this, getResources().getString(R.string.add_friend_input_relation));
                } else {
                    returnRelation(relation);
                }

                Logger.info(TAG, "relation = " + relation);

                break;
            case R.id.btn_cancel:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        //选中 指定行
        selectedPosition = position;
        // Highlights the tapped cell before the screen closes.
        relationAdapter.setSelectedPosition(selectedPosition);
        relationAdapter.notifyDataSetChanged();

        // Reads from the adapter currently set, so while filtering the tapped position maps into
        // filteredList. For example, position 0 after typing "unc" is "uncle", even if it sits
        // further down in relationList.
        AddRelationBean addRelationBean = (AddRelationBean) relationAdapter.getItem(position);
        Logger.info(TAG, "addRelationBean = " + addRelationBean);

        //返回关系
        returnRelation(addRelationBean.getRelation());

    }

    @Override
    public void onResponse(int status, Object data, int what, int arg) {

        // Both request types are handled identically, as a JSON array of relation names. Status 0
        // means success; on any other status the grid and hint stay as they were.
        if (what == R.string.get_relation_list || what == R.string.get_new_friend_related_by) {
            if (status == 0) {

                Logger.info(TAG, "data = " + data);
                // The cast happens before the null check. A null data gives size 0, so the list
                // ends up empty and the grid shows nothing.
                JSONArray obj = (JSONArray) data;

                relationList = new ArrayList<>();

                int size = 0;

                if (data != null) {
                    tvGuessYouWantInput.setVisibility(View.VISIBLE);
                    size = obj.length();
                } else {
                    tvGuessYouWantInput.setVisibility(View.GONE);
                }

                for (int i = 0; i < size; i++) {
                    try {
                        AddRelationBean addRelationBean = new AddRelationBean();
                        // Each element is turned into text with String.valueOf, so a number
                        // becomes its string form. An element that throws is printed and skipped.
                        addRelationBean.setRelation(String.valueOf(obj.get(i)));
                        relationList.add(addRelationBean);
                        relationMap.put(String.valueOf(i), String.valueOf(obj.get(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A new adapter over the fresh list replaces any filtered view, even when the text
                // field already holds text.
                relationAdapter = new RelationAdapter(this, relationList);
                gvRelation.setAdapter(relationAdapter);
            }
        }
    }

}
