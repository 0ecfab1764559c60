/*
 * Loads two profile tables for one user id and hands each to a TableSelectListener. The general
 * check and family disease requests carry the id as text, and onResponse tells the replies apart
 * by urlId, parsing each JSONObject into its own table type.
 */
package com.draralor.vitaphone.presenter;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.view.callback.TableSelectListener;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.GeneralTable;
import com.draralor.vitaphone.bean.JiaZuTable;

import org.json.JSONObject;

public class ProfilePresenter implements ResponseCallback {

    private TableSelectListener view;
    private UploadRequest api;
    private long userId;

    public ProfilePresenter(long userId, TableSelectListener view) {
        this.userId = userId;
        this.view = view;
        this.api = new UploadRequest(this);
    }

    /**
     * Sends both requests; onResponse handles each reply on its own, keyed by urlId.
     */
    public void loadProfile() {
        // The long is joined to an empty string to form the uid text, for example 42 becomes "42".
        String uid = userId + "";
        api.generalCheck(uid);
        api.familyDisease(uid);
    }

    @Override
    public void onResponse(int statusCode, Object response, int urlId, int connectionId) {

        // A general_check reply with a nonzero status is dropped without telling the view.
        if (urlId == R.string.general_check) {
            if (statusCode == 0) {
                // The equals(null) test also skips org.json's JSONObject.NULL, whose equals(null)
                // returns true, so a JSON null reply is not parsed.
                if (response != null && !response.equals(null)) {
                    GeneralTable generalTable = GeneralTable.getTableFromJson((JSONObject) response);
                    if (view != null) {
                        view.onGeneralTableLoaded(generalTable);
                    }
                }
            }
        } else if (urlId == R.string.family_disease) {
            // This branch does not test statusCode, so any non-null reply is parsed whatever its
            // status.
            if (response != null && !response.equals(null)) {
                JiaZuTable jiaZuTable = JiaZuTable.getTableFromJson((JSONObject) response);
                if (view != null) {
                    view.onJiaZuTableLoaded(jiaZuTable);
                }
            }

        }
    }
}
