/*
 * Lets the user pick a relationship label from a server-supplied list shown in a grid, optionally
 * filtered by typed text, and returns it to the caller. The list comes from getRelationList, or
 * from getNewFriendRelatedBy when a relation extra is given. It arrives in onResponse, which fills
 * allRelations and relationMap. relationMap keys each label by its grid position as a string, so
 * filtering rebuilds the map with the filtered positions. onItemClick stores the tapped position,
 * and OK looks it up in the map and returns the label under "result" with RESULT_OK.
 */
package com.draralor.vitaphone.activity.friends;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.friends.adapter.RelationAdapter2;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.base.BaseControlActivity;
import com.bravitec.app.support.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AddFriendInputRelationActivity extends BaseControlActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        ResponseCallback {

    private static final String TAG = AddFriendInputRelationActivity.class.getSimpleName();
    private Button okButton;
    private Button cancelButton;
    private GridView relationGrid;
    private EditText relationEdit;
    private RelationAdapter2 relationAdapter;
    private String[] allRelations;
    private String[] relations;
    /**
     * Grid position of the chosen label. It starts at 0 and every text change resets it to 0, so
     * OK without a tap returns the first label shown.
     */
    private int selectedIndex;
    private UploadRequest relationRequest;
    private List<String> relationList;
    /**
     * Maps each position, as a string, to the label at that position in the grid; OK reads it, so
     * it must follow the adapter's current order.
     */
    private HashMap<String, String> relationMap;

    private String relation;

    /**
     * 初始化数据
     */
    private void initData() {
        relationRequest = new UploadRequest(this);
        relationMap = new HashMap<String, String>();
        relation = getIntent().getStringExtra("relation");
        Logger.info(TAG, "relationship = " + relation);
        // A missing or empty relation extra loads the full list; otherwise the list related to
        // that relation is requested.
        if (relation == null || relation.isEmpty()) {
            relationRequest.getRelationList();
        } else {
            relationRequest.getNewFriendRelatedBy(relation);
        }

    }

    /**
     * 初始化 View
     */
    private void initViews() {
        okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        relationGrid = (GridView) findViewById(R.id.gv_relation);
        relationGrid.setOnItemClickListener(this);
        relationEdit = (EditText) findViewById(R.id.et_relation);
        relationEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering keeps labels that contain the typed text anywhere, case-sensitively.
                // With father, mother and brother, typing "other" shows mother and brother keyed 0
                // and 1. No match leaves the map empty, so OK returns a null result. Nothing
                // changes while the list has not loaded.
                selectedIndex = 0;
                if (s.toString().length() > 0) {
                    relationList = new ArrayList<String>();
                    if (allRelations != null && allRelations.length > 0) {
                        for (int i = 0; i < allRelations.length; i++) {
                            if (allRelations[i].indexOf(s.toString()) != -1) {
                                relationList.add(allRelations[i]);
                            }
                        }
                        relations = new String[relationList.size()];
                        relationMap.clear();
                        for (int i = 0; i < relationList.size(); i++) {
                            relations[i] = relationList.get(i);
                            relationMap.put(String.valueOf(i), relations[i]);
                        }
                        relationAdapter = new RelationAdapter2(AddFriendInputRelationActivity.this, relations);
                        relationGrid.setAdapter(relationAdapter);
                    }
                } else if (allRelations != null) {
                    relationMap.clear();
                    for (int i = 0; i < allRelations.length; i++) {
                        relationMap.put(String.valueOf(i), allRelations[i]);
                    }
                    relationAdapter = new RelationAdapter2(AddFriendInputRelationActivity.this, allRelations);
                    relationGrid.setAdapter(relationAdapter);
                }
            }
        });
    }

    @Override
    public void onResponse(int state, Object data, int requestId, int requestType) {
        // Both request kinds are handled the same way; a non-zero state leaves the grid empty.
        if (requestId == R.string.get_relation_list || requestId == R.string.get_new_friend_related_by) {
            if (state == 0) {
                Logger.info(TAG, "data = " + data);
                JSONArray jsonArray = (JSONArray) data;
                allRelations = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        // An element that fails to read leaves a null slot in the array; its map
                        // key still points to null.
                        allRelations[i] = String.valueOf(jsonArray.get(i));
                        relationMap.put(String.valueOf(i), allRelations[i]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                relationAdapter = new RelationAdapter2(AddFriendInputRelationActivity.this, allRelations);
                relationGrid.setAdapter(relationAdapter);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                String relation = relationMap.get("" + selectedIndex);
                Logger.info(TAG, "relation = " + relation);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("result", relation);
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);

                finish();

                break;
            case R.id.btn_cancel:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_friend_input_relation);
        // Views are bound before the request is sent, so the grid exists when onResponse sets its
        // adapter.
        initViews();
        initData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position;
        // Highlights the tapped cell by redrawing the adapter with the new selected position.
        relationAdapter.setSelectedPosition(selectedIndex);
        relationAdapter.notifyDataSetChanged();
    }
}
